package selvolor.com.adriano.fitpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.fenrozo.bluetooth.fitprolib.bluetooth.BluetoothLeService;
import com.fenrozo.bluetooth.fitprolib.utils.SDKTools;
import com.fenrozo.bluetooth.fitprolib.utils.SaveKeyValues;

import selvolor.com.adriano.MainActivity;
import selvolor.com.adriano.SDKWrapper;
import selvolor.com.adriano.lefun.LeFunWrapper;
import selvolor.com.adriano.wearfit.WearFitWrapper;

/**
 * Listens to the phone's notifications and forwards each one to the band of the saved device
 * family. Android delivers notifications here only after the user gave the app notification access.
 */
public class NotifyService extends NotificationListenerService {
    private static final String TAG = "NotifyService";
    private static final String CHANNEL_ID = "fitpro";
    private static final int FOREGROUND_ID = 1;
    /**
     * Set by MainActivity.onCreate. WearFitWrapper scans through a LeFunWrapper built on it.
     */
    public static MainActivity activity;
    private static NotifyService instance;

    public static NotifyService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MainActivity starts the service with startForegroundService and isForground false when
        // the app is in the background; such a service must go to the foreground at once.
        if (intent != null && !intent.getBooleanExtra("isForground", true)) {
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .setContentText("Forwarding notifications to your band")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .build();
            startForeground(FOREGROUND_ID, notification);
        }
        return START_STICKY;
    }

    /**
     * Whether the user gave this app notification access: the secure setting lists the enabled
     * listeners as flattened component names separated by ':'.
     */
    public static boolean isNotificationListenersEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            for (String name : flat.split(":")) {
                ComponentName componentName = ComponentName.unflattenFromString(name);
                if (componentName != null && TextUtils.equals(context.getPackageName(), componentName.getPackageName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Without notification access, asks the user for it; OK opens the notification-access settings.
     */
    public static void showNotifyPermissionDialog(final Activity activity) {
        if (isNotificationListenersEnabled(activity))
            return;
        new AlertDialog.Builder(activity)
                .setTitle("Notification access")
                .setMessage("Allow notification access so that your notifications reach your band.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    }
                })
                .show();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!isNotificationListenersEnabled(this))
            return;
        String packageName = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        String tittle = title == null ? "" : title.toString();
        String content = text == null ? "" : text.toString();
        // The family of the saved device (the name the last connection stored) picks the band.
        switch (SDKWrapper.getSdkName(null, this)) {
            case "LeFunWrapper":
                new LeFunWrapper().sendNotify(packageName, tittle, tittle, text, sbn.getNotification().tickerText);
                break;
            case "WearFitWrapper":
                new WearFitWrapper().sendNotify(packageName, tittle, content, title, text);
                break;
            case "FitProWrapper":
                pushToFitPro(packageName, tittle, content);
                break;
            default:
        }
    }

    /**
     * Pushes the text to a FitPro band for the apps whose switch (the SendData key)
     * FitProWrapper.setNotifications turned on.
     */
    private static void pushToFitPro(String packageName, String title, String text) {
        String key;
        int app;
        switch (packageName) {
            case "com.android.incallui":
            case "com.android.incallui_deldel":
                key = "CALLState";
                app = BluetoothLeService.PUSH_CALL;
                break;
            case "app.mms":
            case "com.google.android.apps.messaging":
                key = "SMSState";
                app = BluetoothLeService.PUSH_SMS;
                break;
            case "com.facebook.katana":
                key = "FaceBookState";
                app = BluetoothLeService.PUSH_FACEBOOK;
                break;
            case "com.twitter.android":
                key = "TwitterState";
                app = BluetoothLeService.PUSH_TWITTER;
                break;
            case "com.skype.raider":
                key = "SkypeState";
                app = BluetoothLeService.PUSH_SKYPE;
                break;
            case "com.whatsapp":
                key = "WhatsappState";
                app = BluetoothLeService.PUSH_WHATSAPP;
                break;
            case "com.instagram.android":
                key = "INSTAGRAMState";
                app = BluetoothLeService.PUSH_INSTAGRAM;
                break;
            default:
                return;
        }
        if (SaveKeyValues.getStringValues(key, "0").equals("1"))
            SDKTools.mService.pushMessage(app, title, text);
    }
}
