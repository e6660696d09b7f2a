/*
 * Drives a BLE fitness band through the shared ISDKWrapper interface: requests from the app become
 * CommandManager commands, and the band's replies come back as BluetoothService broadcasts that
 * mGattUpdateReceiver decodes and routes to the save and sync methods. Those methods keep short
 * histories as JSON text in the "adriano_wearable" preferences, and the data methods read them
 * back and answer through the ResponseBuilder given to setResponseChannel. Most state is static,
 * so the first full constructor binds the service and registers the receiver once, and every later
 * instance shares that binding, the response channel, the command managers and the connection
 * flags. setResponseChannel has to run before any method that replies, and connection calls need
 * onServiceConnected to have filled mBluetoothLeService.
 */
package selvolor.com.adriano.wearfit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import selvolor.com.adriano.ISDKWrapper;
import selvolor.com.adriano.MainActivity;
import selvolor.com.adriano.R;
import selvolor.com.adriano.ResponseBuilder;
import selvolor.com.adriano.SDKWrapper;
import selvolor.com.adriano.fitpro.NotifyService;
import selvolor.com.adriano.lefun.LeFunWrapper;
import selvolor.com.adriano.wearfit.mylibrary.Config;
import selvolor.com.adriano.wearfit.mylibrary.bean.BandInfo;
import selvolor.com.adriano.wearfit.mylibrary.bean.Battery;
import selvolor.com.adriano.wearfit.mylibrary.bean.BloodOxygenBean;
import selvolor.com.adriano.wearfit.mylibrary.bean.BloodPressureBean;
import selvolor.com.adriano.wearfit.mylibrary.bean.CurrentDataBean;
import selvolor.com.adriano.wearfit.mylibrary.bean.HeartRateBean;
import selvolor.com.adriano.wearfit.mylibrary.command.CommandManager;
import selvolor.com.adriano.wearfit.mylibrary.data.DataParse;
import selvolor.com.adriano.wearfit.mylibrary.service.BluetoothService;
import selvolor.com.adriano.wearfit.mylibrary.utils.CommonUtils;
import selvolor.com.adriano.wearfit.mylibrary.utils.DataHandUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class     WearFitWrapper extends SDKWrapper implements ISDKWrapper{


    private  static final String TAG = WearFitWrapper.class.getSimpleName();
    /**
     * Set once the constructor's one-time setup finishes; later constructions skip binding and
     * receiver registration, so broadcasts keep reaching the receiver and service connection of
     * the first instance.
     */
    static boolean serviceRegistered ;

    /**
     * Filled by onServiceConnected and null until the bind completes; connect and disconnectDevice
     * use it directly, so they depend on that bind having happened, while connectDevice checks it
     * first.
     */
    public static BluetoothService mBluetoothLeService;
   /**
    * Set by startHeart, startBloodPressure and startOxygen and cleared by hearthData,
    * bloodPressureData and oxygenData; while it is true isConnected returns without sending
    * anything.
    */
   static boolean  isMeasuring=false;
    /**
     * True only after onServiceConnected got a service whose initialize succeeded; until then
     * isConnected falls back to scan and reports state 257.
     */
    static boolean isServiceStarted=false;
    /**
     * Starts at 1, becomes 2 on the connected broadcast and 0 on the disconnected one. isConnected
     * reports 2 as state 1 and 0 as state 0, and connect skips its own disconnected report while
     * the value is still 1.
     */
    static int connectionStatus =1;
    private boolean mScanning;
    protected int position;
    /**
     * Replaced by each full constructor; new Handler() binds to the constructing thread's Looper,
     * so construction must happen on a thread that has one, and the scan timeout runs on that
     * thread.
     */
    private static Handler mHandler;
    /**
     * Built on the application context and used for every command except the forwarding in
     * sendNotify.
     */
    private static CommandManager commandManager;
    /**
     * Stays null unless notification access was enabled during the one-time setup; sendNotify
     * sends only through this manager.
     */
    private static CommandManager commandManagerNotify;
    /**
     * Reminder interval in minutes, sent by setSedentary and echoed by getSedentary; it lives only
     * in this field, so a new process starts again at 60.
     */
    public static int sedentaryTime = 60;
    /**
     * Static, so only the first getAllCurrentData call in the process is delayed.
     */
    public static boolean isFirstRun= true;
    public static MediaPlayer mp;
    public MainActivity mainActivity;
    CountDownLatch latch;
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Static: a setResponseChannel call on any instance replaces the channel that every instance,
     * including the broadcast handlers, answers through.
     */
    private static ResponseBuilder response;
    /**
     * Holds the latest parsed version reply (command 0x92); retrieveAllData only checks it for
     * null.
     */
    private static BandInfo bandInfo;
    /**
     * Static like name, so setMacAddress on any instance changes the address connect uses and
     * saves.
     */
    protected static String mac;
    protected static String name;
    private static DataParse dataPasrse;
    private static BroadcastReceiver receiver;
    /**
     * History cap. Heart, pressure and oxygen lists hold at most 7 entries, since a full list
     * loses index 6 before each insert; stepsData and sleepData are trimmed only above 7, so a
     * list of 8 loses its oldest and then gains one, staying at 8.
     */
    final public static  int maxMeasures = 7;
    /**
     * Counts consecutive realtime readings rejected as zero; shared by heart rate, blood pressure
     * and oxygen, and reset whenever a reading is stored.
     */
    private static int measureErrorCounter = 0;
    /**
     * With 3, a zero reading triggers a new measurement up to three times and the fourth zero in a
     * row is stored as it is: counter values 0, 1 and 2 each restart and step up, and 3 accepts.
     */
    private static int maxMeasureRepeat = 3;
    private String dataForMethods;
    /**
     * Filled by the scan callback and only ever added to, so each sendScanData lists every
     * distinct device seen since this instance was built.
     */
    private ArrayList<BluetoothDevice> bluetoothDevices;
    /**
     * Thresholds in minutes for sleepQuality: 360 for deep plus light sleep together and 90 for
     * deep sleep alone.
     */
    private static final int TOTAL_SLEEP = 6 * 60;
    private static final int DEEP_SLEEP = 90;

    // Collects every device found during a BLE scan.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The callback fires again for the same device while a scan runs; addDevice drops the
            // repeats.
            Log.i(TAG, device.getAddress());
            addDevice(device);
            System.out.println("\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3");
            System.out.println(device);
        }
    };


    /**
     * Every call loads the player if needed, replaces the handler and adapter and starts an empty
     * device list; binding the service, creating the command managers and registering the receiver
     * happen only on the first call in the process.
     */
    public WearFitWrapper(MainActivity mainActivity){
        System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^PRINT^^^^^^^^^^^^^^^^^^^^^^^^^^");
        // One player serves the process; findPhone replaces it after each ring.
        if (mp == null) this.mp = MediaPlayer.create(mainActivity, R.raw.alarm_sound);
     latch = new CountDownLatch(3);
       this.mainActivity = mainActivity;
        System.out.println("main Activity initialized ");
        // Both checks only log; construction goes on whether or not BLE is present or switched on.
        isBLESupported();
        if(!isBLEEnabled() ){
            System.out.println("Bluetooth is not enabled");
        }
        if(isBLEEnabled()){
            System.out.println("bluetooth is enabled");
        }


        mHandler= new Handler();
       BluetoothManager bluetoothManager = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
       // getAdapter returns null on hardware without Bluetooth, and scanLeDevice uses this field
       // directly.
       bluetoothAdapter = bluetoothManager.getAdapter();
       bluetoothDevices= new ArrayList<BluetoothDevice>();
        if(!serviceRegistered) {
            Intent gattServiceIntent = new Intent(mainActivity, BluetoothService.class);
            // Binding on the application context ties the connection to the process rather than
            // the activity; when the service is up, onServiceConnected stores it and calls
            // connect, which uses whatever mac holds at that moment.
            mainActivity.getApplication().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            commandManager = CommandManager.getInstance(mainActivity.getApplication());
            dataPasrse = DataParse.getInstance();
            System.out.println("test 1");
            // Registered on the application as well, so data broadcasts are handled through this
            // instance's receiver for the life of the process.
            registerLocalReceiver(mainActivity.getApplication(), mGattUpdateReceiver, makeGattUpdateIntentFilter());
            // The second binding on NotifyService is set up only when notification access is
            // enabled at construction. Otherwise commandManagerNotify stays null and sendNotify
            // sends nothing. The receiver on the application already gets every broadcast.
            if (NotifyService.isNotificationListenersEnabled(mainActivity)) {
                Intent gattServiceIntentNotify = new Intent(NotifyService.getInstance(), BluetoothService.class);
                NotifyService.getInstance().bindService(gattServiceIntentNotify, mServiceConnection, Context.BIND_AUTO_CREATE);
                commandManagerNotify = CommandManager.getInstance(NotifyService.getInstance());

            }
            System.out.println("Test 2");
            // Set only after every one-time step, and receiver keeps a static reference to the
            // registered receiver.
            serviceRegistered = true;
            receiver = mGattUpdateReceiver;
        }
        System.out.println("test - started 1");
    }

    /**
     * Leaves mainActivity and the device list unset, so only methods that touch static state alone
     * fit an instance built this way.
     */
    public WearFitWrapper() {
    }

    /**
     * BluetoothDevice equality compares hardware addresses, so a device seen again is not added
     * twice.
     */
    public void addDevice(BluetoothDevice device) {
        if(!bluetoothDevices.contains(device) ){
            bluetoothDevices.add(device);
            System.out.println("---------------------------------");
            System.out.println(bluetoothDevices);
        }
    }

    // Cancels the entire scan after a predetermined period.
    private void scanLeDevice(final boolean enable) {
        // Enabling posts the 5-second stop before the scan starts; when it fires it stops the scan
        // and sends the collected list. Disabling stops at once and sends nothing, while a stop
        // already posted still runs later.
        if (enable) {
            final Runnable r = new Runnable() {
                public void run() {
                    mScanning = false;
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    System.out.println("heisenberg");
                    sendScanData();
                }

            };
            mHandler.postDelayed(r, 5000);
            mScanning = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Each device becomes name, mac and an empty id. JSONObject.put with a null value removes the
     * key, so a device without a name appears with mac and id only. The whole list goes out under
     * devices in one response.
     */
    private void sendScanData() {
        JSONArray jsonArray = new JSONArray();
            for(BluetoothDevice x: bluetoothDevices){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", x.getName());
                    jsonObject.put("mac", x.getAddress());
                    jsonObject.put("id", "");
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            response.addObjectToResponse("devices", jsonArray).sendResponse();
    }

    /**
     * RECEIVER_NOT_EXPORTED exists from API 33; with it the receiver only gets broadcasts from the
     * app itself, and older versions register without a flag.
     */
    private static void registerLocalReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * These four action strings must match the ones BluetoothService sends and the ones onReceive
     * compares against.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

   /**
    * Replies with stepsData newest first under oldValues and its newest entry under lastValue.
    * stepsData is stored oldest first, so the loop walks it backwards: stored A, B, C gives
    * lastValue C and oldValues C, B, A. With nothing stored, lastValue is a zeroed entry dated
    * today and oldValues is empty.
    */
   void sendSteps(){
        SharedPreferences sp = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SimpleDateFormat emf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
       String today = emf.format(new Date());
        JSONObject jsonObject = new JSONObject();
        JSONArray steps = new JSONArray();
        JSONArray oldSteps = null;
        try {
            oldSteps = new JSONArray(sp.getString("stepsData", "[]"));
            System.out.println("&&&&&&&&&&&&&"+oldSteps);
            if(oldSteps.length() ==0){
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("stepCount", 0)
                            .put("distance", 0)
                            .put("energy", 0)
                            .put("date", today)
                            .put("time", 0)
                            .put("distanceUnit", 2)
                            .put("hearthRate", 0)
                            .put("bloodPressure", "00/00");
                    this.response.addObjectToResponse("lastValue", jsonObject);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            for(int i= oldSteps.length() -1; i>=0; i--){
                jsonObject= oldSteps.getJSONObject(i);
                if(i == oldSteps.length()-1){
                    this.response.addObjectToResponse("lastValue", jsonObject);
                }
                steps.put(jsonObject);
            }
            this.response.addObjectToResponse("oldValues", steps).sendResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a version request with the hardware and software versions parsed from a 0x92 packet.
     */
    private void saveBandVersion(BandInfo bandVersion) {
        response.addObjectToResponse("hwVersion", bandVersion.getHardwareVersion())
                .addObjectToResponse("swVersion", bandVersion.getSoftwareVersion()).sendResponse();
    }

    /**
     * False both when there is no adapter and when Bluetooth is switched off.
     */
    public boolean isBLEEnabled(){
        BluetoothManager bluetoothManager = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * Only logs; it returns nothing and stops nothing.
     */
    public  void  isBLESupported(){
        if( !mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            System.out.println("bluetooth not supported on the device");
        }
        System.out.println("bluetooth supported");
    }

    /**
     * A null address falls back to the saved mac, or an empty string when none was saved; the
     * static field is what connect later uses and writes back.
     */
    @Override
    public ISDKWrapper setMacAddress(String mac) {
        if(mac != null){
            this.mac = mac;
        }else{
            this.mac = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).getString("mac", "");
        }
        return this;
    }

    /**
     * Same fallback as setMacAddress, for the display name connect saves beside the mac.
     */
    @Override
    public ISDKWrapper setName(String name) {
        if(name != null){
            this.name = name;
        }else{
            this.name = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).getString("name", "");
        }
        return this;
    }

    /**
     * Every later reply from any instance, including the broadcast-driven ones, goes through this
     * channel.
     */
    @Override
    public ISDKWrapper setResponseChannel(ResponseBuilder responseChannel) {
        this.response = responseChannel;
        System.out.println("response channel set" + response.getResponseString());
        return this;
    }

    @Override
    public ISDKWrapper setDateForData(String date) {
        this.dataForMethods = date;
        return this;
    }

    /**
     * Only sends the request; the level arrives later as a 0x91 packet that onReceive passes to
     * saveBatteryLevel.
     */
    @Override
    public void getBatteryLevel(boolean async) {
        commandManager.getBatteryInfo();
    }

    /**
     * The reply comes back as a 0x92 packet, which sends the versions and also starts a two-day
     * data sync.
     */
    @Override
    public void getVersion(boolean async) {
    commandManager.getVersion();
    }

    /**
     * Reads the profile setParameters saved, with defaults 175, 60, gender 0, age 25 and unit 1
     * when nothing is stored. Gender is kept as text and parsed to an int here, so stored
     * non-numeric text throws NumberFormatException.
     */
    @Override
    public void getParameters(boolean async) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        String height = sp.getString("height", "175");
        String weight = sp.getString("weight", "60");
        int gender = Integer.parseInt(sp.getString("gender", "0"));
        int age = sp.getInt("age", 25);
        String unit = sp.getString("unit", "1");
        this.response.addObjectToResponse("height", height)
                .addObjectToResponse("weight", weight)
                .addObjectToResponse("gender", gender)
                .addObjectToResponse("age", age)
                .addObjectToResponse("unit", unit)
                .addObjectToResponse("time", 0)
                .sendResponse();
    }

    /**
     * age, height and weight must be present as integer text, since each is parsed with
     * Integer.parseInt; gender is stored as given and unit is always saved as 1. The band gets
     * age, height and weight between fixed arguments, and the saved profile is then echoed through
     * getParameters.
     */
    @Override
    public void setParameters(HashMap<String, String> configObject) {
        SharedPreferences.Editor editor = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).edit();
        editor.putString("weight", configObject.get("weight"))
                .putString("height", configObject.get("height"))
                .putInt("age", Integer.parseInt(configObject.get("age")))
                .putString("gender", configObject.get("gender"))
                .putString("unit", "1");
        // apply writes to disk later but updates the in-memory values at once, so getParameters
        // below already reads the new profile.
        editor.apply();
        commandManager.sendUserInfo2(1, Integer.parseInt(configObject.get("age")), Integer.parseInt(configObject.get("height")),
                Integer.parseInt(configObject.get("weight")), 1, 5000);
        this.getParameters(true);
    }

    /**
     * Nothing is returned now; the device list is sent five seconds later by the scan timeout.
     */
    @Override
    public void startScan() {
        scanLeDevice(true);
    }

    /**
     * Reports one connectionState per call, chosen in order: nothing while a measurement runs; 257
     * with a fallback scan when the service is not ready; 0 with empty fields when no mac is
     * saved; 1 when connectionStatus is 2; 0 plus a reconnect when it is 0; 257 plus a scan while
     * the service is connecting. With connectionStatus still 1 and the service not connecting, no
     * reply is sent.
     */
    @Override
    public void isConnected(boolean async) {
        System.out.println("================= CONNECTION STATUS  : " + connectionStatus);
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        String savedMac = sp.getString("mac", "");
        String savedName = sp.getString("name", "");
        // Checked before any reply, so a poll during a measurement gets no answer and cannot start
        // a scan or a reconnect.
        if (isMeasuring) {
            return;
        }
        if (!isServiceStarted) {
            scan();
            this.response.addObjectToResponse("connectionState", 257)
                    .addObjectToResponse("mac", savedMac)
                    .addObjectToResponse("name", savedName)
                    .sendResponse();
            return;
        }
        if (savedMac.equals("")) {
            this.response.addObjectToResponse("connectionState", 0)
                    .addObjectToResponse("mac", "")
                    .addObjectToResponse("name", "")
                    .sendResponse();
        } else if (connectionStatus == 2) {
            this.response.addObjectToResponse("connectionState", 1)
                    .addObjectToResponse("mac", savedMac)
                    .addObjectToResponse("name", savedName)
                    .sendResponse();
        } else if (connectionStatus == 0) {
            this.response.addObjectToResponse("connectionState", 0)
                    .addObjectToResponse("mac", savedMac)
                    .addObjectToResponse("name", savedName)
                    .sendResponse();
            // The reply goes out before connect, which may send its own connectionState reply.
            connect();
        } else if (mBluetoothLeService.getConnectionState() == BluetoothService.STATE_CONNECTING) {
            scan();
            this.response.addObjectToResponse("connectionState", 257)
                    .addObjectToResponse("mac", savedMac)
                    .addObjectToResponse("name", savedName)
                    .sendResponse();
        }
    }

    /**
     * Replies to a battery request with the level parsed from a 0x91 packet.
     */
    private void saveBatteryLevel(Battery batteryLevel) {
        response.addObjectToResponse("batteryLevel", batteryLevel.getBattery()).sendResponse();
    }

    /**
     * Stores a synced step summary in stepsData and then derives a sleep entry from the same
     * packet into sleepData. Nothing is sent to the app here; sendSteps and sleepData read the
     * stored lists later.
     */
    private void saveSteps(CurrentDataBean stepsData) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Date curDate = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat emf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = emf.format(curDate);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", 0);
            // The entry's date comes from the band's timestamp, while the same-day test below uses
            // the phone's current date.
            jsonObject.put("date", fmt.format(new Date(stepsData.getTimeInMillis())));
            jsonObject.put("stepCount", stepsData.getSteps());
            // Distance is estimated at 0.75 per step: 4000 steps give 3000.0, stored with
            // distanceUnit 1.
            double distance = stepsData.getSteps() * 0.75;
            jsonObject.put("distance", distance);
            jsonObject.put("distanceUnit", 1);
            jsonObject.put("energy", stepsData.getCalory());
            jsonObject.put("hearthRate", 0);
            jsonObject.put("bloodPressure", "00/00");
            JSONArray newStepsData = new JSONArray(sp.getString("stepsData", "[]"));
            if(newStepsData.length() > maxMeasures){
                newStepsData.remove(0);
            }
            // The test searches the whole serialized array for today's text, so when any stored
            // entry carries today's date the last entry is overwritten; otherwise the new entry is
            // appended.
            if(!newStepsData.toString().contains(today)) {
                newStepsData.put(jsonObject);
            }else{
                newStepsData.put(newStepsData.length()-1, jsonObject);
            }
            editor.putString("stepsData", newStepsData.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // start save sleep

        int deepSleep = stepsData.getDeepSleep();
        int lightSleep = stepsData.getShallowSleep();
        int wideAwake = stepsData.getWakeupTimes();

        // deep sleep

        int deepSleepHours = (int) Math.floor(deepSleep / 60);
        int deepSleepMin =  deepSleep % 60;

        //light sleep
        int lightSleepHours = (int) Math.floor(lightSleep /60);
        int lightSleepMin = lightSleep % 60;

        //wideAwake
        int lightWideHours =  (int) Math.floor(wideAwake /60);
        int lightWideMin = wideAwake % 60;

        // wideAwake is built from getWakeupTimes in the same hh:mm form but is left out of the
        // total below.
        String wideAwakeResult = String.format("%02d", lightWideHours) + ":"+String.format("%02d", lightWideMin);
        String ligthSleepResult =String.format("%02d", lightSleepHours) + ":"+String.format("%02d", lightSleepMin);
        String deepSleepResult = String.format("%02d", deepSleepHours) + ":"+String.format("%02d", deepSleepMin);
        JSONObject sleepObject= new JSONObject();
        // The total adds deep and light only, carrying minutes into hours: 01:35 plus 04:10 gives
        // 5 hours 45 minutes, written 5:45 without zero padding.
        int totalHour = deepSleepHours + lightSleepHours;
        System.out.println(deepSleepMin +"---------"+ lightSleepMin);

        int totalMin = deepSleepMin +lightSleepMin;
        if(totalMin > 59){
            int lowerHour = (int) Math.floor(totalMin/60);
            totalHour = totalHour + lowerHour;
            totalMin = totalMin % 60;
        }
        System.out.println("=====================================================");
      try {
          JSONArray sleepData = new JSONArray(sp.getString("sleepData","[]"));
          if(sleepData.length() > maxMeasures){
              sleepData.remove(0);
          }
          // With no stored sleep history, the entry stored is a zeroed placeholder with quality 0
          // rather than this packet's values; later packets store their own values.
          if(sleepData.length() > 0 ){
            // An all-zero packet on a day whose last entry is already today adds nothing, and the
            // steps update above has already been applied by then.
            if(sleepData.getJSONObject(sleepData.length()-1).get("date").equals(today) &&  wideAwakeResult.equals("00:00") && ligthSleepResult.equals("00:00") && deepSleepResult.equals("00:00")){
                return;
            }
            // sleepHours holds deep sleep in minutes and sleepTime deep plus light minutes. More
            // than 360 total with more than 90 deep gives quality 3; under 360 with more than 90
            // deep gives 2; anything else, including exactly 360, gives 1. Example: 95 deep and
            // 250 light make 345, so quality 2.
            int sleepHours = deepSleepHours * 60 + deepSleepMin;
            int sleepTime = sleepHours + ( lightSleepHours * 60 + lightSleepMin);
            if(sleepTime > TOTAL_SLEEP && sleepHours > DEEP_SLEEP){
            sleepObject.put("sleepQuality", 3);

            }else if(sleepTime < TOTAL_SLEEP && sleepHours > DEEP_SLEEP){
                sleepObject.put("sleepQuality", 2);
            }else{
                sleepObject.put("sleepQuality", 1);}
              sleepObject.put("wideAwake", wideAwakeResult);
              sleepObject.put("lightSleep", ligthSleepResult);
              sleepObject.put("deepSleep", deepSleepResult);
              sleepObject.put("totalDuration", totalHour + ":" + totalMin);
              sleepObject.put("date", today);
          }else{
              sleepObject.put("sleepQuality", 0);
              sleepObject.put("wideAwake", "00:00");
              sleepObject.put("lightSleep", "00:00");
              sleepObject.put("deepSleep", "00:00");
              sleepObject.put("totalDuration", "00:00");
              sleepObject.put("date", today);
          }

          // Entries are appended each time, so more than one entry per day can be stored.
          sleepData.put(sleepObject);
          editor.putString("sleepData", sleepData.toString());
          editor.apply();

      }catch (JSONException e){
          e.printStackTrace();
      }

    }

    /**
     * Merges a synced heart reading into heartData, which is kept newest first and at most 7 long.
     * The new date is written with CommonUtils.toStrTime and stored dates are parsed back with the
     * yyyy-MM-dd HH:mm:ss pattern, so the two formats have to agree for the comparisons to work.
     */
    private void syncHeart(HeartRateBean heartRate){
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            jsonObject.put("measure", heartRate.getHeartRate());
            jsonObject.put("date", CommonUtils.toStrTime(heartRate.getTimeInMillis()));

            JSONArray heartData = new JSONArray(sp.getString("heartData", "[]"));
            ArrayList<String> listData = new ArrayList<>();
            for(int i=0; i<heartData.length(); i++){
                listData.add(heartData.getString(i));
            }
            long receivedData = heartRate.getTimeInMillis();
            if(listData.size() == 0){
                // An empty history takes the new entry directly.
                listData.add(jsonObject.toString());
            }
            // Stored readings are kept newest first. An equal timestamp counts as a duplicate and
            // ends the walk. A newer reading is inserted before the first entry it is newer than,
            // and one older than all is appended while there is room.
            for(int i =0; i< listData.size(); i++){
                JSONObject oldJsonObject = new JSONObject(listData.get(i));
                long listTime = format.parse(oldJsonObject.get("date").toString()).getTime();
                if(listTime == receivedData){
                    break;
                }else if(receivedData > listTime){
                    System.out.println("heisenberg");
                    // A full list drops its oldest entry, index 6, before the insert, so the size
                    // stays at 7.
                    if(listData.size() >= maxMeasures){
                        listData.remove(maxMeasures -1);
                    }
                    listData.add(i, jsonObject.toString());
                    break;
                }else{
                    // Example with stored 10:05, 10:00, 09:55 and a new 10:02: at index 0 the
                    // reading is older than 10:05, the next entry 10:00 is older than it, so it
                    // goes in at index 1.
                    if(i < listData.size()-1){
                        oldJsonObject = new JSONObject(listData.get(i+1));
                        listTime = format.parse(oldJsonObject.get("date").toString()).getTime();
                        if(receivedData > listTime){
                            if(listData.size() >= maxMeasures){
                                listData.remove(maxMeasures-1);
                            }
                            listData.add(i+1, jsonObject.toString());
                            break;
                        }
                    }
                    // Reaching the last entry means the reading is older than everything stored;
                    // it is appended only while fewer than 7 are kept, so on a full list it is
                    // dropped.
                    if(i == listData.size()-1){
                        if(listData.size() < maxMeasures){
                            listData.add(jsonObject.toString());
                        }
                        break;
                    }
                }
            }
            // ArrayList.toString writes the JSON texts between brackets separated by commas, which
            // is itself a JSON array of objects; reading back with getString turns each object
            // into text again.
            editor.putString("heartData", listData.toString());
            editor.apply();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same newest-first merge as syncHeart for a synced blood pressure packet, storing low and
     * high values in pressureData; index 6 is the last slot of a full 7-entry list.
     */
    private void syncBloodPressure(BloodPressureBean bloodPressureBean) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        JSONObject jsonObject= new JSONObject();
           SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            jsonObject.put("measureMin", bloodPressureBean.getBloodPressureLow());
            jsonObject.put("measureMax", bloodPressureBean.getBloodPressureHigh());
            jsonObject.put("date", CommonUtils.toStrTime(bloodPressureBean.getTimeInMillis()));

            JSONArray pressureData = new JSONArray(sp.getString("pressureData", "[]"));
            ArrayList<String> listData = new ArrayList<>();
            for(int i=0; i<pressureData.length(); i++){
                listData.add(pressureData.getString(i));
            }
            long receivedData = bloodPressureBean.getTimeInMillis();
            if(listData.size() == 0){
                listData.add(jsonObject.toString());
            }
            for(int i =0; i< listData.size(); i++){
                JSONObject oldJsonObject = new JSONObject(listData.get(i));
                long listTime = format.parse(oldJsonObject.get("date").toString()).getTime();
                if(listTime == receivedData){
                    break;
                }else if(receivedData > listTime){
                    System.out.println("heisenberg");
                    if(listData.size() >= maxMeasures){
                        listData.remove(6);
                    }
                    listData.add(i, jsonObject.toString());
                    break;
                }else{
                    if(i < listData.size()-1){
                        oldJsonObject = new JSONObject(listData.get(i+1));
                        listTime = format.parse(oldJsonObject.get("date").toString()).getTime();
                        if(receivedData > listTime){
                            if(listData.size() >= maxMeasures){
                                listData.remove(6);
                            }
                            listData.add(i+1, jsonObject.toString());
                            break;
                        }
                    }
                    if(i == listData.size()-1){
                        if(listData.size() < maxMeasures){
                            listData.add(jsonObject.toString());
                        }
                        break;
                    }
                }
            }


            editor.putString("pressureData", listData.toString());
            editor.apply();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a realtime blood pressure reply. A reading is stored only when both values are
     * positive or three retries have already been spent; otherwise the counter goes up and the
     * measurement starts again. The stored date is the phone's current time, not a band timestamp.
     */
    private void saveBloodPressure(BloodPressureBean bloodPressureBean) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        SimpleDateFormat emf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String today = emf.format(new Date());
        JSONObject jsonObject = new JSONObject();
        try {
            if((bloodPressureBean.getBloodPressureLow() > 0 && bloodPressureBean.getBloodPressureHigh()>0) || (measureErrorCounter >= maxMeasureRepeat)) {
                measureErrorCounter = 0;
                jsonObject.put("measureMin", bloodPressureBean.getBloodPressureLow());
                jsonObject.put("measureMax", bloodPressureBean.getBloodPressureHigh());
                jsonObject.put("date", today);
                JSONArray pressureData = new JSONArray(sp.getString("pressureData", "[]"));
                ArrayList<String> listData = new ArrayList<>();
                for(int i=0; i<pressureData.length(); i++){
                    listData.add(pressureData.getString(i));
                }
                if(listData.size() >= maxMeasures){
                    listData.remove(6);
                }
                // Realtime readings go to the head, so the list stays newest first like the synced
                // entries.
                listData.add(0, jsonObject.toString());
                System.out.println("-------------------------"+listData);

                editor.putString("pressureData", listData.toString());
                editor.apply();
                // Sending the history also clears isMeasuring, letting isConnected reply again.
                bloodPressureData(true);
            }else{
                measureErrorCounter++;
                // A retry keeps isMeasuring set and posts another 60-second stop.
                startBloodPressure();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Realtime heart rate counterpart of saveBloodPressure: a positive rate, or a zero after three
     * retries, goes to the head of heartData dated with the phone's clock and the history is sent;
     * otherwise startHeart runs again.
     */
    private void saveHeartRate(HeartRateBean heartRateBean){
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        SimpleDateFormat emf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String today = emf.format(new Date());
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if((heartRateBean.getHeartRate() > 0) ||(measureErrorCounter >= maxMeasureRepeat)) {
                measureErrorCounter = 0;
                jsonObject.put("measure", heartRateBean.getHeartRate());
                jsonObject.put("date", today);
                System.out.println("--------------------------------"+jsonObject);

                JSONArray heartData = new JSONArray(sp.getString("heartData", "[]"));
                ArrayList<String> listData = new ArrayList<>();
                for(int i=0; i<heartData.length(); i++){
                    listData.add(heartData.getString(i));
                }
                if(listData.size() >= maxMeasures){
                    listData.remove(6);
                }
                listData.add(0, jsonObject.toString());
                System.out.println("%%%%%%%%%%%%"+listData);

                editor.putString("heartData", listData.toString());
                editor.apply();
                hearthData(true);
            }else{
                measureErrorCounter++;
                startHeart();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same newest-first merge as syncHeart for synced oxygen readings, into oxygenData.
     */
    private void syncOxygen(BloodOxygenBean bloodOxygenBean) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        JSONObject jsonObject= new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            jsonObject.put("measure", bloodOxygenBean.getBloodOxygen());
            jsonObject.put("date", CommonUtils.toStrTime(bloodOxygenBean.getTimeInMillis()));

            JSONArray oxygenData = new JSONArray(sp.getString("oxygenData", "[]"));
            ArrayList<String> listData = new ArrayList<>();
            for(int i=0; i<oxygenData.length(); i++){
                listData.add(oxygenData.getString(i));
            }
            long receivedData = bloodOxygenBean.getTimeInMillis();
            if(listData.size() == 0){
                listData.add(jsonObject.toString());
            }
            for(int i =0; i< listData.size(); i++){
                JSONObject oldJsonObject = new JSONObject(listData.get(i));
                long listTime = format.parse(oldJsonObject.get("date").toString()).getTime();
                if(listTime == receivedData){
                    break;
                }else if(receivedData > listTime){
                    System.out.println("heisenberg");
                    if(listData.size() >= maxMeasures){
                        listData.remove(6);
                    }
                    listData.add(i, jsonObject.toString());
                    break;
                }else{
                    if(i < listData.size()-1){
                        oldJsonObject = new JSONObject(listData.get(i+1));
                        listTime = format.parse(oldJsonObject.get("date").toString()).getTime();
                        if(receivedData > listTime){
                            if(listData.size() >= maxMeasures){
                                listData.remove(6);
                            }
                            listData.add(i+1, jsonObject.toString());
                            break;
                        }
                    }
                    if(i == listData.size()-1){
                        if(listData.size() < maxMeasures){
                            listData.add(jsonObject.toString());
                        }
                        break;
                    }
                }
            }

            editor.putString("oxygenData", listData.toString());
            editor.apply();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Realtime oxygen counterpart: a positive value, or a zero after three retries, is stored
     * first in oxygenData and the history sent; otherwise startOxygen runs again.
     */
    private void saveBloodOxygen(BloodOxygenBean bloodOxygenBean) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        SimpleDateFormat emf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String today = emf.format(new Date());
        JSONObject jsonObject = new JSONObject();

        try {
            if((bloodOxygenBean.getBloodOxygen() > 0)||(measureErrorCounter >= maxMeasureRepeat)) {
                measureErrorCounter = 0;
                jsonObject.put("measure", bloodOxygenBean.getBloodOxygen());
                jsonObject.put("date", today);

                JSONArray oxygenData = new JSONArray(sp.getString("oxygenData", "[]"));
                ArrayList<String> listData = new ArrayList<>();
                for(int i=0; i<oxygenData.length(); i++){
                    listData.add(oxygenData.getString(i));
                }
                if(listData.size() >= maxMeasures){
                    listData.remove(6);
                }
                listData.add(0, jsonObject.toString());
                editor.putString("oxygenData", listData.toString());
                editor.apply();
                oxygenData(true);
            }else{
                measureErrorCounter++;
                startOxygen();
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void disconnectDevice() {
        // Clears the whole preferences file: the saved mac and name, stored measurements, alarms
        // and settings.
        this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).edit().clear().apply();
        // After the clear, isConnected finds no saved mac and reports state 0 with empty fields
        // once the service is ready.
        mBluetoothLeService.disconnect();
    }
    /**
     * Borrows a LeFunWrapper built on NotifyService.activity: its scan is started and unregister
     * is called on it straight after.
     */
    private void scan() {
        LeFunWrapper scan = new LeFunWrapper(NotifyService.activity);
        scan.startScan();
       scan.unregister();
    }

    /**
     * Connects the service to the static mac, then saves mac and name for isConnected and the
     * setters to fall back on. When connectionStatus is 0 or 2 and a mac is saved, it reports
     * state 0 only if the service says disconnected and is otherwise silent; while
     * connectionStatus is still 1 it hands over to isConnected.
     */
    @Override
    public void connect() {
        System.out.println(" inside connect method..........");
        System.out.println("sdk connect methode called ");
        if (mac == null) {
            System.out.println("mac is null");
        }
        // initialize runs in this check and again below; the connect branch depends on the second
        // result.
        if (!mBluetoothLeService.initialize()) {
            System.out.println("unable to initialise bluetooth");

        }

        if (mBluetoothLeService.initialize()) {
            System.out.println("test 3");
            mBluetoothLeService.connect(mac);
            SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
            // putString with null removes the key, so a null mac or name clears the saved one;
            // apply updates the in-memory values at once, so the read just below sees them.
            editor.putString("mac", mac);
            editor.putString("name", name);
            editor.apply();
            if(connectionStatus != 1 && !sp.getString("mac", "").equals("")) {
                if (mBluetoothLeService.getConnectionState() == BluetoothService.STATE_DISCONNECTED) {
                    
                    response.addObjectToResponse("connectionState", 0)
                            .addObjectToResponse("name", name)
                            .addObjectToResponse("mac", mac)
                            .sendResponse();
                }
            }else{
                isConnected(true);
            }
        }
        System.out.println("heisenberg========================");
    }
    /**
     * Only logs whether version info has arrived and whether continuous heart rate is flagged; it
     * sends no reply.
     */
    @Override
    public void retrieveAllData() {
        if (bandInfo == null) {
            System.out.println("there is no data yet");
        }
        if (Config.hasContinuousHeart) {
            System.out.println("has continues heart rate : " + Config.hasContinuousHeart);
        }
    }
    /**
     * The first call in the process waits 2 seconds on the main thread before syncing; later calls
     * sync at once.
     */
    @Override
    public void getAllCurrentData(boolean async) {
        if(isFirstRun){
            isFirstRun=false;
            final Handler handler = new Handler(Looper.getMainLooper());
            Runnable getAllDataLater = new Runnable() {
                @Override
                public void run() {
                    getAllData();
                }
            };
            handler.postDelayed(getAllDataLater, 2000);
        }else{
            getAllData();}
    }

    /**
     * Sets the band clock and asks for data from the last hour (3,600,000 ms); the records arrive
     * later as 0x51 packets handled in onReceive. The reply sent now is a fixed map of 1 and 0
     * flags, not measured values.
     */
    void getAllData(){
        commandManager.setTimeSync();
        commandManager.syncData(System.currentTimeMillis() - 3600000L);
        this.response.addObjectToResponse("steps", 1)
                .addObjectToResponse("distance", 1)
                .addObjectToResponse("calories", 1)
                .addObjectToResponse("heart", 1)
                .addObjectToResponse("pressure", 1)
                .addObjectToResponse("findPhone", 1)
                .addObjectToResponse("macAddress", 1)
                .addObjectToResponse("temperature", 0)
                .addObjectToResponse("oxygen", 1)
                .addObjectToResponse("drinkReminder", 0)
                .addObjectToResponse("sedentary", 1)
                .addObjectToResponse("raise", 1)
                .addObjectToResponse("antiLost", 1)
                .sendResponse();
    }

    /**
     * Only raiseHand and sedentary come from preferences, both 0 until setAllCurrentSettings
     * stores them; the other three are always 0.
     */
    @Override
    public void getAllCurrentSettings(boolean async) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        int raiseHand = sp.getInt("raise_hand", 0);
        int sedentary= sp.getInt("sedentary", 0);
        this.response.addObjectToResponse("raiseHand", raiseHand)
                .addObjectToResponse("sedentary", sedentary)
                .addObjectToResponse("drink", 0)
                .addObjectToResponse("camera", 0)
                .addObjectToResponse("antiLost", 0)
                .sendResponse();
    }

    /**
     * Compares the requested flags with the saved ones and applies at most one change per call,
     * checking raise hand first: when both differ, only raise hand is updated. Both keys must be
     * present, since unboxing a missing Boolean throws NullPointerException. The resulting
     * settings are echoed through getAllCurrentSettings.
     */
    @Override
    public void setAllCurrentSettings(HashMap<String, Boolean> settingsObject) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int raiseHand = sp.getInt("raise_hand", 0);
        int sedentary= sp.getInt("sedentary", 0);
        boolean newRaiseBool = settingsObject.get("raiseHand");
        boolean newSedentaryBool = settingsObject.get("sedentary");
       if (raiseHand == 0 && newRaiseBool == true){
           commandManager.upHandLightScreen(1);
           editor.putInt("raise_hand", 1);
       }else if (raiseHand == 1 && newRaiseBool == false){
           commandManager.upHandLightScreen(0);
           editor.putInt("raise_hand", 0);
       }else if(sedentary==0 && newSedentaryBool== true){
            // Same fixed arguments as setSedentary, with 60 in place of sedentaryTime.
            commandManager.sedentary(1,8,0,22, 0,60);
           editor.putInt("sedentary", 1);
       }
       else if(sedentary==1 && newSedentaryBool== false){
           commandManager.sedentary(0, 8, 0, 22, 0, 60);
           editor.putInt("sedentary", 0);
       }
       editor.apply();
       this.getAllCurrentSettings(true);
    }

    /**
     * Needs clockId, isActive, intervalRepeat, hours and minutes in configObject, where unboxing a
     * missing key throws, and a weeksRepeat of eight 0s and 1s. The alarm is sent to the band, its
     * stored copy updated, and the alarm list echoed.
     */
    @Override
    public void setClockTimer(HashMap<String, Integer> configObject, byte[] weeksRepeat) {
        int clockId = configObject.get("clockId");
        int isActive = configObject.get("isActive");
        int intervalRepeat = configObject.get("intervalRepeat");
        int hours = configObject.get("hours");
        int minutes = configObject.get("minutes");
        String weekCode = "0";
        // The mask is a leading 0 then elements 0, 6, 5, 4, 3, 2, 1; element 7 is not read.
        // Example: 1,1,0,0,0,0,0,0 gives 01000001, which parses in base 2 as 65. Any element other
        // than 0 or 1 makes parseInt throw NumberFormatException.
        for (int i = 0; i < weeksRepeat.length - 1; i++) {
            if (i == 0){
                weekCode += weeksRepeat[i];
            }else{
                weekCode += weeksRepeat[7 - i];
            }
        }
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String oldAlarms = sp.getString("alarms", "[]");
        try {
            JSONObject newAlarm = new JSONObject();
            newAlarm.put("clockId", clockId);
            newAlarm.put("isActive", isActive);
            newAlarm.put("intervalRepeat", intervalRepeat);
            newAlarm.put("hours", hours);
            newAlarm.put("minutes", minutes);
            newAlarm.put("weeksRepeat", Arrays.toString(weeksRepeat));
            // Only an alarm whose clockId already exists is replaced and an unknown id is not
            // added, so getClockTimer has to have stored the four defaults first. weeksRepeat is
            // saved as Arrays.toString text, which getClockTimer parses back into an array.
            JSONArray oldAlarmsArray = new JSONArray(oldAlarms);
            for(int i=0; i < oldAlarmsArray.length(); i++){
                JSONObject oAlarm = oldAlarmsArray.getJSONObject(i);
                String oId = oAlarm.get("clockId").toString();
                if(Integer.toString(clockId).equals(oId)){
                  oldAlarmsArray.put(i, newAlarm);
                }
            }
            editor.putString("alarms", oldAlarmsArray.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int beforeParse = Integer.parseInt(weekCode, 2);
        // The band receives the alarm even when the preferences update failed.
        commandManager.setAlarmClock(clockId, isActive, hours, minutes, beforeParse);
        getClockTimer(true);
    }

    /**
     * On first use stores and sends four inactive alarms with ids 0 to 3. Afterwards it rebuilds
     * each stored alarm with clockId set to its position and weeksRepeat turned back into an
     * array; getString returns either the stored text or the text of a stored array, so both forms
     * parse.
     */
    @Override
    public void getClockTimer(boolean async) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        String oldAlarms = sp.getString("alarms", "[]");
        try {
            JSONArray oldAlarmsArray = new JSONArray(oldAlarms);
            if(oldAlarmsArray.length() == 0){
                JSONArray defaultArraysArray = new JSONArray();
                for(int i =0; i<4; i++ ){
                    JSONObject newAlarm = new JSONObject();
                    newAlarm.put("clockId", i)
                            .put("isActive", 0)
                            .put("intervalRepeat", 0)
                            .put("hours", 0)
                            .put("minutes", 0);
                    newAlarm.put("weeksRepeat", new JSONArray("[0,0,0,0,0,0,0,0]"));
                    defaultArraysArray.put(newAlarm);
                    System.out.println("first loop");
                    System.out.println(defaultArraysArray);
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("alarms", defaultArraysArray.toString());
                editor.apply();
                this.response.addObjectToResponse("alarms", defaultArraysArray).sendResponse();
            }else{
                JSONArray newAlarms = new JSONArray();
                for(int i=0; i<oldAlarmsArray.length(); i++){
                    JSONObject oldAlarm = oldAlarmsArray.getJSONObject(i);
                    JSONObject newAlarm = new JSONObject();
                    newAlarm.put("clockId", i)
                            .put("isActive", oldAlarm.get("isActive"))
                            .put("intervalRepeat", oldAlarm.get("intervalRepeat"))
                            .put("hours", oldAlarm.get("hours"))
                            .put("minutes", oldAlarm.get("minutes"));
                    String oldWeekCode = oldAlarm.getString("weeksRepeat");
                    JSONArray newWeeksRepeat = new JSONArray(oldWeekCode);
                    newAlarm.put("weeksRepeat", newWeeksRepeat);
                    newAlarms.put(newAlarm);
                }
                this.response.addObjectToResponse("alarms", newAlarms).sendResponse();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The minutes key must be present; the interval goes to the band with the same fixed arguments
     * as setAllCurrentSettings, but the sedentary flag in preferences is left as it was.
     */
    @Override
    public void setSedentary(HashMap<String, Integer> configObject) {
        WearFitWrapper.sedentaryTime = configObject.get("minutes");
        commandManager.sedentary(1, 8, 0, 22, 0, WearFitWrapper.sedentaryTime);
        this.getSedentary(true);
    }

    @Override
    public void getSedentary(boolean async) {
        this.response.addObjectToResponse("minutes", this.sedentaryTime).sendResponse();
    }

    /**
     * Sends nothing to the band; the reply always reports 0 minutes.
     */
    @Override
    public void setDrinkReminder(HashMap<String, Integer> configObject) {
        getDrinkReminder(true);
    }

    @Override
    public void getDrinkReminder(boolean async) {
        this.response.addObjectToResponse("minutes", 0).sendResponse();
    }

    /**
     * Sends the stored heart history newest first and clears isMeasuring, which is how a realtime
     * measurement ends for isConnected.
     */
    @Override
    public void hearthData(boolean async) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        try {
            JSONArray hearthData = new JSONArray(sp.getString("heartData", "[]"));
            this.response.addObjectToResponse("measures", hearthData).sendResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isMeasuring=false;
    }

    /**
     * Starts realtime measure 9, the same selector onReceive routes to saveHeartRate, and sends 0
     * for it after 60 seconds on the main thread. Each retry from saveHeartRate posts its own
     * stop.
     */
    @Override
    public void startHeart() {
        isMeasuring=true;
            commandManager.singleRealtimeMeasure(9, 1);
        System.out.println("heart rate measure started");
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable stopMeasure = new Runnable() {
            @Override
            public void run() {
                commandManager.singleRealtimeMeasure(9, 0);
            }
        };
        handler.postDelayed(stopMeasure, 60000);
    }

    @Override
    public void bloodPressureData(boolean async) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        try {
            JSONArray bloodPressureData = new JSONArray(sp.getString("pressureData", "[]"));
            this.response.addObjectToResponse("measures", bloodPressureData).sendResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isMeasuring=false;
    }

    /**
     * Same pattern with selector 33, whose realtime replies reach saveBloodPressure.
     */
    @Override
    public void startBloodPressure() {
        isMeasuring=true;
            commandManager.singleRealtimeMeasure(33, 1);
        System.out.println("blood pressure started");
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable stopMeasure = new Runnable() {
            @Override
            public void run() {
                commandManager.singleRealtimeMeasure(33, 0);
            }
        };
        handler.postDelayed(stopMeasure, 60000);
    }

    @Override
    public void oxygenData(boolean async) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        try {
            JSONArray oxygenData = new JSONArray(sp.getString("oxygenData", "[]"));
            this.response.addObjectToResponse("measures", oxygenData).sendResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isMeasuring=false;
    }

    /**
     * Same pattern with selector 17, whose realtime replies reach saveBloodOxygen.
     */
    @Override
    public void startOxygen() {
      isMeasuring=true;
            commandManager.singleRealtimeMeasure(17, 1);
        System.out.println("blood oxygen started");
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable stopMeasure = new Runnable() {
            @Override
            public void run() {
                commandManager.singleRealtimeMeasure(17, 0);
            }
        };
        handler.postDelayed(stopMeasure, 60000);
    }

    /**
     * Always replies with an empty list.
     */
    @Override
    public void temperatureData(boolean async) {
        JSONArray temperature = new JSONArray();
        this.response.addObjectToResponse("measures", temperature).sendResponse();
    }


    /**
     * Nothing is measured; it replies at once with the empty temperature list.
     */
    @Override
    public void startTemperature() {
        temperatureData(true);
    }

    /**
     * Steps come from stepsData as stored by saveSteps; no band request is made.
     */
    @Override
    public void pedometerData(boolean async) {
        this.sendSteps();
    }

    @Override
    public void sleepData(String startDate, String endDate, boolean async) {
        SharedPreferences sp = this.mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);

        try {
            JSONArray sleepData = new JSONArray(sp.getString("sleepData", "[]"));
            // With no stored entries there is no lastValue, and oldValues is empty. startDate and
            // endDate are not used.
            JSONObject lastDay = sleepData.optJSONObject((sleepData.length()-1));
            this.response.addObjectToResponse("lastValue", lastDay);
            this.response.addObjectToResponse("oldValues", sleepData).sendResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    void saveSleep(){
    }

    @Override
    public void shakePhoto() {
    }

    // Code to manage Service lifecycle.
    final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Both bindings share this connection, so the callback can run once per bind, each time
        // storing the service and calling connect. When initialize fails it returns early:
        // isServiceStarted stays false and isConnected keeps answering 257 with a fallback scan.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            System.out.println("on service connected started");

            mBluetoothLeService = ((BluetoothService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                return;
            }
            Log.e(TAG, "onServiceConnected");
            isServiceStarted = true;
            connect();

        }
        // Only logs; mBluetoothLeService and isServiceStarted keep their values.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected");
        }
    };

    // Handles various events fired by the Service.
// ACTION_GATT_CONNECTED: connected to a GATT server.
// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
// ACTION_DATA_AVAILABLE: received data from the device. This can be a result of
//read
// or notification operations.
    final private  BroadcastReceiver  mGattUpdateReceiver = new BroadcastReceiver() {

        // Connection broadcasts only update connectionStatus. Data broadcasts carry the raw
        // packet: the first value must be 171 (0xAB), the value at index 4 selects the command,
        // and for 0x51 and 0x31 the value at index 5 selects the metric. Empty packets are
        // ignored.
        @Override
        public void onReceive (Context context, Intent intent){
            final String action = intent.getAction();
            byte[] bytes = null;
            if ("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "ACTION_GATT_CONNECTED");
                connectionStatus =2;
            } else if ("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i(TAG, "ACTION_GATT_DISCONNECTED");
                connectionStatus = 0;
            } else if ("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("com.wakeup.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                bytes = intent.getByteArrayExtra("com.wakeup.ourtoken.bluetooth.le.EXTRA_DATA");
                Log.d(TAG, "接收的数据：" + DataHandUtils.bytesToHexStr(bytes));
                List<Integer> arrayList = DataHandUtils.bytesToArrayList(bytes);
                int arraySize =arrayList.size();
                if(arraySize ==0){
                    return;
                }

                Object data= null;

                if(arrayList.get(0) == 171 ){
                    
                    switch (arrayList.get(4)) {

                        case 146: // 0x92 band version
                            data =  dataPasrse.parseData(arrayList);
                            bandInfo = (BandInfo) data;
                            Log.i(TAG, ((BandInfo) data).toString());
                            Log.i(TAG, "hasContinuousHeart:"+Config.hasContinuousHeart);
                            saveBandVersion(bandInfo);

                            // Right after the version reply, a sync from two days back is
                            // requested: 2 × 86,400,000 = 172,800,000 ms.
                            commandManager.syncData(System.currentTimeMillis() - 86400000 * 2L);

                            int type = ((BandInfo) data).getBandType();

                            // Band types 11, 13, 14 and 15 turn the continuous heart flag on;
                            // nothing here turns it off.
                            if (type == 11 || type == 13 || type == 14 || type == 15) {
                                Config.hasContinuousHeart = true;
                            }
                            break;

                        case 145: // 0x91 battery
                            data =  dataPasrse.parseData(arrayList);
                            Log.i(TAG, ((Battery) data).getBattery()+"");
                            saveBatteryLevel((Battery) data);
                            break;
                        // Single heart rate, sleep and one-button packets, here and below, are
                        // parsed and logged only; nothing is stored or sent.
                        case 132://0x84 single heart rate
                            data =  dataPasrse.parseData(arrayList);
                            Log.i(TAG, data.toString());
                            break;
                        case 82://0x52 sleep data
                            data =  dataPasrse.parseData(arrayList);
                            Log.i(TAG, data.toString());
                            break;

                        // Synced history: steps go to saveSteps, the other metrics to the
                        // newest-first merge methods.
                        case 81: //0x51 synced data

                            switch (arrayList.get(5)) {

                                case 8://0x08 steps
                                    data =  dataPasrse.parseData(arrayList);
                                    Log.i(TAG, data.toString());
                                    saveSteps((CurrentDataBean) data);
                                    break;
                                case 18://0x12 blood oxygen
                                    data =  dataPasrse.parseData(arrayList);
                                    Log.i(TAG, data.toString());
                                    syncOxygen((BloodOxygenBean) data);
                                    break;
                                case 20://0x14 blood pressure
                                    data =  dataPasrse.parseData(arrayList);
                                    Log.i(TAG, data.toString());
                                    syncBloodPressure((BloodPressureBean) data);
                                    break;
                                case 17://0x11 heart rate
                                    data =  dataPasrse.parseData(arrayList);
                                    Log.i(TAG, data.toString());

                                    Log.i(TAG, "heartRate mills "+ CommonUtils.toStrTime(((HeartRateBean)data).getTimeInMillis()));
                                    syncHeart((HeartRateBean) data);
                                default:
                            }
                            break;
                        // Realtime replies to startHeart, startBloodPressure and startOxygen,
                        // matched by the same selectors 9, 33 and 17.
                        case 49://0x31 real time measurement
                            switch (arrayList.get(5)) {
                                case 9://0x09 heart rate
                                    data =  dataPasrse.parseData(arrayList);
                                    Log.i(TAG, data.toString());
                                    saveHeartRate((HeartRateBean) data);
                                    break;
                                case 33://0x21 blood pressure
                                    data =  dataPasrse.parseData(arrayList);
                                    Log.i(TAG, data.toString());
                                    saveBloodPressure((BloodPressureBean) data);
                                    break;
                                case 17://0x11 blood oxygen
                                    data =  dataPasrse.parseData(arrayList);
                                    Log.i(TAG, data.toString());
                                    saveBloodOxygen((BloodOxygenBean) data);
                                default:
                            }
                            break;
                        case 50://0x32 one button measurement
                            data =  dataPasrse.parseData(arrayList);
                            Log.i(TAG, data.toString());
                            break;
                        // The band asks the phone to ring; findPhone ignores the request while the
                        // sound is already playing.
                        case 125://0x7d find phone
                            System.out.println("findPhone");
                           findPhone();
                            break;
                        default:
                    }


                }
            }
        }
    };

    /**
     * Forwards a notification to the band only when the notification-side command manager exists.
     * The package name picks a type index and the index picks a message code; indices 3, 10, 11
     * and 12 and unknown packages have no code and send nothing. Only tittle is sent as the text,
     * and any exception is swallowed.
     */
    public void sendNotify(String packageName, String tittle, String content, CharSequence title, CharSequence text) {
        if (commandManagerNotify != null) {

            int type = -1;
            try {
                switch (packageName) {
                    case "com.skype.raider":
                        type = 0;
                        break;
                    case "com.whatsapp":
                        type = 1;
                        break;
                    case "jp.naver.line.android":
                        type = 2;
                        break;
                    case "com.tencent.mm":
                        type = 3;
                        break;
                    case "app.mms":
                        type = 4;
                        break;
                    case "com.google.android.apps.messaging":
                        type = 5;
                        break;
                    case "com.android.incallui":
                        type = 6;
                        break;
                    case "com.android.incallui_deldel":
                        type = 7;
                        break;
                    case "com.instagram.android":
                        type = 8;
                        break;
                    case "com.twitter.android":
                        type = 9;
                        break;
                    case "com.tencent.mobileqq":
                        type = 10;
                        break;
                    case "com.facebook.katana":
                        type = 11;
                        break;
                    case "com.kakao.talk":
                        type = 12;
                        break;
                    default:
                }
                // Codes shared with the direct methods: 1 as in callNotification, 3 as in
                // smsNotification, and 10 and 15 as in chatNotification.
                switch (type) {
                    case 0:
                        commandManagerNotify.sendMessage(8, 2, tittle);
                        break;

                    case 1:
                        commandManagerNotify.sendMessage(10, 2, tittle);
                        break;
                    case 2:
                        commandManagerNotify.sendMessage(14, 2, tittle);
                        break;
                    case 4:
                        commandManagerNotify.sendMessage(3, 2, tittle);
                        break;
                    case 5:
                        commandManagerNotify.sendMessage(3, 2, tittle);
                        break;
                    case 6:
                        commandManagerNotify.sendMessage(1, 2, tittle);
                        break;
                    case 7:
                        commandManagerNotify.sendMessage(1, 2, tittle);
                        break;
                    case 8:
                        commandManagerNotify.sendMessage(18, 2, tittle);
                        break;
                    case 9:
                        commandManagerNotify.sendMessage(15, 2, tittle);
                        break;

                    default:
                }
            } catch (Exception e) {
            }
        }

    }
    /**
     * Starts the alarm sound and a vibration of 1 second on, 1 second off, repeating from index 0
     * until cancelled. Five seconds later, if the sound is still playing, it stops and releases
     * the player, creates a new one for the next ring and cancels the vibration.
     */
    void findPhone() {
        System.out.println(mp.isPlaying());
        if(!mp.isPlaying()) {
            mp.start();
            final Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(new long[]{0,1000, 1000}, 0);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    System.out.println("handler");
                    System.out.println(mp.isPlaying());

                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.stop();
                            // A released MediaPlayer cannot be started again, so a fresh one is
                            // created for the next ring.
                            mp.reset();
                            mp.release();
                            mp = MediaPlayer.create(mainActivity, R.raw.alarm_sound);
                            v.cancel();
                        }
                    }
                }
            }, 5000);
        }
    }

    /**
     * Schedules a wake-up broadcast of ACTION_MAIN five seconds from now in elapsed real time; the
     * receiver registered just before vibrates in the same repeating pattern as findPhone and
     * unregisters itself on first delivery.
     */
    public void SetAlarm() {

        BroadcastReceiver broadcast_reciever= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Vibrator v = (Vibrator)mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(new long[]{0,1000, 1000}, 0);
                context.unregisterReceiver(this);

            }
        };
        registerLocalReceiver(mainActivity, broadcast_reciever, new IntentFilter(Intent.ACTION_MAIN));
        // The same request code and intent give the same PendingIntent, so a second call before
        // the first fires replaces the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, 0, new Intent(Intent.ACTION_MAIN), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5000, pendingIntent);

    }
    @Override
    public void connectDevice() {
        // Until the service is bound, onServiceConnected connects.
        if (mBluetoothLeService != null)
            connect();
    }

    /**
     * Sent through the application-side command manager, so it works without notification access;
     * message code 1 is the one sendNotify uses for types 6 and 7.
     */
    @Override
    public void callNotification(HashMap<String, Object> options) {
        commandManager.sendMessage(1, 2, (String) options.get("phone"));
    }

    @Override
    public void chatNotification(HashMap<String, Object> options) {
        // Of LeFun's chat types only WhatsApp (5) and Twitter (4) have a WearFit code, as in sendNotify.
        int type = (Integer) options.get("type");
        if (type == 5 || type == 4)
            commandManager.sendMessage(type == 5 ? 10 : 15, 2, (String) options.get("body"));
    }

    /**
     * Code 3, the same one sendNotify uses for types 4 and 5; the body key supplies the text.
     */
    @Override
    public void smsNotification(HashMap<String, Object> options) {
        commandManager.sendMessage(3, 2, (String) options.get("body"));
    }

    /**
     * Asks the band itself to vibrate; no reply is sent.
     */
    @Override
    public void findBracelet() {
        commandManager.vibrate();
    }

    @Override
    public void unregister() {

    }
}
