/*
 * Static wrapper around one SharedPreferences handle. Every read and write goes to the app-private
 * file named fitpro.
 */
package com.fenrozo.bluetooth.fitprolib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: one SharedPreferences file, set up by FitProSDK.init.
 */
public class SaveKeyValues {
    private static final String FILE_NAME = "fitpro";
    /**
     * Null until createSharePreferences runs, so any get, put or remove before that throws
     * NullPointerException.
     */
    private static SharedPreferences sp;

    public static void createSharePreferences(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValues(String key, int defaultValue) {
        // getInt throws ClassCastException if the key holds a value of another type.
        return sp.getInt(key, defaultValue);
    }

    public static void putIntValues(String key, int value) {
        // apply updates memory at once and disk in the background, so a read right after sees the
        // new value.
        sp.edit().putInt(key, value).apply();
    }

    public static String getStringValues(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public static void putStringValues(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void removeKeyForValues(String key) {
        sp.edit().remove(key).apply();
    }
}
