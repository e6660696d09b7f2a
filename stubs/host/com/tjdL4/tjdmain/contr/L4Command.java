// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.L4Command): the commands sent to the connected
// band. A read answers "<name>","Data" with the band's state, a setting "<name>","OK" (to the listener
// L4M.SetResultListener set); with no band connected, or nothing to answer with, "ERROR","TIMEOUT".
package com.tjdL4.tjdmain.contr;

import com.tjdL4.tjdmain.L4M;
import com.tjdL4.tjdmain.Link;
import com.tjdL4.tjdmain.RemoteBand;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

public class L4Command {
    /** Asks for the band's heart history; the stand-in's records are the band's own, so nothing is copied. */
    public static void GetHeart1() {
    }

    /** Asks for the band's blood pressure history; as GetHeart1. */
    public static void GetBloodPrs() {
    }

    public static void BatLevel(L4M.BTResultListenr listener) {
        read(listener, "GetBatLevel", band -> {
            if (band.reading("battery") == null)
                return null;
            BracltBatLevel.BatLevel level = new BracltBatLevel.BatLevel();
            level.batlevel = ((Number) band.reading("battery")).intValue();
            return level;
        });
    }

    public static void BractletGetUI(L4M.BTResultListenr listener) {
        read(listener, "GetUI", RemoteBand::pages);
    }

    public static void Brlt_FuncSet(BractletFuncSet.FuncSetData data) {
        set("SetFunc", band -> copy(data, band.switches), "switches raiseHand " + data.mSW_manage + ", sedentary "
                + data.mSW_sed + ", drink " + data.mSW_drink + ", camera " + data.mSW_camera + ", antiLost " + data.mSW_antilost);
    }

    public static void Brlt_FuncGet(L4M.BTResultListenr listener) {
        read(listener, "GetFunc", band -> copy(band.switches, new BractletFuncSet.FuncSetData()));
    }

    public static void SedentarySet(BractletSedentarySet.SedentarySetData data) {
        set("SetSedentary", band -> band.sedentaryMinutes = data.allminutes, "sedentary reminder " + data.allminutes + " min");
    }

    public static void SedentaryGet(L4M.BTResultListenr listener) {
        read(listener, "GetSedentary", band -> {
            BractletSedentarySet.SedentarySetData data = new BractletSedentarySet.SedentarySetData();
            data.allminutes = band.sedentaryMinutes;
            return data;
        });
    }

    public static void DrinkSet(BractletDrinkSet.DrinkSetData data) {
        set("SetDrink", band -> band.drinkMinutes = data.allminutes, "drink reminder " + data.allminutes + " min");
    }

    public static void DrinkGet(L4M.BTResultListenr listener) {
        read(listener, "GetDrink", band -> {
            BractletDrinkSet.DrinkSetData data = new BractletDrinkSet.DrinkSetData();
            data.allminutes = band.drinkMinutes;
            return data;
        });
    }

    /** The band keeps five alarms, ids 0 to 4, and leaves a command for another id unanswered. */
    public static void AlarmClockSet(AlarmClock.AlarmClockData data) {
        if (data.clockId_int < 0 || data.clockId_int > 4) {
            Link.timeout(null);
            return;
        }
        set("SetAlarmClock", band -> copy(data, band.alarms[data.clockId_int]), String.format("alarm %d %s %02d:%02d interval %d weeks %s",
                data.clockId_int, data.clock_switch == 1 ? "on" : "off", data.hours, data.minutes, data.interval, Arrays.toString(data.weeks)));
    }

    /** The band answers each of its five alarms in turn. */
    public static void AlarmClockGet(L4M.BTResultListenr listener) {
        RemoteBand band = Link.connected();
        if (band == null)
            Link.timeout(listener);
        else
            for (AlarmClock.AlarmClockData alarm : band.alarms)
                Link.answer(listener, "GetAlarmClock", "Data", copy(alarm, new AlarmClock.AlarmClockData()));
    }

    public static void Brlt_LANGSet(TimeUnitSet.TimeUnitSetData data) {
        set("SetLANG", band -> {
            band.timeSetting.Sett1 = data.Sett1;
            band.timeSetting.Sett2 = data.Sett2;
            band.timeSetting.Sett3 = data.Sett3;
        }, "language and time setting " + data.Sett1 + " " + data.Sett2 + " " + data.Sett3);
    }

    public static void SendSMSInstruction(String name, String body) {
        show("sms from " + name + ": " + body);
    }

    public static void SendPushContent(int type, String title, String body) {
        show("push type " + type + " " + title + ": " + body);
    }

    public static void SendCallInstruction(String phone) {
        show("call from " + phone);
    }

    /** The band vibrates. */
    public static void FindDev() {
        set("FindDev", band -> { }, "find bracelet: vibrate");
    }

    /** The band opens its remote camera page; its shutter key then reports "RemoteCapTakeCap". */
    public static void CameraOn(L4M.BTResultListenr listener) {
        RemoteBand band = Link.connected();
        if (band == null) {
            Link.timeout(listener);
        } else {
            band.received("camera on");
            Link.answer(listener, "RemoteCapOn", "OK", null);
        }
    }

    public static void CameraCap_Respone() {
        show("camera photo taken");
    }

    private static void read(L4M.BTResultListenr listener, String name, Function<RemoteBand, Object> answer) {
        RemoteBand band = Link.connected();
        Object data = band == null ? null : answer.apply(band);
        if (data == null)
            Link.timeout(listener);
        else
            Link.answer(listener, name, "Data", data);
    }

    private static void set(String name, Consumer<RemoteBand> change, String line) {
        RemoteBand band = Link.connected();
        if (band == null) {
            Link.timeout(null);
            return;
        }
        change.accept(band);
        band.received(line);
        Link.answer(null, name, "OK", null);
    }

    /** What the band shows: nothing reaches it with no band connected. */
    private static void show(String line) {
        RemoteBand band = Link.connected();
        if (band != null)
            band.received(line);
    }

    private static BractletFuncSet.FuncSetData copy(BractletFuncSet.FuncSetData from, BractletFuncSet.FuncSetData to) {
        to.mSW_manage = from.mSW_manage;
        to.mSW_sed = from.mSW_sed;
        to.mSW_drink = from.mSW_drink;
        to.mSW_camera = from.mSW_camera;
        to.mSW_antilost = from.mSW_antilost;
        return to;
    }

    private static AlarmClock.AlarmClockData copy(AlarmClock.AlarmClockData from, AlarmClock.AlarmClockData to) {
        to.clockId_int = from.clockId_int;
        to.clock_switch = from.clock_switch;
        to.interval = from.interval;
        to.weeks = from.weeks == null ? null : from.weeks.clone();
        to.hours = from.hours;
        to.minutes = from.minutes;
        return to;
    }
}
