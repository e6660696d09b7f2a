/*
 * Maps a device name to the wrapper for its SDK, using fixed name lists that are checked in the
 * order LeFun, FitPro, WearFit. getCorrectSdk returns a new wrapper instance and getSdkName
 * returns the matching class name. Both treat a null or empty name the same way, by reading the
 * saved name from preferences.
 */
package selvolor.com.adriano;

import android.content.Context;

import selvolor.com.adriano.fitpro.FitProWrapper;
import selvolor.com.adriano.lefun.LeFunWrapper;
import selvolor.com.adriano.wearfit.WearFitWrapper;

import java.util.Arrays;

public abstract class SDKWrapper {
    /**
     * Overwritten by every isSdkWrapperCorrect call, so it holds the last list that was checked.
     */
    public static String[] devicesNames;
    /**
     * Contains every name that the three lists in getCorrectSdk match.
     */
    public static String[] lefunFilter = {"Lefun", "M3", "W3", "M4", "LH716", "W8", "257-B22T", "257-B21",
            "257-SW24", "SF106", "T4", "MT28", "FT-300T", "257-SW600", "257-FT300", "257-FT350"};

    public static boolean isSdkWrapperCorrect(String deviceName, String[] devicesNames) {
        SDKWrapper.devicesNames = devicesNames;
        // Matching is exact and case-sensitive, so "t4" does not match "T4".
        if (deviceName != null && Arrays.asList(devicesNames).contains(deviceName))
            return true;
        return false;
    }

    public static ISDKWrapper getCorrectSdk(String deviceName, MainActivity context) {
        System.out.println("***************************************************************");
        System.out.println(deviceName);
        String deviceNameCleaned;
        if (deviceName == null || deviceName.equals(""))
            deviceNameCleaned = context.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).getString("name", "");
        else
            deviceNameCleaned = deviceName;

        if (LeFunWrapper.isSdkWrapperCorrect(deviceNameCleaned, new String[]{"Lefun", "M3", "W3", "M4", "257-B21",
                "SF106", "257-FT300", "257-FT350"}))
            return new LeFunWrapper(context);
        if (FitProWrapper.isSdkWrapperCorrect(deviceNameCleaned, new String[]{"LH716", "257-B22T", "FT-300T", "257-SW600"}))
            return new FitProWrapper(context);
        if (WearFitWrapper.isSdkWrapperCorrect(deviceNameCleaned, new String[]{"W8", "257-SW24", "T4", "MT28"}))
            return new WearFitWrapper(context);

        // An unrecognised or empty name still yields a LeFunWrapper, whereas getSdkName returns an
        // empty string for the same input. For example, "LH716" misses the LeFun list and matches
        // the FitPro list.
        return new LeFunWrapper(context);
    }

    public static String getSdkName(String deviceName, Context context) {
        String deviceNameCleaned;
        if (deviceName == null || deviceName.equals(""))
            deviceNameCleaned = context.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).getString("name", "");
        else
            deviceNameCleaned = deviceName;

        if (LeFunWrapper.isSdkWrapperCorrect(deviceNameCleaned, new String[]{"Lefun", "M3", "W3", "M4", "257-B21",
                "SF106", "257-FT300", "257-FT350"}))
            return "LeFunWrapper";
        if (FitProWrapper.isSdkWrapperCorrect(deviceNameCleaned, new String[]{"LH716", "257-B22T", "FT-300T", "257-SW600"}))
            return "FitProWrapper";
        if (WearFitWrapper.isSdkWrapperCorrect(deviceNameCleaned, new String[]{"W8", "257-SW24", "T4", "MT28"}))
            return "WearFitWrapper";

        return "";
    }
}
