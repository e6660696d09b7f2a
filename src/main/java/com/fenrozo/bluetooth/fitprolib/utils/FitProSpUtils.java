/*
 * Typed getters and setters over SaveKeyValues, each tied to one fixed key. A getter returns its
 * listed default until the matching setter has run. SaveKeyValues.createSharePreferences must
 * therefore have run before any call here. The support flags are stored as ints and read as true
 * only when the stored value is exactly 1.
 */
package com.fenrozo.bluetooth.fitprolib.utils;

/**
 * The user's profile and units as SendData.getSetUinfoValue reads them, the bound band's mac, and
 * what the band said it supports. Units: 1 metric, 0 imperial.
 */
public class FitProSpUtils {

    public static int getDistanceUnit() {
        // The default 0 means imperial until a unit is set; the height and weight units follow the
        // same rule.
        return SaveKeyValues.getIntValues("distance_unit", 0);
    }

    public static void setDistanceUnit(int unit) {
        SaveKeyValues.putIntValues("distance_unit", unit);
    }

    public static int getHeightUnit() {
        return SaveKeyValues.getIntValues("height_unit", 0);
    }

    public static void setHeightUnit(int unit) {
        SaveKeyValues.putIntValues("height_unit", unit);
    }

    public static int getWeightUnit() {
        return SaveKeyValues.getIntValues("weight_unit", 0);
    }

    public static void setWeightUnit(int unit) {
        SaveKeyValues.putIntValues("weight_unit", unit);
    }

    /** 0 Celsius, 1 Fahrenheit. */
    public static void setTemptUnit(int unit) {
        // This writes the key "tempt_unit", which uses its own scale, where 1 is Fahrenheit,
        // unlike the 1-metric scale of the other unit keys.
        SaveKeyValues.putIntValues("tempt_unit", unit);
    }

    public static int getHeight() {
        // A profile that was never saved reads as height 170, weight 65 and age 25.
        return SaveKeyValues.getIntValues("height", 170);
    }

    public static void setHeight(int height) {
        SaveKeyValues.putIntValues("height", height);
    }

    public static int getWeight() {
        return SaveKeyValues.getIntValues("weight", 65);
    }

    public static void setWeight(int weight) {
        SaveKeyValues.putIntValues("weight", weight);
    }

    public static int getAge() {
        return SaveKeyValues.getIntValues("age", 25);
    }

    public static void setAge(int age) {
        SaveKeyValues.putIntValues("age", age);
    }

    public static int getGender() {
        // Reads as 1 until setGender stores another value.
        return SaveKeyValues.getIntValues("gender", 1);
    }

    public static void setGender(int gender) {
        SaveKeyValues.putIntValues("gender", gender);
    }

    /** The mac of the band the service last linked to. */
    public static String getBluetoothAddress() {
        // When the key is absent this returns the given default rather than null, so callers can
        // compare it without a null check.
        return SaveKeyValues.getStringValues("bluetooth_address", "");
    }

    public static boolean isSurpportDistance() {
        // Any stored value other than 1, including the default 0, reads as unsupported.
        return SaveKeyValues.getIntValues("support_distance", 0) == 1;
    }

    /** Heart rate, and with it blood pressure and oxygen. */
    public static boolean isSurpportHeart() {
        return SaveKeyValues.getIntValues("support_heart", 0) == 1;
    }

    public static boolean isSupportTemp() {
        return SaveKeyValues.getIntValues("support_temp", 0) == 1;
    }
}
