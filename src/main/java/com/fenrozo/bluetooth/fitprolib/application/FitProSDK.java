/*
 * Keeps one shared SDK object, created on first request, whose init takes the Application,
 * prepares the key-value store and ends by starting the Bluetooth service; logging goes through
 * one static helper.
 */
package com.fenrozo.bluetooth.fitprolib.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.fenrozo.bluetooth.fitprolib.bluetooth.BluetoothLeService;
import com.fenrozo.bluetooth.fitprolib.utils.SaveKeyValues;

/**
 * The SDK's entry point: init sets up its store, its notification channel and its service.
 */
public class FitProSDK {
    public static final String CHANNEL_ID = "fitpro";
    private static FitProSDK fitProSDK;

    /**
     * Creates the object on the first call and hands back that same object on every later call.
     */
    public static FitProSDK getFitProSDK() {
        if (fitProSDK == null) {
            fitProSDK = new FitProSDK();
        }
        return fitProSDK;
    }

    public void init(Application application) {
        SaveKeyValues.createSharePreferences(application);
        // NotificationChannel exists only from API 26 (O), so older systems skip the channel step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "FitPro", NotificationManager.IMPORTANCE_LOW));
        }
        // The service sets SDKTools.mService when it is created.
        application.startService(new Intent(application, BluetoothLeService.class));
    }

    /**
     * Logs at debug level under the caller's tag.
     */
    public static void Logdebug(String tag, String message) {
        Log.d(tag, message);
    }
}
