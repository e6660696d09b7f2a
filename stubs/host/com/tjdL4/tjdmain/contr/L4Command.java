// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.L4Command): the commands sent to the band.
package com.tjdL4.tjdmain.contr;

import com.tjdL4.tjdmain.L4M;

public class L4Command {
    public static void GetHeart1() {
    }

    public static void GetBloodPrs() {
    }

    public static void BatLevel(L4M.BTResultListenr listener) {
    }

    public static void BractletGetUI(L4M.BTResultListenr listener) {
    }

    public static void Brlt_FuncSet(BractletFuncSet.FuncSetData data) {
    }

    public static void Brlt_FuncGet(L4M.BTResultListenr listener) {
    }

    public static void SedentarySet(BractletSedentarySet.SedentarySetData data) {
    }

    public static void SedentaryGet(L4M.BTResultListenr listener) {
    }

    public static void DrinkSet(BractletDrinkSet.DrinkSetData data) {
    }

    public static void DrinkGet(L4M.BTResultListenr listener) {
    }

    public static void AlarmClockSet(AlarmClock.AlarmClockData data) {
    }

    public static void AlarmClockGet(L4M.BTResultListenr listener) {
    }

    public static void Brlt_LANGSet(TimeUnitSet.TimeUnitSetData data) {
    }

    public static void SendSMSInstruction(String name, String body) {
    }

    public static void SendPushContent(int type, String title, String body) {
    }

    public static void SendCallInstruction(String phone) {
    }

    public static void FindDev() {
    }

    public static void CameraOn(L4M.BTResultListenr listener) {
    }

    public static void CameraCap_Respone() {
    }
}
