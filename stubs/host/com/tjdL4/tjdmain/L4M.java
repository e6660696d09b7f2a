// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.L4M): set-up, link state, user profile, listeners.
package com.tjdL4.tjdmain;

import android.app.Application;
import android.content.Context;

public class L4M {
    public interface BTStReceiver {
        void OnRec(String type, String Str);
    }

    public interface BTResultListenr {
        void On_Result(String s, String s1, Object o);
    }

    public interface BTResultToDBListenr {
        void On_Result(String s, String s1, Object o);
        void On_ProgressResult(String s, int i, int i1, String s1, Object o);
    }

    public static void InitData(Application application) {
    }

    public static void registerBTStReceiver(Context context, BTStReceiver receiver) {
    }

    public static void unregisterBTStReceiver(Context context, BTStReceiver receiver) {
    }

    public static String GetConnectedMAC() {
        return null;
    }

    public static String GetConnecteddName() {
        return null;
    }

    public static int Get_Connect_flag() {
        return 0;
    }

    public static void SaveUser_Height(String value) {
    }

    public static String GetUser_Height() {
        return "";
    }

    public static void SaveUser_Weight(String value) {
    }

    public static String GetUser_Weight() {
        return "";
    }

    public static void SaveUser_Unit(String value) {
    }

    public static String GetUser_Unit() {
        return "";
    }

    public static void SaveUser_Birthday(String value) {
    }

    public static String GetUser_Birthday() {
        return "";
    }

    public static void SaveUser_Gender(String value) {
    }

    public static String GetUser_Gender() {
        return "";
    }

    public static void SetResultListener(BTResultListenr listener) {
    }

    public static void SetResultToDBListener(BTResultToDBListenr listener) {
    }
}
