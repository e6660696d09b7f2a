package com.fenrozo.bluetooth.fitprolib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import com.fenrozo.bluetooth.fitprolib.bluetooth.BluetoothLeService;

/**
 * The SDK's shared state.
 */
public class SDKTools {
    /** 1 while a band is connected and ready for commands, else 0. */
    public static int BleState = 0;
    /** The running service, set when it is created. */
    public static BluetoothLeService mService;
    /** Whether a measurement is running on the band. */
    public static boolean hearting = false;
    /** The ringtone played when the band looks for the phone. */
    public static MediaPlayer mediaPlayer;
    public static SqliteDBAcces DBAcces;

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
