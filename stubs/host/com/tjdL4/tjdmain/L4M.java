// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.L4M): set-up, link state receivers, the connected band,
// the user profile (kept in SharedPreferences and sent to a connected band) and the result listeners.
package com.tjdL4.tjdmain;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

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

    private static BTResultToDBListenr resultToDBListener;

    public static void InitData(Application application) {
        Link.application = application;
    }

    public static void registerBTStReceiver(Context context, BTStReceiver receiver) {
        Link.stateReceivers().add(receiver);
    }

    public static void unregisterBTStReceiver(Context context, BTStReceiver receiver) {
        Link.stateReceivers().remove(receiver);
    }

    /** The mac of the band linked or being linked, null when there is none. */
    public static String GetConnectedMAC() {
        return Link.flag == 0 ? null : Link.mac;
    }

    public static String GetConnecteddName() {
        return Link.flag == 0 ? null : Link.name;
    }

    public static int Get_Connect_flag() {
        return Link.flag;
    }

    public static void SaveUser_Height(String value) {
        saveUser("height", value);
    }

    public static String GetUser_Height() {
        return user("height");
    }

    public static void SaveUser_Weight(String value) {
        saveUser("weight", value);
    }

    public static String GetUser_Weight() {
        return user("weight");
    }

    public static void SaveUser_Unit(String value) {
        saveUser("unit", value);
    }

    public static String GetUser_Unit() {
        return user("unit");
    }

    public static void SaveUser_Birthday(String value) {
        saveUser("birthday", value);
    }

    public static String GetUser_Birthday() {
        return user("birthday");
    }

    public static void SaveUser_Gender(String value) {
        saveUser("gender", value);
    }

    public static String GetUser_Gender() {
        return user("gender");
    }

    public static void SetResultListener(BTResultListenr listener) {
        Link.resultListener = listener;
    }

    public static void SetResultToDBListener(BTResultToDBListenr listener) {
        resultToDBListener = listener;
    }

    private static void saveUser(String key, String value) {
        profile().edit().putString(key, value).apply();
        RemoteBand band = Link.connected();
        if (band != null)
            band.received("user " + key + " " + value);
    }

    /** A value of the stored profile, "" when it was never saved. */
    private static String user(String key) {
        return profile().getString(key, "");
    }

    private static SharedPreferences profile() {
        return Link.application.getSharedPreferences("tjd_l4m_user", Context.MODE_PRIVATE);
    }
}
