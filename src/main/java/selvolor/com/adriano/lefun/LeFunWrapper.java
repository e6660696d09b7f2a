/*
 * Wraps the bracelet SDK (L4M, L4Command, Dev and the Health_ classes) behind ISDKWrapper, so the
 * app can scan, connect, read health history, change bracelet settings and forward phone
 * notifications. Every result goes out as keys added to the shared ResponseBuilder from
 * setResponseChannel. A call with addToResponse false only adds keys, and true also sends them.
 * Connecting runs startScan, then mLeBTModScanCB fills mLVdapter, then onStoppedScan either lists
 * the devices or calls connect when mac is set. A successful connect saves mac and name in the
 * "adriano_wearable" preferences, which isConnected later reads to reconnect. mainActivity,
 * response and, for history reads, dataForMethods must be set before the other methods run.
 */
package selvolor.com.adriano.lefun;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import androidx.core.content.ContextCompat;

import com.tjdL4.tjdmain.Dev;
import com.tjdL4.tjdmain.L4M;
import com.tjdL4.tjdmain.contr.AlarmClock;
import com.tjdL4.tjdmain.contr.BracltBatLevel;
import com.tjdL4.tjdmain.contr.BractletDrinkSet;
import com.tjdL4.tjdmain.contr.BractletFuncSet;
import com.tjdL4.tjdmain.contr.BractletSedentarySet;
import com.tjdL4.tjdmain.contr.BractletUISet;
import com.tjdL4.tjdmain.contr.Health_BldoxyGen;
import com.tjdL4.tjdmain.contr.Health_HeartBldPrs;
import com.tjdL4.tjdmain.contr.Health_Sleep;
import com.tjdL4.tjdmain.contr.Health_TodayPedo;
import com.tjdL4.tjdmain.contr.L4Command;
import com.tjdL4.tjdmain.contr.TimeUnitSet;

import selvolor.com.adriano.ISDKWrapper;
import selvolor.com.adriano.MainActivity;
import selvolor.com.adriano.ResponseBuilder;
import selvolor.com.adriano.SDKWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are shared by every instance in the process: the two measurement counters, the
 * registration flag and both receivers. mac, name, position, response, dataForMethods and the
 * scanned device list belong to one instance.
 */
public class LeFunWrapper extends SDKWrapper implements ISDKWrapper {
    private static final String TAG                              = "LeFunWrapper";
    /**
     * setUnit stores this at every connect. setBodyParameters compares the stored unit with it by
     * exact equals, and any other value selects the IN and LB suffixes.
     */
    private static final String CMKG                             = "CM KG";
    /**
     * Counts the self-restarts of startHeart and startBloodPressure. It is shared by both and
     * reset to 0 only in a successful connect, so once it reaches maxMeasureRepeat neither method
     * restarts itself until the next connection.
     */
    private static int          measureCounter                   = 0;
    /**
     * Holds the find-phone receiver registered on the application context for the whole process.
     */
    private static BroadcastReceiver receiver;
    /**
     * Counts the OnErr retries of the heart and blood pressure listeners. It is shared by both and
     * reset only on a successful connect.
     */
    private static int          measureErrorCounter              = 0;
    /**
     * Limit for both counters. Starting from 0, a counter allows 4 increments, so the fifth error
     * or restart is the one that stops.
     */
    private static int          maxMeasureRepeat                 = 4;

    /**
     * Seconds slept at the start of each measurement OnData callback. 0 makes TimeUnit sleep
     * return at once.
     */
    private static int          methodDelay =   0;
    /**
     * Seconds slept after sync in the connect callback before the connected reply is sent. Any
     * value of 0 or below skips the sleep.
     */
    private static int          connectionDelay =   0;

    /**
     * Default sleep window bounds. retrieveAllData passes them, and sleepData falls back to them
     * when it gets null.
     */
    public static final String startTime = "22:00:00";
    public static final String endTime = "10:00:00";

    /**
     * Number of days read. sleepData reads offsets 1 to 7 before dataForMethods and pedometerData
     * reads offsets 0 to 6. With int millisecond arithmetic the offset stays in range up to 24
     * days (24 × 86400000 = 2073600000).
     */
    public static int historyDays = 7;

    /**
     * Scan callbacks counted across scans. It is reset only when it reaches 20, not when a new
     * scan starts.
     */
    int deviceConnect          = 0;
    /**
     * The status receiver actually registered with L4M. unregister compares against it so that
     * receiver is left in place.
     */
    private static L4M.BTStReceiver btReceiver;

    /**
     * Leaves mainActivity and response unset. They are public or set through setters and must be
     * filled before any method that uses them.
     */
    public LeFunWrapper() { }

