/*
 * Bridges a Flutter UI to several wearable SDKs. For each call on the method channel, _init first
 * sets the reply channel and the data date. _methodExecute then picks a wrapper by device name,
 * configures it, runs the matching command and releases it. Replies travel as JSON through
 * ResponseBuilder, which holds the current method-channel result and the event sink that is
 * registered when Dart starts listening. The static ma and context fields are set in onCreate and
 * let the static helpers and NotifyService reach the activity and the application, so those
 * helpers work only after onCreate.
 */
package selvolor.com.adriano;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.fenrozo.bluetooth.fitprolib.application.FitProSDK;
import com.tjdL4.tjdmain.Dev;

import selvolor.com.adriano.fitpro.FitProWrapper;
import selvolor.com.adriano.fitpro.NotifyService;
import selvolor.com.adriano.lefun.LeFunWrapper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends FlutterActivity {
    private static final String TAG = "MainActivity";
    private static final String CHANNEL = "samples.flutter.dev/test";
    private static final String EVENT = "samples.flutter.dev/messages";
    /**
     * Most recently created instance, assigned in onCreate, for code that needs the activity
     * statically.
     */
    public static MainActivity ma;
    SharedPreferences prefs = null;
    /**
     * Wrapper for the command being handled; it is replaced on every method call and released
     * after it, so it only reflects the latest call.
     */
    private ISDKWrapper lfw;
    /**
     * Gates unregister in onPause: the wrapper is released there only while this is non-null.
     */
    private static BroadcastReceiver receiver;
    /**
     * Day that the data queries refer to, always in yyyy-MM-dd form once _init has run for a call.
     */
    private String dateForData;
    /**
     * Application captured in onCreate and returned by getCurrentContext, so it is null before the
     * first onCreate.
     */
    private static Application context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ma = this;
        context = getApplication();
        // Only the first activity instance is handed to NotifyService; later recreations keep the
        // earlier reference.
        if (NotifyService.activity == null)
            NotifyService.activity = this;
    }

    /**
     * Runs for every permission result but acts only when WRITE_EXTERNAL_STORAGE is granted at
     * that moment, so each later result while it stays granted repeats the whole setup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                System.out.println("external storage mounted");
                // Clears the top-level entries of the fitpro folder on external storage before the
                // SDK starts; File.delete removes only files and empty folders, so non-empty
                // subfolders remain.
                File dir = new File(Environment.getExternalStorageDirectory()+"/fitpro");
                System.out.println(dir);
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        System.out.println("deleting files");
                        System.out.println(children.toString());
                        new File(dir, children[i]).delete();
                    }
                }
            }
            // The static context used by notificationSettings is already set at this point,
            // because permission results arrive on an activity that has passed onCreate.
            FitProSDK.getFitProSDK().init(this.getApplication());
            FitProWrapper.OpenDataBase(this.getApplication());
            notificationSettings();
            startNotifyService(this.getApplication());
            NotifyService.showNotifyPermissionDialog(this);
        }
    }

    @Override
    protected void onPause() {
        System.out.println("-_-_-_- onPause");
        // Releases the wrapper of the last command whenever the activity leaves the foreground.
        unregister();
        super.onPause();
    }

    /**
     * Exceptions from the wrapper's unregister are swallowed so that an SDK failure does not
     * interrupt onPause.
     */
    private void unregister() {
        /** De-initialization on page exit */
        try {
            if (receiver != null) {
                if (lfw != null)
                    lfw.unregister();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The running check matches NotifyService by its fully qualified class name, so moving or
     * renaming the class also requires changing that string.
     */
    public static void startNotifyService(Context serviceContext) {
        if (!ServiceUtils.isServiceRunning("selvolor.com.adriano.fitpro.NotifyService")) {
            Intent intent = new Intent(serviceContext, NotifyService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android O a background app has to use startForegroundService; the
            // isForground=false extra marks this path for the service to read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.isAppForeground()) {
                intent.putExtra("isForground", false);
                serviceContext.startForegroundService(intent);
            } else {
                serviceContext.startService(intent);
            }

            // The listener component is cycled only when the service was just started here.
            toggleNotificationListenerService(serviceContext);
        }
    }

    /**
     * Disables and then re-enables the NotifyService component; DONT_KILL_APP keeps the running
     * process alive across both state changes.
     */
    public static void toggleNotificationListenerService(Context serviceContext) {
        PackageManager packageManager = serviceContext.getPackageManager();
        packageManager.setComponentEnabledSetting(new ComponentName(serviceContext, NotifyService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(serviceContext, NotifyService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Opens the system settings page for the fitpro channel when the user has set its importance
     * to NONE. Preconditions: the fitpro channel already exists, since its importance is read
     * directly, and onCreate has set the static context.
     */
    public static void notificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getCurrentContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel("fitpro");
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getCurrentContext().getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", channel.getId());
                // NEW_TASK is required because the settings activity is started from the
                // Application context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getCurrentContext().startActivity(intent);
            }
        }
    }

    public static Application getCurrentContext() {
        return context;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        EventChannel eventChannel = new EventChannel(flutterEngine.getDartExecutor(), EVENT);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // The sink exists only once Dart listens on the messages channel; until then
                // ResponseBuilder has no sink and sendResponse emits nothing.
                ResponseBuilder.setAsyncChannel(events);
            }

            @Override
            public void onCancel(Object arguments) {

            }
        });
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler((call, result) -> {
            // _init must run first, because it stores this call's result in ResponseBuilder and
            // computes dateForData, and _methodExecute relies on both.
            _init(call, result);
            _methodExecute(call, result);
        });
    }

    /**
     * A missing dateForData means today. A given value is parsed and formatted again, so an
     * unpadded but parsable value comes back zero-padded, and an unparsable one also falls back to
     * today.
     */
    private void _init(MethodCall call, MethodChannel.Result result) {
        ResponseBuilder.setSyncChannel(result);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (call.argument("dateForData") == null) {
            dateForData = simpleDateFormat.format(new Date());
        } else {
            try {
                // Normalize the given date to yyyy-MM-dd
                dateForData = simpleDateFormat.format(simpleDateFormat.parse(call.argument("dateForData")));
            } catch (ParseException pEx) {
                dateForData = simpleDateFormat.format(new Date());
            }
        }
    }

    /**
     * Each call builds a fresh ResponseBuilder tagged with the method name, chooses a wrapper from
     * the name argument, chains its setup and dispatches on the method string. The wrappers send
     * the JSON themselves; only enableNotification sends it here, and unknown methods answer
     * notImplemented.
     */
    private void _methodExecute(MethodCall call, MethodChannel.Result result) {
        try {
            Dev.BTCheckOn_AskResult(this);
            ResponseBuilder responseChannel = ResponseBuilder.getResponseBuilder();
            responseChannel.addObjectToResponse("method", call.method);
            // Example: the name "T4" yields a WearFitWrapper, while a null or empty name falls
            // back to the name saved in the adriano_wearable preferences.
            lfw = SDKWrapper.getCorrectSdk(call.argument("name"), this);
            lfw.setResponseChannel(responseChannel).setName(call.argument("name")).setDateForData(dateForData);
            // Scanning runs before any device is known, so no MAC address is passed for it.
            if (!call.method.equals("scanDevice"))
                lfw.setMacAddress(call.argument("mac"));
            switch (call.method) {
                case "scanDevice": {
                    // Scanning always uses a separate LeFunWrapper that shadows the field,
                    // whatever name was given; the wrapper from getCorrectSdk is still released
                    // after the switch.
                    LeFunWrapper lfw = new LeFunWrapper(this);
                    lfw.setResponseChannel(responseChannel).setName(call.argument("name")).setDateForData(dateForData);
                    lfw.startScan();
                    lfw.unregister();
                    break;
                }
                case "connectDevice": {
                    lfw.connectDevice();
                    break;
                }
                case "isConnected": {
                    lfw.isConnected(true);
                    break;
                }
                case "disconnectDevice": {
                    lfw.disconnectDevice();
                    break;
                }
                case "batteryLevel": {
                    lfw.getBatteryLevel(true);
                    break;
                }
                case "version": {
                    lfw.getVersion(true);
                    break;
                }
                case "setParameters": {
                    // The values must arrive as strings, because each one is cast to String when
                    // it is stored; a value of another type throws into the catch block and Dart
                    // receives an error, while a missing key stores null.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("height", call.argument("height"));
                    params.put("weight", call.argument("weight"));
                    params.put("unit", call.argument("unit"));
                    params.put("time", call.argument("time"));
                    params.put("age", call.argument("age"));
                    params.put("gender", call.argument("gender"));
                    lfw.setParameters(params);
                    break;
                }
                case "getParameters": {
                    lfw.getParameters(true);
                    break;
                }
                case "allCurrentData": {
                    lfw.getAllCurrentData(true);
                    break;
                }
                case "getAllCurrentSettings": {
                    lfw.getAllCurrentSettings(true);
                    break;
                }
                case "setAllCurrentSettings": {
                    HashMap<String, Boolean> params = new HashMap<>();
                    // A flag is true only when Dart sent the integer 1: raiseHand 1 gives true,
                    // while 0, a Dart true or a missing key all give false.
                    params.put("raiseHand", (call.argument("raiseHand") != null && call.argument("raiseHand").equals(1)));
                    params.put("sedentary", (call.argument("sedentary") != null && call.argument("sedentary").equals(1)));
                    params.put("drink", (call.argument("drink") != null && call.argument("drink").equals(1)));
                    params.put("camera", (call.argument("camera") != null && call.argument("camera").equals(1)));
                    params.put("antiLost", (call.argument("antiLost") != null && call.argument("antiLost").equals(1)));
                    lfw.setAllCurrentSettings(params);
                    break;
                }
                case "setClockTimer": {
                    HashMap<String, Integer> clockParams = new HashMap<>();
                    clockParams.put("clockId", call.argument("clockId"));
                    clockParams.put("isActive", call.argument("isActive"));
                    clockParams.put("intervalRepeat", call.argument("intervalRepeat"));
                    // hours and minutes must arrive as numeric strings, unlike clockId, isActive
                    // and intervalRepeat, which are taken as integers. For example, "7" parses to
                    // 7, while a non-numeric string throws into the catch block.
                    clockParams.put("hours", Integer.parseInt(call.argument("hours")));
                    clockParams.put("minutes", Integer.parseInt(call.argument("minutes")));
                    // Each weekday entry is narrowed to a byte, so [1, 0, 1] becomes the bytes 1,
                    // 0, 1, and only values from -128 to 127 pass through unchanged. A missing
                    // list throws and is reported to Dart as an error.
                    ArrayList<Integer> weeksRepeat = call.argument("weeksRepeat");
                    byte[] weeks = new byte[weeksRepeat.size()];
                    int i = 0;
                    for (Integer s : weeksRepeat) {
                        weeks[i++] = s.byteValue();
                    }
                    lfw.setClockTimer(clockParams, weeks);
                    break;
                }
                case "getClockTimer": {
                    lfw.getClockTimer(true);
                    break;
                }
                case "findBracelet": {
                    lfw.findBracelet();
                    break;
                }
                case "setSedentary": {
                    HashMap<String, Integer> sedentaryParams = new HashMap<>();
                    // minutes is taken here as an integer, whereas setClockTimer expects it as a
                    // string.
                    sedentaryParams.put("minutes", call.argument("minutes"));
                    lfw.setSedentary(sedentaryParams);
                    break;
                }
                case "getSedentary": {
                    lfw.getSedentary(true);
                    break;
                }
                case "setDrinkReminder": {
                    HashMap<String, Integer> drinkParams = new HashMap<>();
                    drinkParams.put("minutes", call.argument("minutes"));
                    lfw.setDrinkReminder(drinkParams);
                    break;
                }
                case "getDrinkReminder": {
                    lfw.getDrinkReminder(true);
                    break;
                }
                case "startHeart": {
                    lfw.startHeart();
                    break;
                }
                case "heartData": {
                    lfw.hearthData(true);
                    break;
                }
                case "startBloodPressure": {
                    lfw.startBloodPressure();
                    break;
                }
                case "bloodPressureData": {
                    lfw.bloodPressureData(true);
                    break;
                }
                case "startOxygen": {
                    lfw.startOxygen();
                    break;
                }
                case "oxygenData": {
                    lfw.oxygenData(true);
                    break;
                }
                case "startTemperature": {
                    lfw.startTemperature();
                    break;
                }
                case "temperatureData": {
                    lfw.temperatureData(true);
                    break;
                }
                case "sleepData": {
                    // The hours are forwarded as strings without parsing; the wrapper decides
                    // their format.
                    String startHour = call.argument("startHour");
                    String endHour = call.argument("endHour");
                    lfw.sleepData(startHour, endHour, true);
                    break;
                }
                case "pedometerData": {
                    lfw.pedometerData(true);
                    break;
                }
                case "smsNotification": {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("body", call.argument("body"));
                    // name is the same argument that was used above to choose the wrapper.
                    params.put("name", call.argument("name"));
                    lfw.smsNotification(params);
                    break;
                }
                case "chatNotification": {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("body", call.argument("body"));
                    params.put("title", call.argument("title"));
                    params.put("type", call.argument("type"));
                    lfw.chatNotification(params);
                    break;
                }
                case "callNotification": {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("phone", call.argument("phone"));
                    lfw.callNotification(params);
                    break;
                }
                case "enableNotification": {
                    // Replies at once with only the method name, because no wrapper command runs.
                    NotifyService.showNotifyPermissionDialog(this);
                    responseChannel.sendResponse();
                    break;
                }
                default:
                    // notImplemented answers the method-channel result directly, unlike the JSON
                    // replies, which go out on the event stream.
                    result.notImplemented();
                    break;
            }
            // Every handled method, scanDevice included, ends by releasing the wrapper chosen for
            // this call.
            lfw.unregister();
        } catch (Exception e) {
            // A failed command still answers the call, and its wrapper is released.
            result.error(e.getClass().getSimpleName(), e.getMessage(), null);
            // If the exception came before getCorrectSdk returned, lfw still holds the previous
            // call's wrapper, so that older wrapper is the one released.
            if (lfw != null)
                lfw.unregister();
        }
    }

}
