// The start's host: plays the Dart side of the Flutter screen and what Android does for the app
// (permission answers, creating the services the app starts, posting phone notifications) under
// Robolectric, and puts stand-in bands in radio range. The tests drive the app through it too.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import devices.Band;
import devices.Radio;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import selvolor.com.adriano.MainActivity;
import selvolor.com.adriano.fitpro.NotifyService;

public class Host {
    public static final String CHANNEL = "samples.flutter.dev/test";
    public static final String EVENT = "samples.flutter.dev/messages";
    private static final Map<String, String> BANDS = Map.of(
            "lefun", "devices.LeFunBand", "fitpro", "devices.FitProBand", "wearfit", "devices.WearFitBand");
    /** The app's static fields as a new process has them (Robolectric keeps one class loader for many tests). */
    private static Map<Field, Object> processStart;

    public final MainActivity activity;
    public final Application app;
    /** Every reply the app sent: event payloads as sent, direct answers as "result ...". */
    public final List<String> replies = new ArrayList<>();
    /** What the bands received, one line each. */
    public final List<String> bandLines = new ArrayList<>();
    private final BinaryMessenger messenger;
    private final Map<ComponentName, Service> services = new HashMap<>();

    private Host() {
        newProcess();
        ShadowServiceStarts.started.clear();
        Radio.reset();
        Radio.out = bandLines::add;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaPlayer.create answers null under Robolectric unless the sound's length is known.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = activity.getApplication();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.listen(EVENT, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                replies.add(String.valueOf(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("event error " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                replies.add("event end");
            }
        });
    }

    public static Host start() {
        return new Host();
    }

    /** One line of the start's input: a method call or a host or band action. */
    public void line(String json) {
        try {
            // A line may name the phone's dates as TODAY and YESTERDAY (yyyy-MM-dd), so an input file keeps.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            JSONObject line = new JSONObject(json.replace("YESTERDAY", day.format(new Date(System.currentTimeMillis() - 86400000L)))
                    .replace("TODAY", day.format(new Date())));
            if (line.has("method")) {
                call(line.getString("method"), arguments(line));
                return;
            } else if (line.has("band")) {
                String type = BANDS.get(line.getString("band"));
                Radio.putInRange((Band) Class.forName(type).getConstructor(String.class, String.class)
                        .newInstance(line.getString("name"), line.getString("mac")));
            } else if (line.has("readings")) {
                Map<String, Object> readings = arguments(line);
                readings.remove("readings");
                Radio.band(line.getString("readings")).setReadings(readings);
            } else if (line.has("findPhone")) {
                Radio.band(line.getString("findPhone")).askFindPhone();
            } else if (line.has("grant")) {
                if (line.getString("grant").equals("storage"))
                    grantStorage();
                else
                    grantNotificationAccess();
            } else if (line.has("notification")) {
                postNotification(line.getString("notification"), line.optString("title"), line.optString("text"));
            } else if (line.has("press")) {
                // The user answers the dialog on screen: "ok" or "cancel".
                ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(line.getString("press").equals("ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (line.has("wait")) {
                idle(line.getLong("wait"));
                return;
            } else {
                throw new IllegalArgumentException("unknown line: " + json);
            }
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
        idle(0);
    }

    /** The Dart side invokes a method on the app's channel. */
    public void call(String method, Map<String, Object> arguments) {
        messenger.invokeMethod(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add("result success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("result error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                replies.add("result notImplemented");
            }
        });
        idle(0);
    }

    /** The last event payload that answers method, or null. */
    public JSONObject last(String method) {
        for (int i = replies.size() - 1; i >= 0; i--) {
            try {
                JSONObject reply = new JSONObject(replies.get(i));
                if (method.equals(reply.optString("method")))
                    return reply;
            } catch (JSONException notJson) {
                // a direct Result answer
            }
        }
        return null;
    }

    /** Lets time pass on the main looper, then does Android's part for the services started meanwhile. */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        while (!ShadowServiceStarts.started.isEmpty()) {
            createService(ShadowServiceStarts.started.remove(0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private void createService(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Service service = services.get(component);
            if (service == null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(type, intent).create().get();
                services.put(component, service);
                // A later bindService of the same class reaches the running instance.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(component), component, service.onBind(intent));
            }
            service.onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user allows storage when the app asks: Android answers onRequestPermissionsResult. */
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The user gives the app notification access in the system settings. */
    public void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotifyService.class).flattenToString());
    }

    /** Another app posts a notification on the phone; Android hands it to the running listener. */
    public void postNotification(String packageName, String title, String text) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        notification.tickerText = title + ": " + text;
        NotifyService service = NotifyService.getInstance();
        if (service != null)
            service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                    Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis()));
    }

    /** Every app class starts with its static fields as class initialisation left them. */
    private static void newProcess() {
        try {
            if (processStart == null) {
                processStart = new HashMap<>();
                // The folder that holds the app's classes: four levels above selvolor/com/adriano/MainActivity.class.
                Path classes = Paths.get(Host.class.getClassLoader().getResource("selvolor/com/adriano/MainActivity.class")
                        .toURI()).getParent().getParent().getParent().getParent();
                List<Path> files;
                try (Stream<Path> walk = Files.walk(classes)) {
                    files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
                }
                for (Path file : files) {
                    String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    if (!name.startsWith("selvolor.") && !name.startsWith("com.fenrozo.") && !name.startsWith("com.tjdL4."))
                        continue;
                    for (Field field : Class.forName(name, true, Host.class.getClassLoader()).getDeclaredFields())
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            processStart.put(field, field.get(null));
                        }
                }
            }
            for (Map.Entry<Field, Object> field : processStart.entrySet())
                field.getKey().set(null, field.getValue());
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> arguments(JSONObject line) throws JSONException {
        Map<String, Object> arguments = new HashMap<>();
        Iterator<String> keys = line.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            arguments.put(key, value(line.get(key)));
        }
        return arguments;
    }

    private static Object value(Object json) throws JSONException {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(value(array.get(i)));
            return list;
        }
        if (json instanceof JSONObject)
            return arguments((JSONObject) json);
        return json == JSONObject.NULL ? null : json;
    }
}