    /**
     * L4M.InitData runs on every construction, even when registration below is skipped.
     */
    public LeFunWrapper(MainActivity main) {
        this.mainActivity = main;
        L4M.InitData(this.mainActivity.getApplication());
        try {
            // serviceRegistered is static, so only the first wrapper created in the process
            // registers its dataReceiver, and btReceiver keeps that instance's receiver; its
            // find-phone receiver stays registered for the process in receiver. Any
            // exception in this block is only logged.
            if(!serviceRegistered) {
                serviceRegistered = true;
                L4M.registerBTStReceiver(this.mainActivity, dataReceiver);
                btReceiver = dataReceiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction("tjdsmart.ToUi");
                // The receiver is kept in the static field before registration, so the instance
                // whose broadcastReceiver is registered stays reachable.
                receiver = broadcastReceiver;
                ContextCompat.registerReceiver(this.mainActivity.getApplication(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }catch(Exception e){
            Log.i(TAG,"BORATcast alredy registered");
        }
    }

    /**
     * Set to true before registration starts, so a failure during registration still blocks later
     * instances from trying again.
     */
    static boolean serviceRegistered = false;

    @Override
    public void unregister(){
        try{
            // The receiver kept in btReceiver stays registered for the process.
            if(mainActivity != null && dataReceiver != null && dataReceiver != btReceiver) L4M.unregisterBTStReceiver(this.mainActivity, dataReceiver);
        }catch(Exception e){
            Log.i(TAG, "BORATcast alredy unregistered");
        }
    }

    @Override
    public ISDKWrapper setMacAddress(String mac){
        if(mac == null || mac.isEmpty()){
            mac = L4M.GetConnectedMAC();
        }
        this.mac = mac;
        return this;
    }

    @Override
    public ISDKWrapper setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public ISDKWrapper setResponseChannel(ResponseBuilder rb) {
        response = rb;
        return this;
    }

    @Override
    public ISDKWrapper setDateForData(String date) {
        dataForMethods = date;
        return this;
    }

    /**
     * Static, so it sleeps whichever thread delivers the measurement callback. An interrupt ends
     * the wait early and is only printed.
     */
    private static void _methodDelay(){
        try {
            TimeUnit.SECONDS.sleep(methodDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs result and progress listeners whose bodies do nothing.
     */
    public void test_InMainActivity() {
        L4M.SetResultListener(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {
            }
        });

        L4M.SetResultToDBListener(new L4M.BTResultToDBListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {
            }

            @Override
            public void On_ProgressResult(String s, int i, int i1, String s1, Object o) {
            }
        });
    }

    /**
     * Asks the bracelet for heart rate and blood pressure data right after connecting. hearthData
     * and bloodPressureData issue the same commands before reading stored records.
     */
    private void sync(){
        L4Command.GetHeart1();
        L4Command.GetBloodPrs();
    }

    @Override
    public void startScan() {
        // Flag 2 is the state isConnected reports as 1 (connected), so a connected bracelet is not
        // scanned for. Any other flag value starts a scan.
        if (L4M.Get_Connect_flag() != 2)
            ScanLeDevice(true);
    }

    @Override
    public void connectDevice() {
        startScan();
    }

    @Override
    public void disconnectDevice() {
        // Clearing the preference file removes the saved mac, so isConnected reports state 0
        // instead of reconnecting. The same file also holds the stored oxygen history and alarm
        // weekdays, which are cleared with it.
        mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).edit().clear().apply();
        // The reply uses the MAC and name the SDK still holds, read before the manual close below.
        response
            .addObjectToResponse("connectionState", 0)
            .addObjectToResponse("mac", L4M.GetConnectedMAC())
            .addObjectToResponse("name", L4M.GetConnecteddName())
            .sendResponse();
        // Errors from the close are ignored, because the disconnected reply has already gone out.
        try {
            Dev.RemoteDev_CloseManual();
        }catch(Exception e){
        }
    }

    /**
     * scan true sets filter slot 0 to lefunFilter and slot 1 to "TJDR", then starts a scan with
     * mLeBTModScanCB and 10000. scan false only stops the scan, as connect does after a successful
     * attempt.
     */
    private void ScanLeDevice(boolean scan) {
        if (scan) {
            Dev.SetScanFilterLi(0,lefunFilter);
            Dev.SetScanFilter(1,"TJDR");
            Dev.StartScan(this.mainActivity, mLeBTModScanCB, 10000);
        } else {
            Dev.StopScan();
        }
    }

    @Override
    public void isConnected(boolean alreadyValidConnection) {
        if (L4M.Get_Connect_flag() == 1) {
            response
                .addObjectToResponse("connectionState", -1)
                .addObjectToResponse("mac", L4M.GetConnectedMAC())
                .addObjectToResponse("name", L4M.GetConnecteddName())
                .sendResponse();
        } else if (L4M.Get_Connect_flag() == 2) {
            response
                .addObjectToResponse("connectionState", 1)
                .addObjectToResponse("mac", L4M.GetConnectedMAC())
                .addObjectToResponse("name", L4M.GetConnecteddName())
                .sendResponse();
        } else {
            // A saved mac exists only after a successful connect, and until disconnectDevice
            // clears the file.
            SharedPreferences deviceData = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
            String mac = deviceData.getString("mac", "");
            if (mac.equals("")) {
                // With nothing saved, the reply carries this instance's mac and name, which may be
                // null if never set.
                response
                    .addObjectToResponse("connectionState", 0)
                    .addObjectToResponse("mac", this.mac)
                    .addObjectToResponse("name", this.name)
                    .sendResponse();
            } else {
                // No reply is sent on this path. The scan ends in onStoppedScan, which sees mac
                // set and calls connect, and connect answers with state 1 or 0.
                this.setMacAddress(mac);
                this.connectDevice();
            }
        }
    }

    /**
     * Linear search of the scanned devices for an address equal to mac, with exact, case-sensitive
     * String.equals. The first match wins, and an empty list or no match leaves -1. Example:
     * devices with addresses A, B, C and mac B gives position 1.
     */
    private void setPosition(){
            this.position = -1;

            int i = -1;
            for(BluetoothDevice device :mLVdapter.mLeDevices){
                i++;
                    if(device.getAddress().equals(mac)){
                        position = i;
                        break;
                    }
            }
    }

    @Override
    public void connect() {
        this.setPosition();
        // A mac not seen in the last scan is answered at once with state 0, without a connect
        // attempt.
        if(this.position > -1) {
            Dev.Try_Connect(mLVdapter.getDevice(position), new Dev.ConnectReslutCB() {
                @Override
                public void OnConnectReslut(boolean b, BluetoothDevice bluetoothDevice) {
                    // On success the scan is stopped and the connection is cached with the same
                    // list entry that was tried.
                    if(b){
                        ScanLeDevice(false);
                        Dev.RemoteDev_CloseManual();
                        Dev.Cache_Connect(mLVdapter.getDevice(position));
                    } else {
                        // A failed attempt reports state 0 and saves nothing.
                        response.addObjectToResponse("connectionState", 0).sendResponse();
                        return;
                    }
                    // The connected device is saved. isConnected later finds this mac and starts
                    // a scan and connect with it.
                    SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("mac",bluetoothDevice.getAddress());
                    edit.putString("name",bluetoothDevice.getName());
                    edit.apply();

                    // Registers the camera listener, so remote capture requests from the bracelet
                    // get answered.
                    shakePhoto();

                    // Units are forced to CM KG on every connect. Stored imperial values are then
                    // replaced by fixed defaults instead of being converted, for example "68IN"
                    // becomes "170CM".
                    setUnit(LeFunWrapper.CMKG);

                    if(L4M.GetUser_Height().contains("IN"))
                        L4M.SaveUser_Height("170CM");
                    if(L4M.GetUser_Weight().contains("LB"))
                        L4M.SaveUser_Weight("60KG");

                    // Both retry counters start from 0 on every connection, so measurement
                    // restarts and error retries are available again.
                    measureErrorCounter = 0;
                    measureCounter = 0;
                    sync();
                    if (connectionDelay > 0) try {
                        TimeUnit.SECONDS.sleep(connectionDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The reply takes name and mac from the connected device passed to the
                    // callback, not from this.mac.
                    response
                        .addObjectToResponse("connectionState", 1)
                        .addObjectToResponse("name", bluetoothDevice.getName())
                        .addObjectToResponse("mac", bluetoothDevice.getAddress())
                        .sendResponse();
                }
                @Override
                public void OnNewDev(String s, String s1) {}
            });
        } else {
            response.addObjectToResponse("connectionState", 0).sendResponse();
        }
    }

    /**
     * The getters that need no device round-trip fill their keys at once. The callback-based
     * getters (battery, settings, alarms, sedentary, drink) add their keys as the device answers
     * them in turn, so the single reply goes out with the drink answer, asked for last.
     */
    @Override
    public void retrieveAllData() {
        //INFOS
        getBatteryLevel(false);
        // getVersion and getParameters add their keys at once. getAllCurrentData adds its keys
        // only when its answer arrives, and any getter that times out, apart from battery and
        // drink, adds no keys.
        getVersion(false);
        //LIST
        getParameters(false);
        getAllCurrentData(false);
        getAllCurrentSettings(false);
        getClockTimer(false);
        getSedentary(false);

        // These read stored records or preferences without waiting. They add keys heartData,
        // bloodPressureData, oxygenData, temperatureData, pedometerData and spleepData, spelled as
        // written.
        hearthData(false);
        bloodPressureData(false);
        oxygenData(false);
        temperatureData(false);
        pedometerData(false);
        sleepData(startTime, endTime, false);

        // Runs last with true, so this call sends the accumulated response. A timeout still sends
        // it, with drink defaults of 60 minutes.
        getDrinkReminder(true);
    }

    @Override
    public void hearthData(boolean addToResponse) {
        JSONArray heartData = new JSONArray();
        ArrayList<String> visited = new ArrayList<String>();
        String mac = L4M.GetConnectedMAC();
        // The command is issued and the stored records are read right after it, in the same call.
        L4Command.GetHeart1();
        // With no connected MAC, or with no record list, the result is an empty array.
        if(mac != null) {
            List<Health_HeartBldPrs.HrtDiz> hrtDiz = Health_HeartBldPrs.GetHeart_Data(mac, dataForMethods).mHrtDiz;
            if(hrtDiz != null) {
                for(int k = 0; k < hrtDiz.size(); k++) {
                    Health_HeartBldPrs.HrtDiz h = hrtDiz.get(k);
                    try {
                        // The dedup key is the time with its last two characters dropped. Two
                        // records whose times differ only there share a key, and only the first
                        // one kept is reported.
                        String valueTimeStamp = h.mMsrTime.substring(0,h.mMsrTime.length()-2);
                        if(visited.contains(valueTimeStamp))
                            continue;
                        // Rates of 0 or below are skipped without marking their key, so a later
                        // positive record with the same key can still be kept.
                        if (Integer.parseInt(h.mHrtRate) <= 0)
                            continue;
                        JSONObject o = new JSONObject();
                        o.put("date",h.mMsrTime);
                        o.put("measure",Integer.parseInt(h.mHrtRate));
                        heartData.put(o);
                        visited.add(valueTimeStamp);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Sent under "measures" when answering a measurement, or added under "heartData" for
        // retrieveAllData.
        if (addToResponse) response.addObjectToResponse("measures", heartData).sendResponse();
        else response.addObjectToResponse("heartData", heartData);
    }

    @Override
    public void startHeart() {
        Health_HeartBldPrs.Get_HeartrateMeasureResult(new Health_HeartBldPrs.HeartResultListener() {

            @Override
            public void OnErr(String s, String s1) {
                switch (s) {
                    case "Start":
                        switch (s1){
                            case "NotSuppport":
                                //Bluetooth connection is not supported
                                break;
                        }
                        break;
                    case "Connect":
                        switch (s1){
                            case "WrongConnection":
                                //Wrong connection, please open the Bluetooth connection page
                                break;
                            case "ConnectLater":
                                //Turning on connection
                                break;
                            case "AreSynchronized":
                                //Synchronizing at all times
                                break;
                        }
                        break;
                }
                // Each error triggers a full restart while measureErrorCounter is below 4. This
                // counter is shared with blood pressure: from 0 there are four retries, and the
                // fifth error sends an empty "measures" list.
                if(measureErrorCounter < maxMeasureRepeat){
                    measureErrorCounter++;
                    startHeart();
                } else {
                    response.addObjectToResponse("measures", new JSONArray()).sendResponse();
                }
            }

            @Override
            public void OnOpen(String s) {
                switch (s) {
                    case "OpenStart":
                        break;
                    // The measurement is force-closed as soon as the SDK reports it open.
                    case "OpenOK":
                        Health_HeartBldPrs.ForceClose_HeartrateMeasure();
                        break;
                }
            }

            @Override
            public void OnClose(String s) {
                switch (s) {
                    case "End":
                        break;
                    case "Close":
                        break;
                }
            }

            @Override
            public void OnData(String s, String s1) {
                // Waits methodDelay seconds before handling the result. On ResultData the value in
                // s1 is not used, and the reply re-reads stored history through hearthData(true).
                _methodDelay();
                switch (s) {
                    case "Fail":
                        response.addObjectToResponse("measures", new JSONArray()).sendResponse();
                        break;
                    case "ResultData":
                        hearthData(true);
                        break;
                    case "Stop":
                        break;
                }
            }
        });

        if(measureCounter < maxMeasureRepeat) {
            Health_HeartBldPrs.ForceClose_HeartrateMeasure();
            measureCounter++;
            startHeart();
        }
    }

    @Override
    public void oxygenData(boolean addToResponse) {
        JSONArray oxygenArray = new JSONArray();
        SharedPreferences deviceData = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        try {
            oxygenArray = new JSONArray(deviceData.getString("oxygen_data_lefun","[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sending uses addReverseObjectToResponse under "measures", while retrieveAllData gets the
        // stored order under "oxygenData".
        if (addToResponse) response.addReverseObjectToResponse("measures", oxygenArray).sendResponse();
        else response.addObjectToResponse("oxygenData", oxygenArray);
    }

    @Override
    public void startOxygen() {
        Health_BldoxyGen.Get_BldOxyGenMeasureResult(new Health_BldoxyGen.BldOxyGenListener() {
            @Override
            public void OnErr(String s, String s1) {
                switch (s){
                    case "Start":
                        switch (s1){
                            case "NotSuppport":
                                //Bluetooth connection is not supported
                                break;
                        }
                        break;
                    case "Connect":
                        switch (s1){
                            case "WrongConnection":
                                //Wrong connection, please open the Bluetooth connection page
                                break;
                            case "ConnectLater":
                                //Turning on connection
                                break;
                            case "AreSynchronized":
                                //Synchronizing at all times
                                break;
                        }
                        break;
                }
                response.addObjectToResponse("measures", new JSONArray()).sendResponse();
            }

            @Override
            public void OnOpen(String s) {
                switch (s){
                    case "OpenStart":
                        break;
                    case "OpenOK":
                        Health_BldoxyGen.ForceClose_BldOxyGenMeasure();
                        break;
                }
            }

            @Override
            public void OnClose(String s) {
                switch (s){
                    case "End":
                        break;
                    case "Close":
                        break;
                }
            }

            @Override
            public void OnData(String s, String s1) {
                _methodDelay();
                // Reads and writes the same preference file that disconnectDevice clears, so the
                // oxygen history is lost on disconnect.
                SharedPreferences deviceData = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = deviceData.edit();
                switch (s){
                    case "Fail":
                        response.addObjectToResponse("measures", new JSONArray()).sendResponse();
                        break;
                    // Appends the reading with the current local time and saves the whole list,
                    // then answers with it. Example: stored "[]" and s1 "97" become
                    // [{"date":"<now>","measure":97}] in "yyyy-MM-dd HH:mm:ss" format.
                    case "ResultData":
                        try {
                            JSONArray oxygenArray = new JSONArray(deviceData.getString("oxygen_data_lefun","[]"));
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            JSONObject o = new JSONObject();
                            o.put("date",(format.format(new Date())));
                            o.put("measure",Integer.parseInt(s1));
                            oxygenArray.put(o);
                            editor.putString("oxygen_data_lefun",oxygenArray.toString());
                            editor.apply();
                            oxygenData(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "Stop":
                        break;
                }
            }
        });
    }

    @Override
    public void temperatureData(boolean addToResponse) {
        JSONArray temperatureArray = new JSONArray();
        if (addToResponse) response.addObjectToResponse("measures", temperatureArray).sendResponse();
        else response.addObjectToResponse("temperatureData", temperatureArray);
    }

    @Override
    public void startTemperature() {
        // no temperature measurement; reports an empty list
        temperatureData(true);
    }

    @Override
    public void bloodPressureData(boolean addToResponse) {
        JSONArray bloodPressureArray = new JSONArray();
        ArrayList<String> visited = new ArrayList<String>();
        L4Command.GetBloodPrs();
        String mac = L4M.GetConnectedMAC();
        if(mac != null) {
            List<Health_HeartBldPrs.BldPrsDiz> bldPrsDiz = Health_HeartBldPrs.GetBloodPrs_Data(mac, dataForMethods).mBldPrsDiz;
            if(bldPrsDiz != null) {
                for(int k = 0; k < bldPrsDiz.size(); k++) {
                    try{
                        Health_HeartBldPrs.BldPrsDiz h = bldPrsDiz.get(k);
                        String valueTimeStamp = h.mMsrTime.substring(0,h.mMsrTime.length()-2);
                        if(visited.contains(valueTimeStamp))
                            continue;
                        if(Integer.parseInt(h.mLPress) > 0 && Integer.parseInt(h.mHPress) > 0) {
                            JSONObject o = new JSONObject();
                            o.put("date",h.mMsrTime);
                            o.put("measureMin",Integer.parseInt(h.mLPress));
                            o.put("measureMax",Integer.parseInt(h.mHPress));
                            bloodPressureArray.put(o);
                            visited.add(valueTimeStamp);
                        }
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
        if (addToResponse) response.addObjectToResponse("measures", bloodPressureArray).sendResponse();
        else response.addObjectToResponse("bloodPressureData", bloodPressureArray);
    }

    @Override
    public void startBloodPressure() {
        Health_HeartBldPrs.Get_BldPrsMeasureResult(new Health_HeartBldPrs.BldPrsResultListener() {
            @Override
            public void OnErr(String s, String s1) {
                switch (s) {
                    case "Start":
                        switch (s1){
                            case "NotSuppport":
                                //Bluetooth connection is not supported
                                break;
                        }
                        break;
                    case "Connect":
                        switch (s1){
                            case "WrongConnection":
                                //Wrong connection, please open the Bluetooth connection page
                                break;
                            case "ConnectLater":
                                //Turning on connection
                                break;
                            case "AreSynchronized":
                                //Synchronizing at all times
                                break;
                        }
                        break;
                }
                // Uses the same shared measureErrorCounter as the heart listener, so heart and
                // blood pressure errors together allow four retries.
                if(measureErrorCounter < maxMeasureRepeat){
                    measureErrorCounter++;
                    startBloodPressure();
                } else {
                    response.addObjectToResponse("measures", new JSONArray()).sendResponse();
                }
            }

            @Override
            public void OnOpen(String s) {
                switch (s) {
                    case "OpenStart":
                        break;
                    case "OpenOK":
                        Health_HeartBldPrs.ForceClose_BldPrsMeasure();
                        break;
                }
            }

            @Override
            public void OnClose(String s) {
                switch (s) {
                    case "End":
                        break;
                    case "Close":
                        break;
                }
            }

            @Override
            public void OnData(String s, String s1) {
                _methodDelay();
                switch (s) {
                    case "Fail":
                        response.addObjectToResponse("measures", new JSONArray()).sendResponse();
                        break;
                    case "ResultData":
                        // The reading in s1 is not used; the reply re-reads the stored records.
                        bloodPressureData(true);
                        break;
                    case "Stop":
                        break;
                }
            }
        });
        if(measureCounter < maxMeasureRepeat) {
            Health_HeartBldPrs.ForceClose_BldPrsMeasure();
            measureCounter++;
            startBloodPressure();
        }
    }

    @Override
    public void getBatteryLevel(boolean addToResponse) {
        L4Command.BatLevel(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {
                // On a timeout batteryLevel is set to 0.
                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    response.addObjectToResponse("batteryLevel",0);
                    if(addToResponse) response.sendResponse();
                }
                if (s.equals("GetBatLevel") && s1.equals("Data")) {
                    // The result object is cast to BatLevel only for the GetBatLevel and Data
                    // pair.
                    int batLevel = ((BracltBatLevel.BatLevel) o).batlevel;
                    response.addObjectToResponse("batteryLevel",batLevel);
                    if(addToResponse) response.sendResponse();
                }
            }
        });
    }

    @Override
    public void getVersion(boolean addToResponse) {
        String hardwareVersion = Dev.get_HWVerCode();
        String softwareVersion = Dev.get_SWVerCode();
        response.addObjectToResponse("hwVersion",hardwareVersion).addObjectToResponse("swVersion",softwareVersion);
        if(addToResponse) response.sendResponse();
    }

    @Override
    public void getParameters(boolean addToResponse) {
        // These defaults are reported when reads fail. The reads run in order height, weight,
        // unit, time, gender, age, and the first parse failure stops the rest. Example: a stored
        // gender of "x" reports gender 0 and age 0 while height, weight, unit and time keep their
        // read values.
        String height = "";
        String weight = "";
        String unit = "";
        int gender = 0;
        int age = 0;
        int time = 0;
        try {
            height = L4M.GetUser_Height();
            weight = L4M.GetUser_Weight();
            unit = L4M.GetUser_Unit();
            // time is the Sett2 that setTime saved last, or a fresh TimeUnitSetData's before that.
            TimeUnitSet.TimeUnitSetData data = new TimeUnitSet.TimeUnitSetData();
            time = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).getInt("time_pref", data.Sett2);
            gender = Integer.parseInt(L4M.GetUser_Gender());
            // The birthday string is parsed as an integer age, matching setAge, which stores the
            // age in the birthday field.
            age = Integer.parseInt(L4M.GetUser_Birthday());
        } catch (IllegalStateException e) {
        } catch (NumberFormatException e) {
        }
        response
            .addObjectToResponse("height", height)
            .addObjectToResponse("weight", weight)
            .addObjectToResponse("gender", gender)
            .addObjectToResponse("age", age)
            .addObjectToResponse("unit", unit)
            .addObjectToResponse("time", time);
        if(addToResponse) response.sendResponse();
    }

    @Override
    public void setParameters(HashMap<String, String> parameters) {
        // The unit is saved before setBodyParameters reads it, so height and weight get the new
        // suffixes.
        setUnit(parameters.get("unit"));
        // Sett1 is fixed at 0 and Sett3 at 255, and only Sett2 comes from the caller.
        setTime(0,Integer.parseInt(parameters.get("time")),255);
        setBodyParameters(parameters.get("height"),parameters.get("weight"));
        setAge(parameters.get("age"));
        setGender(parameters.get("gender"));
        getParameters(true);
    }

    private void setUnit(String unit) {
        L4M.SaveUser_Unit(unit);
    }

    private void setTime(int sett1, int sett2, int sett3) {
        TimeUnitSet.TimeUnitSetData data = new TimeUnitSet.TimeUnitSetData();
        data.Sett1 = sett1;
        data.Sett2 = sett2;
        data.Sett3 = sett3;
        // Sett2 is kept locally because getParameters reads "time_pref" instead of asking the
        // bracelet.
        mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).edit().putInt("time_pref", sett2).apply();
        L4Command.Brlt_LANGSet(data);
    }

    private void setBodyParameters(String h,String w) {

        String heightUnit = "CM";
        String weightUnit = "KG";

        if (!L4M.GetUser_Unit().equals(LeFunWrapper.CMKG)) {
            heightUnit = "IN";
            weightUnit = "LB";
        }

        L4M.SaveUser_Height(new StringBuilder(h).append(heightUnit).toString());
        L4M.SaveUser_Weight(new StringBuilder(w).append(weightUnit).toString());
    }

    private void setAge(String age) {
        L4M.SaveUser_Birthday(age);
    }

    private void setGender(String sex) {
        L4M.SaveUser_Gender(sex);
    }

    @Override
    public void getAllCurrentData(boolean addToResponse) {
        L4Command.BractletGetUI(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {
                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    return;
                }
                mainActivity.runOnUiThread(()->{
                    if (s.equals("SetUI") && s1.equals("OK")) {
                        L4Command.BractletGetUI(null);
                    }

                    if (s.equals("GetUI") && s1.equals("Data")) {
                        BractletUISet.UISetData data = (BractletUISet.UISetData) o;

                        // Bracelet flags are sent as 1 or 0. The last six keys are constants, with
                        // temperature and oxygen always 0 and the rest always 1.
                        response
                            .addObjectToResponse("steps",(data.mSW_step   ? 1 : 0))
                            .addObjectToResponse("distance",(data.mSW_dis   ? 1 : 0))
                            .addObjectToResponse("calories",(data.mSW_kal   ? 1 : 0))
                            .addObjectToResponse("heart",(data.mSW_hear   ? 1 : 0))
                            .addObjectToResponse("pressure",(data.mSW_pree   ? 1 : 0))
                            .addObjectToResponse("findPhone",(data.mSW_find   ? 1 : 0))
                            .addObjectToResponse("macAddress",(data.mSW_mac   ? 1 : 0))
                            .addObjectToResponse("temperature",0)
                            .addObjectToResponse("oxygen",0)
                            .addObjectToResponse("drinkReminder",1)
                            .addObjectToResponse("sedentary",1)
                            .addObjectToResponse("raise",1)
                            .addObjectToResponse("antiLost",1);

                        if(addToResponse) response.sendResponse();
                    }
                });
            }
        });
    }

    @Override
    public void setAllCurrentSettings(HashMap<String, Boolean> parameters) {
        BractletFuncSet.FuncSetData data = new BractletFuncSet.FuncSetData();
        data.mSW_manage = parameters.get("raiseHand");
        data.mSW_sed = parameters.get("sedentary");
        data.mSW_drink = parameters.get("drink");
        data.mSW_camera = parameters.get("camera");
        data.mSW_antilost = parameters.get("antiLost");
        L4Command.Brlt_FuncSet(data);
        getAllCurrentSettings(true);
    }

    @Override
    public void setSedentary(HashMap<String, Integer> parameters) {
        BractletSedentarySet.SedentarySetData data = new BractletSedentarySet.SedentarySetData();
        data.allminutes = parameters.get("minutes");
        L4Command.SedentarySet(data);
        getSedentary(true);
    }

    @Override
    public void getSedentary(boolean addToResponse) {
        L4Command.SedentaryGet(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {
                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    return;
                }
                mainActivity.runOnUiThread(()->{
                    if (s.equals("SetSedentary") && s1.equals("OK")) {
                        L4Command.SedentaryGet(null);
                    }

                    if (s.equals("GetSedentary") && s1.equals("Data")) {
                        BractletSedentarySet.SedentarySetData data = (BractletSedentarySet.SedentarySetData) o;
                        response
                            .addObjectToResponse("minutes",data.allminutes);

                        if(addToResponse) response.sendResponse();
                    }
                });
            }
        });
    }

    @Override
    public void setDrinkReminder(HashMap<String, Integer> parameters) {
        BractletDrinkSet.DrinkSetData data = new BractletDrinkSet.DrinkSetData();
        data.allminutes = parameters.get("minutes");
        L4Command.DrinkSet(data);
        getDrinkReminder(true);
    }

    @Override
    public void getDrinkReminder(boolean getDrinkReminder) {
        L4Command.DrinkGet(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {
                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    mainActivity.runOnUiThread(()->{
                    response
                        .addObjectToResponse("minutes",60)
                        .addObjectToResponse("configuration",0);
                        if(getDrinkReminder) response.sendResponse();
                    System.out.println("---<>---"+response.getResponseString());
                    });
                    return;
                }
                mainActivity.runOnUiThread(()->{
                    if (s.equals("SetDrink") && s1.equals("OK")) {
                        L4Command.DrinkGet(null);
                    }

                    if (s.equals("GetDrink") && s1.equals("Data")) {
                        BractletDrinkSet.DrinkSetData data = (BractletDrinkSet.DrinkSetData) o;
                        response
                            .addObjectToResponse("minutes",data.allminutes);

                        if(getDrinkReminder) response.sendResponse();
                    }
                });
            }
        });
    }

    @Override
    public void getAllCurrentSettings(boolean getAllCurrentSettings) {
        L4Command.Brlt_FuncGet(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {
                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    return;
                }
                mainActivity.runOnUiThread(()->{
                if (s.equals("SetFunc") && s1.equals("OK")) {
                    L4Command.Brlt_FuncGet(null);
                } else {
                    if (s.equals("GetFunc") && s1.equals("Data")) {
                        BractletFuncSet.FuncSetData data = (BractletFuncSet.FuncSetData) o;
                        response
                            .addObjectToResponse("raiseHand",(data.mSW_manage   ? 1 : 0))
                            .addObjectToResponse("sedentary",(data.mSW_sed   ? 1 : 0))
                            .addObjectToResponse("drink",(data.mSW_drink   ? 1 : 0))
                            .addObjectToResponse("camera",(data.mSW_camera   ? 1 : 0))
                            .addObjectToResponse("antiLost",(data.mSW_antilost   ? 1 : 0));
                        if(getAllCurrentSettings) response.sendResponse();
                    }
                }
                });
            }
        });
    }

    @Override
    public void setClockTimer(HashMap<String, Integer> parameters, byte[] weeksRepeat) {
        AlarmClock.AlarmClockData data = new AlarmClock.AlarmClockData();
        data.clockId_int    = parameters.get("clockId");
        data.clock_switch   = parameters.get("isActive");
        data.interval       = parameters.get("intervalRepeat");
        data.weeks          = weeksRepeat;
        data.hours          = parameters.get("hours");
        data.minutes        = parameters.get("minutes");

        SharedPreferences deviceData = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = deviceData.edit();
        JSONArray weeks = new JSONArray();
        for(byte week : weeksRepeat) weeks.put((long) week);
        // The weekday bytes are kept locally under mac, then "clock_weeks_", then the clock id,
        // because getClockTimer reads them from here. Example: mac M, id 2 and bytes {1,0,1} store
        // "[1,0,1]" under "Mclock_weeks_2".
        editor.putString(new StringBuilder(mac).append("clock_weeks_").append(data.clockId_int).toString(),weeks.toString());
        editor.apply();


        L4Command.AlarmClockSet(data);
        getClockTimer(true);
    }

    @Override
    public void getClockTimer(boolean addToResponse) {
        // Captured by the listener and filled across its callbacks. The bracelet answers once per
        // alarm, and each answer for ids 0 to 4 appends one entry.
        JSONArray clock = new JSONArray();
        L4Command.AlarmClockGet(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s, String s1, Object o) {

                SharedPreferences deviceData = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);

                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    return;
                }
                mainActivity.runOnUiThread(()->{
                    if (s.equals("SetAlarmClock") && s1.equals("OK")) {
                        L4Command.AlarmClockGet(null);
                    } else {
                        if (s.equals("GetAlarmClock") && s1.equals("Data")) {
                            AlarmClock.AlarmClockData data = (AlarmClock.AlarmClockData) o;
                            // Ids outside 0 to 4 are dropped, and a repeated id is appended again.
                            if(data.clockId_int  >= 0 && data.clockId_int <= 4) {
                                JSONObject j = new JSONObject();
                                try {
                                    j.put("clockId", data.clockId_int);
                                    j.put("isActive", data.clock_switch);
                                    j.put("intervalRepeat", data.interval);
                                    j.put("hours", data.hours);
                                    j.put("minutes", data.minutes);
                                    // When weekdays were never saved for that alarm, or were
                                    // cleared by disconnectDevice, the default is eight zeros.
                                    String weeks = deviceData.getString(new StringBuilder(mac).append("clock_weeks_").append(data.clockId_int).toString(),"[0,0,0,0,0,0,0,0]");
                                    j.put("weeksRepeat", new JSONArray(weeks));
                                    clock.put(j);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The list is added and sent only when the answer for id 4 arrives. If
                            // that answer never comes, nothing is added or sent.
                            if (data.clockId_int == 4) {
                                response
                                        .addObjectToResponse("alarms", clock);
                                Log.e("LeFunWrapper",clock.toString());
                                if (addToResponse) {
                                    response.sendResponse();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void sendNotify(String packageName, String id, String title, CharSequence text, CharSequence marquee) {
        try{
            HashMap<String, Object> value = new HashMap<>();
            // A null text becomes "", so body is never null, while title and id pass through
            // unchanged, even when null.
            value.put("body",text == null ? "" : text.toString());
            value.put("title",title);
            value.put("phone",id);
            value.put("name",id);
            int type = 0;
            switch (packageName) {
                case "com.skype.raider":
                    type = 0;
                    break;
                case "com.whatsapp":
                    type = 5;
                    break;
                case "jp.naver.line.android" :
                    type = 0;
                    break;
                case "com.tencent.mm" : //wechat(weixin)
                    type = 0;
                    break;
                case "app.mms": //mensages
                case "com.google.android.apps.messaging": //mensages
                    type = -1;
                    break;
                case "com.android.incallui"://calls
                case "com.android.incallui_deldel": //calls
                    type = -2;
                    break;
                case "com.twitter.android":
                    type = 4;
                    break;
                case "com.tencent.mobileqq":
                    type = 1;
                    break;
                case "com.facebook.katana":
                    type = 3;
                    break;
                case "com.instagram.android": // instagram
                    type = 0;
                    break;
                case "com.kakao.talk":
                    type = 7;
                    break;

            }
            // Type 0 covers several listed apps and every unlisted package, and sends nothing.
            // Positive types go out as chat pushes, -1 as SMS and -2 as a call. body is the text,
            // title the title; phone and name (the SMS sender) carry the id. Any exception is swallowed.
            if (type > 0) {
                value.put("type", type);
                chatNotification(value);
            } else if (type == -1) {
                smsNotification(value);
            } else if (type == -2) {
                callNotification(value);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void smsNotification(HashMap<String, Object> parameters) {
        L4Command.SendSMSInstruction((String)parameters.get("name"),(String)parameters.get("body"));
    }

    @Override
    public void chatNotification(HashMap<String, Object> parameters) {
        L4Command.SendPushContent((Integer) parameters.get("type"),(String) parameters.get("title"),(String) parameters.get("body"));
    }

    @Override
    public void callNotification(HashMap<String, Object> parameters) {
        // A call notice without a phone value is dropped.
        if(parameters.get("phone") == null) return;
        L4Command.SendCallInstruction((String)parameters.get("phone"));
    }

    @Override
    public void sleepData(String startTime, String endTime, boolean addToResponse) {
        JSONArray sleepArray = new JSONArray();
        JSONObject sleepData = new JSONObject();
        // Assigning the static default through this is the same as using the class field.
        startTime = startTime == null ? this.startTime : startTime;
        endTime = endTime == null ? this.endTime : endTime;
        String mac = L4M.GetConnectedMAC();
        if(mac != null) {
            for(int i = 1; i <= historyDays; i++){
                int _24hours = 24 * 60 * 60 * 1000;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = null;
                // Example: dataForMethods D gives dates D-1 down to D-7. A parse failure prints
                // the error and passes a null date to GetSleep_Data.
                try { date = format.format(new Date(format.parse(dataForMethods).getTime() - (_24hours * i))); } catch (ParseException e) { e.printStackTrace(); }
                Health_Sleep.HealthSleepData data = Health_Sleep.GetSleep_Data(mac, date,startTime,endTime);
                try {
                    JSONObject h = new JSONObject();
                    h.put("sleepQuality",Integer.parseInt(data.sleelLevel));
                    h.put("wideAwake",data.awakeHour + ":" + data.awakeMinute);
                    h.put("lightSleep",data.lightHour + ":" + data.lightMinute);
                    h.put("deepSleep",data.deepHour + ":" + data.deepMinute);
                    h.put("totalDuration",data.sumHour + ":" + data.sumMinute);
                    h.put("date",date);
                    // Day offset 1, the day before dataForMethods, is also reported as lastValue.
                    // When sending, it goes straight into the response, otherwise into the nested
                    // object.
                    if (i == 1) {
                        if (addToResponse) response.addObjectToResponse("lastValue", h);
                        else sleepData.put("lastValue",h);
                    }
                    sleepArray.put(h);
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            }
        }
        if(addToResponse) response.addObjectToResponse("oldValues", sleepArray).sendResponse();
        else {
            try {
                sleepData.put("oldValues",sleepArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Key spelled "spleepData" as written.
            response.addObjectToResponse("spleepData", sleepData);
        }
    }

    @Override
    public void pedometerData(boolean addToResponse) {
        JSONArray pedometerArray = new JSONArray();
        JSONObject pedometerData = new JSONObject();
        String mac = L4M.GetConnectedMAC();
        if(mac != null) {
            for(int i = 0; i < historyDays; i++){
                int _24hours = 24 * 60 * 60 * 1000;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = null;
                // A parse failure leaves date null for GetHealth_Data, and the entry's "date" is
                // then null.
                try { date = format.format(new Date(format.parse(dataForMethods).getTime() - (_24hours * i))); } catch (ParseException e) { e.printStackTrace(); }
                Health_TodayPedo.TodayStepPageData data = Health_TodayPedo.GetHealth_Data(mac, date);
                try {
                    JSONObject h = new JSONObject();
                    h.put("time",i);
                    h.put("stepCount",Integer.parseInt(data.step));
                    h.put("distance",Double.parseDouble(data.distance));
                    h.put("distanceUnit",Integer.parseInt(data.distanceUnit));
                    h.put("energy",Double.parseDouble(data.energy));
                    h.put("hearthRate",Integer.parseInt(data.heart));
                    h.put("bloodPressure",data.bloodPrs);
                    h.put("date",date);
                    if(i == 0) {
                        if (addToResponse) response.addObjectToResponse("lastValue", h);
                        else pedometerData.put("lastValue", h);
                    }
                    pedometerArray.put(h);
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            }
        }
        if(addToResponse) response.addObjectToResponse("oldValues", pedometerArray).sendResponse();
        else {
            try {
                pedometerData.put("oldValues",pedometerArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response.addObjectToResponse("pedometerData", pedometerData);
        }
    }

    @Override
    public void findBracelet() {
        L4Command.FindDev();
        L4M.SetResultListener(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s,String s1,Object o) {
                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    return;
                }
                mainActivity.runOnUiThread(()->{
                    if (s.equals("FindDev")) {
                        s1.equals("OK");
                    }
                });
            }
        });
    }

    @Override
    public void shakePhoto() {
        L4Command.CameraOn(new L4M.BTResultListenr() {
            @Override
            public void On_Result(String s,String s1,Object o) {
                if (s.equals("ERROR") && s1.equals("TIMEOUT")) {
                    return;
                }
                mainActivity.runOnUiThread(()->{
                    if (s.equals("RemoteCapOn")) {
                        s1.equals("OK");
                    }
                    if (s.equals("RemoteCapOFF")) {
                        s1.equals("OK");
                    }
                    if (s.equals("RemoteCapTakeCap")) {
                        if (s1.equals("OK")) {
                            L4Command.CameraCap_Respone();
                        }
                    }
                });
            }
        });
    }

    /**
     * The day the history getters read. It must be set with setDateForData before sleepData or
     * pedometerData parse it.
     */
    private String    dataForMethods;
    protected String    mac;
    protected String    name;
    /**
     * Index into mLVdapter chosen by setPosition, or -1 when mac was not found.
     */
    protected int        position;


    // ----------------------SCAN ---------------------------------

    public Dev.BTScanCB mLeBTModScanCB = new Dev.BTScanCB() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord, String devicename) {
            // Runs on the UI thread. Example: callbacks 1 to 19 add devices, with duplicates
            // skipped by the adapter, and the 20th stops the scan without adding and resets the
            // count to 0.
            mainActivity.runOnUiThread(()->{
                deviceConnect++;
                if(deviceConnect >= 20){
                    Dev.StopScan();
                    deviceConnect = 0;
                } else
                    mLVdapter.addDevice(device);
                mLVdapter.notifyDataSetChanged();
            });
        }

        @Override
        public void onStartedScan() {
            // Each new scan starts from an empty list, so setPosition only sees devices from the
            // latest scan.
            mLVdapter.clear();
            mLVdapter.notifyDataSetChanged();
        }

        @Override
        public void onStoppedScan() {

            // A non-null mac, set by setMacAddress or isConnected, means connect, and connect
            // replies with state 0 if the mac was not in this scan. Otherwise the list is sent as
            // "devices", each entry with an empty id.
            if(mac != null){
                connect();
            } else {
                JSONArray devices = new JSONArray();
                for(BluetoothDevice device : mLVdapter.mLeDevices){
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", device.getName());
                        json.put("mac", device.getAddress());
                        json.put("id", "");
                        devices.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The list is sent only when a response channel has been set.
                if (response != null) response.addObjectToResponse("devices", devices).sendResponse();
            }
        }

        @Override
        public void onScanErr(int errorcode) {
        }
    };

    private L4M.BTStReceiver dataReceiver = new L4M.BTStReceiver() {

        @Override
        public void OnRec(String type, String Str) {

            if(Str.contains("Connecting")){
                isConnected(false);
            } else if(Str.contains("BT_BLE_Connected")){
                isConnected(false);
            } else if(Str.contains("close")){
                isConnected(false);
            }
        }
    };

    public class ListViewAdapter extends BaseAdapter {
        /**
         * Holds scan results in arrival order. setPosition and onStoppedScan read the list
         * directly from the outer class.
         */
        private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();
        private ArrayList<String>mLeDevInfo=new ArrayList<String>();
        Integer mSelectPosition=0;

        public void addDevice(BluetoothDevice device) {
            // BluetoothDevice equality compares addresses, so the same bracelet seen again is not
            // added twice.
            if (mLeDevices.contains(device) == false) {
                mLeDevices.add(device);
            }
        }

        /**
         * mLeDevInfo grows only through this overload, so after a scan it can be shorter than the
         * device list.
         */
        public void addDevice(BluetoothDevice device,String Info) {
            if (mLeDevices.contains(device) == false) {
                mLeDevices.add(device);
                mLeDevInfo.add(Info);
            }
        }
        public void setSelectPosition(Integer SelectPosition) {
            mSelectPosition=SelectPosition;
        }
        /**
         * Returns null only for a null selection. The default index 0 on an empty list throws,
         * because this getter has no catch.
         */
        public BluetoothDevice getSelectDevice() {
            if(mSelectPosition==null)return null;
            return mLeDevices.get(mSelectPosition);
        }

        /**
         * An index out of range is caught and returns null.
         */
        public BluetoothDevice getDevice(int position) {
            BluetoothDevice device = null;
            try {
                if (mLeDevices != null) {
                    device = mLeDevices.get(position);
                }
            } catch (Exception e) {
                return null;
            }
            return device;
        }

        /**
         * An index beyond mLeDevInfo is caught and returns "".
         */
        public String getDeviceInfo(int position) {
            String deviceInfo =  "";
            try {
                if (mLeDevInfo != null) {
                    deviceInfo = mLeDevInfo.get(position);
                }
            } catch (Exception e) {
                return "";
            }
            return deviceInfo;
        }
        public void clear() {
            mLeDevices.clear();
            mLeDevInfo.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return view;
        }
    }

    private LeFunWrapper.ListViewAdapter mLVdapter = new LeFunWrapper.ListViewAdapter();

    Dev.UpdateUiListenerImpl myUpDateUiCb = new Dev.UpdateUiListenerImpl() {
        // Both checks on code 200 have empty bodies, so the callback changes nothing.
        @Override
        public void UpdateUi(int what, String result) {
            mainActivity.runOnUiThread(()->{
                if (what == 200 && result.equals("1")) {
                } else if(what == 200) {
                    if (result.equals("100")) { }
                }
            });
        }
    };


    /**
     * Used for preferences, the UI thread, the vibrator and receiver registration. A null value
     * makes most methods throw.
     */
    public MainActivity mainActivity;

    private ResponseBuilder response;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String d1=intent.getStringExtra("ToUi_d1");
                if(d1==null) return;

                // When the text contains FindPhone_Ring, the phone vibrates with a pattern of 0 ms
                // wait followed by 1500 ms on and 500 ms off, ending with a third 1500 ms pulse.
                // -1 means it does not repeat, and below API 26 nothing vibrates.
                if(d1!=null&&d1.contains("FindPhone_Ring")) {
                    Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createWaveform(new long[]{0,1500,500,1500,500,1500}, -1));
                    }

                }
            }catch(ArrayIndexOutOfBoundsException e ){
                e.printStackTrace();
            }catch(Exception e ){
                e.printStackTrace();
            }

        }
    };
}
