/*
 * Bridges a Bluetooth LE fitness watch SDK to the app's ISDKWrapper requests and answers each one
 * through a shared ResponseBuilder. Some requests answer at once from cached values, such as
 * settings, alarms and histories. Others send a device command whose answer arrives later as a
 * Message on the Handler; the Handler stores the data in the app's private preferences file and,
 * for pedometer and measurement results, sends the reply then. Most state is static (response
 * channel, mac, name, measuring flag, retry counter), so every instance shares it. The constructor
 * binds BluetoothLeService once per process, and the service callback calls connect(), which
 * reconnects to the saved address, re-sends the stored profile and reports state through
 * isConnected().
 */
package selvolor.com.adriano.fitpro;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fenrozo.bluetooth.fitprolib.R;
import com.fenrozo.bluetooth.fitprolib.application.FitProSDK;
import com.fenrozo.bluetooth.fitprolib.bluetooth.BluetoothLeService;
import com.fenrozo.bluetooth.fitprolib.bluetooth.OtaManager;
import com.fenrozo.bluetooth.fitprolib.bluetooth.SDKCmdMannager;
import com.fenrozo.bluetooth.fitprolib.bluetooth.SendData;
import com.fenrozo.bluetooth.fitprolib.model.MeasureDetailsModel;
import com.fenrozo.bluetooth.fitprolib.model.SleepDetailsModel;
import com.fenrozo.bluetooth.fitprolib.receiver.LeReceiver;
import com.fenrozo.bluetooth.fitprolib.utils.DateUtils;
import com.fenrozo.bluetooth.fitprolib.utils.FitProSpUtils;
import com.fenrozo.bluetooth.fitprolib.utils.SDKTools;
import com.fenrozo.bluetooth.fitprolib.utils.SaveKeyValues;
import com.fenrozo.bluetooth.fitprolib.utils.SqliteDBAcces;

import selvolor.com.adriano.ISDKWrapper;
import selvolor.com.adriano.MainActivity;
import selvolor.com.adriano.ResponseBuilder;
import selvolor.com.adriano.SDKWrapper;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because most fields are static, building a second wrapper reuses the first one's mac, name and
 * response channel, and it repoints the static context.
 */
public class FitProWrapper extends SDKWrapper implements ISDKWrapper {
    private static final String TAG = "FitProWrapper";
    private static final String CMKG = "CM KG";
    private static final String INLB = "IN LB";
    /**
     * Set by startHeart, startBloodPressure or startOxygen and read by setData to choose which
     * history to send once a measurement arrives; while it is null, setData treats it as Heart.
     */
    private static selectedCommandTable selectedCommand;

    public MainActivity mainActivity;

    /**
     * Field initializers, including handler and mServiceConnection, run before this body, so both
     * exist when bindService and LeReceiver receive them.
     */
    public FitProWrapper(MainActivity mainActivity){
        this.mainActivity = mainActivity;

        Locale current;

        System.out.println("checking if BLE is enabled and supported");
        // Only logs; construction goes on whatever the device supports.
        isBLESupported();

        if (!isBLEEnabled())
            System.out.println("Bluetooth is not enabled");

         if (isBLEEnabled())
            System.out.println("bluetooth is enabled");

        System.out.println("getFitProSDK");

        System.out.println("start intent and bind service");

        String mac = SaveKeyValues.getStringValues("bluetooth_address", "");
        System.out.println("saved mac after init on create " + mac);

        // The locale list API exists from Android N onward; older releases fall back to the
        // deprecated single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            current = Resources.getSystem().getConfiguration().locale;
        }

        System.out.println("--------------------------");

        System.out.println(current.getLanguage());
        String language = current.getLanguage();

        // Italian maps to language code 18 and every other language to 1. The code is stored and
        // also written to the device right away, so SDKTools.mService must already be set when
        // this constructor runs.
        if (language.equals("it")) {
            SaveKeyValues.putIntValues("language", 18);
            SDKTools.mService.commandPoolWrite(SendData.getSetLanguage(18), "设置语言");
        }else {
            SaveKeyValues.putIntValues("language", 1);
            SDKTools.mService.commandPoolWrite(SendData.getSetLanguage(1), "设置语言");
        }

        // serviceRegistered is static, so the service binding and receiver registration happen
        // once per process even if several wrappers are built; the flag becomes true even when
        // registration throws.
        if (!serviceRegistered) {
            try {
                Intent intent = new Intent(mainActivity.getApplication(), BluetoothLeService.class);
                mainActivity.getApplication().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                // The receiver gets this wrapper's handler, so device events for the whole process
                // reach the wrapper that registered first.
                this.leReceiver = new LeReceiver(mainActivity.getApplication(), handler);
                leReceiver.registerLeReceiver();
                receiver = leReceiver;
            }catch (Exception e){
                Log.i(TAG, "BORATcast alredy registered");
            }
            serviceRegistered = true;
        }
        // context is static and ends up pointing at the most recently passed MainActivity.
        context=this.mainActivity;
    }

    static boolean serviceRegistered=false;
    static boolean connectDeviceCalled=false;
    /**
     * Seconds that connect() blocks after it starts a connection; at 0 the sleep is skipped.
     */
    private static int connectionDelay = 0;
    /**
     * Minutes of deep sleep that must be exceeded for getSleepData to give quality 2 or 3.
     */
    private static final int DEEP_SLEEP = 90;
    /**
     * Minutes of deep plus light sleep that must be exceeded, together with enough deep sleep, for
     * quality 3.
     */
    private static final int TOTAL_SLEEP = 360;
    /**
     * Static, so a channel set on any instance serves all of them; every reply method uses it
     * without a null check, so setResponseChannel must be called first.
     */
    private static ResponseBuilder response;

    /**
     * Requested day in yyyy-MM-dd form, set by setDateForData; getSleepData and sleepData parse it
     * and fail if it is null or in another shape.
     */
    private String dataForMethods;
    private ArrayList<HashMap<String, Object>> sleepItem;
    private Map date;
    /**
     * Counts automatic reconnects that isConnected starts; it is reset to 0 once the state reads
     * connected, and retries stop at 5.
     */
    public static int firstConnection = 0;
    /**
     * Size cap of the measure_history list kept by setData.
     */
    public static final int maxMeasures = 7;
    private LeReceiver leReceiver;

    /**
     * Set while a request waits for device data. In this class it only changes setData's timestamp
     * choice and the CONNECTION log.
     */
    static boolean isMeasuring;

    private static LeReceiver receiver;

    /**
     * Static, so isConnected turns notifications on only once per process.
     */
    private static boolean notification;

    /**
     * Number of placeholder days sleepData builds; its day offset is computed in int milliseconds,
     * which fits only up to 24 days.
     */
    public static int historyDays = 7;

    /**
     * connect() sets this before calling isConnected, so that nested call reports the state
     * instead of starting another reconnect; within this class only the connected branch of
     * isConnected clears it.
     */
    public boolean checkAfterIsConnected = false;

    private static MainActivity context;

    public static final String startTime = "22:00:00";
    public static final String endTime = "10:00:00";

    /**
     * Preference keys of the notification switches that setNotifications turns on.
     */
    private String[] notifications={"CALLState","SMSState","FaceBookState","TwitterState","SkypeState","WhatsappState","INSTAGRAMState"};

    /**
     * For each key, passes its current stored value (default "1") to SendData.setSendBeforeValue,
     * stores "1", then rebuilds and writes the message push command. Seven keys mean seven writes,
     * and the last one is built after every switch has been set.
     */
    public void setNotifications() {

        System.out.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");


        for (String item : notifications) {
            SendData.setSendBeforeValue(item, 1, SaveKeyValues.getStringValues(item, "1"));
            SaveKeyValues.putStringValues(item, "1");
            setMessageTofitpro(false);
        }



        System.out.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
    }

    /**
     * true writes the hand-side command, false the message-push switch. Neither builder takes an
     * argument here, so callers store the switch values first, as setNotifications does.
     */
    public void setMessageTofitpro(boolean side) {
        byte[] cmd;
        String key;
        if (side) {
            cmd = SendData.getSetHandSideValue();
            key = "Set left and right hand wear";
        } else {
            cmd = SendData.getSetCallRemindValue();
            key = "Set message push switch";

        }

        SDKTools.mService.commandPoolWrite(cmd, key);

    }

    /**
     * Opens or creates the private database named fitpro and publishes its wrapper in
     * SDKTools.DBAcces, which getSleepData queries. If opening throws, a toast shows the message
     * and null is stored. If db is null, the method returns early and leaves the previous value in
     * place.
     */
    public static void OpenDataBase(Application mainActivity) {
        SqliteDBAcces DBAcces = null;
        try {
            SQLiteDatabase db = mainActivity.openOrCreateDatabase("fitpro", Context.MODE_PRIVATE, null);

            if (db == null) {
                Toast.makeText(mainActivity, "Exception 1", Toast.LENGTH_SHORT).show();
                return;
            } else {
                DBAcces = new SqliteDBAcces(db);
            }
        } catch (Exception e) {
            Toast.makeText(mainActivity, "Exception 2：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        SDKTools.DBAcces = DBAcces;
    }

    /**
     * True only when an adapter exists and is switched on; a device without a Bluetooth adapter
     * yields false.
     */
    public boolean isBLEEnabled() {

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // Ensures Bluetooth is available on the device and it is enabled.
        return !(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled());
    }

    /**
     * Logs the BLE feature check only; it returns nothing, so callers cannot act on the result.
     */
    public void isBLESupported() {

        // Use this check to determine whether BLE is supported on the device.
        if (!mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            System.out.println("bluetooth not supported on the device");
        }
        System.out.println("bluetooth supported");
    }

    /**
     * Selects which stored history setData sends after a measurement; all three start the same
     * device measurement.
     */
    private enum selectedCommandTable {Heart,Pressure,Oxygen}

    /**
     * Keeps one entry per calendar day in step_list, newest last, then replies through
     * sendPedoData. Values arrive as strings in the message map, so a missing key or a non-numeric
     * value throws out of the handler.
     */
    void setPedoMeterdata( Map datas) {


        int step = Integer.parseInt(datas.get("step").toString());
        // distance is scaled by 1000, so a reported "1.25" is stored as 1250.0.
        double distance = 1000 * Double.parseDouble(datas.get("distance").toString());
        double calory = Double.parseDouble(datas.get("calory").toString());

        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strDate = dateFormat.format(currentTime);

        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);

        JSONObject obj = new JSONObject();
        try {
            obj.put("stepCount", step);
            obj.put("distance", distance);
            obj.put("energy", calory);
            obj.put("date", strDate);
            String stored = prefs.getString("step_list", "[]");
            JSONArray array = new JSONArray(stored);

            System.out.println(array.length());

            // Trimming runs before the date check, so a list of 8 loses its oldest entry on every
            // call. On a new day the list grows back to 8; on the same day it stays at 7.
            if (array.length()>7){
                array.remove(0);
            }

            // The date is matched as a substring of the whole JSON text, and a match overwrites
            // index length-1, which is today's entry as long as days are only ever appended in
            // order.
            if(!array.toString().contains(strDate)) {
            array.put(obj);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("step_list", array.toString());
            editor.apply();
            }else{
                array.put(array.length()-1,obj);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("step_list", array.toString());
                editor.apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendPedoData();

    }

    /**
     * Replies with the stored daily entries newest first, repeats the newest as lastValue, and
     * clears isMeasuring. A missing or unreadable list becomes a single zero entry for today, so
     * the reply always holds at least one day.
     */
    public void sendPedoData() {
        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strDate = dateFormat.format(currentTime);

        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        String stored = prefs.getString("step_list", "[]");

        JSONArray sendarray =new JSONArray();

        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(stored);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array.length() == 0) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("stepCount", 0);
                obj.put("distance", 0);
                obj.put("energy", 0);
                obj.put("date", strDate);
                obj.put("time", 0);
                obj.put("distanceUnit", 2);
                obj.put("hearthRate", 0);
                obj.put("bloodPressure", "00/00");
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject obj;
        // Walking backwards reverses the order: stored [d1, d2, d3] are sent as d3, d2, d1 with
        // time 2, 1, 0, which is each entry's stored index.
        for (int i = array.length() - 1; i >= 0; i--) {
            try {
                obj = array.getJSONObject(i);
                obj.put("time", i);
                obj.put("distanceUnit", 2);
                obj.put("hearthRate", 0);
                obj.put("bloodPressure", "00/00");

                // i equals the last index only on the first pass, so lastValue is the most recent
                // day.
                if (i==array.length()-1){
                response.addObjectToResponse("lastValue",obj);
            }
                sendarray.put(obj);
        } catch (JSONException e) {
                e.printStackTrace();
            }

        }



        response.addObjectToResponse("oldValues", sendarray).sendResponse();

        isMeasuring=false;
    }

    /**
     * Turns one measurement into a JSON string, puts it at the head of measure_history and sends
     * the history chosen by selectedCommand. A null measurement stores nothing but still sends
     * that history and clears isMeasuring.
     */
    private void setData(MeasureDetailsModel MeasureDetail ) throws IOException {

        if(MeasureDetail != null){
            int hbp = MeasureDetail.getHblood();
            int lbp = MeasureDetail.getLblood();
            int hr = MeasureDetail.getHeart();
            int ox = MeasureDetail.getSpo();

            System.out.println("just before the switch");
            SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();


        long currentTime = new Date().getTime();
        String strDate;
        // Outside a requested measurement, a random 0 to 99 ms is added before the time is
        // formatted to whole seconds, so the seconds field moves only when the offset crosses a
        // second boundary.
        if (!isMeasuring) {

            strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(currentTime + ((long) (Math.floor(Math.random() * 100d)))));
        } else {

            strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        }

        // Every entry carries heart, lowBlood, highBlood, oxygen and time, so each of the three
        // history readers accepts every entry.
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("heart", hr);
        stringObjectHashMap.put("lowBlood", lbp);
        stringObjectHashMap.put("highBlood", hbp);
        stringObjectHashMap.put("oxygen", ox);
        stringObjectHashMap.put("time", strDate);

        try {
            // ObjectSerializer turns the stored string back into the list, and the default is an
            // empty list serialized the same way; if that fails, measureHistory keeps whatever it
            // held before.
            measureHistory = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("measure_history", ObjectSerializer.serialize(new ArrayList<>())));
        } catch ( IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }



        String measureJson = new JSONObject(stringObjectHashMap).toString();

        // Newest entries sit at index 0, so removing index 6 drops the oldest. A full list of 7
        // loses its last entry and the new one enters at the front, keeping the size at 7.
        if (measureHistory.size() >= maxMeasures) {
            measureHistory.remove(maxMeasures -1);

            measureHistory.add(0, measureJson);
        } else {
            measureHistory.add(0, measureJson);
        }


        try {
            editor.putString("measure_history", ObjectSerializer.serialize(measureHistory));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so the read
        // just below already sees the new list.
        editor.apply();

        try {
            measureHistory = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("measure_history", ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        String lastValue = measureHistory.get(0);
        System.out.println(measureHistory.get(0));
        new TypeToken<HashMap<String, String>>() {}.getType();
        try {
            new JSONObject(lastValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }

            // Before any start call has been made, the heart history is sent.
            if (selectedCommand == null)
                selectedCommand = selectedCommandTable.Heart;


            switch (selectedCommand) {
                case Heart:
                    hearthData(true);
                    break;
                case Pressure:
                        bloodPressureData(true);
                    break;
                case Oxygen:
                    oxygenData(true);
                    break;
                default:
                    break;
            }


            isMeasuring=false;
    }

    /**
     * For each of seven nights ending on dataForMethods, it reads Sleep rows, sums the time spent
     * in each stage, and adds an entry with H:M durations and a quality score; night 0 also
     * becomes lastValue. It needs SDKTools.DBAcces opened and the response channel set, and it
     * sends one reply after the loop.
     */
    public void getSleepData() {
        System.out.println("----------------------------********************");
        sleepItem = new ArrayList<>();
        date = DateUtils.getDate();
        sleepItem.clear();


        // The window is the night before dataForMethods (yyyy-MM-dd), not today's.
        String year = dataForMethods.substring(0, 4);
        // The fields are read by character position, so dataForMethods must be exactly yyyy-MM-dd.
        String month = dataForMethods.substring(5, 7);
        Integer day = Integer.valueOf(dataForMethods.substring(8));


        // The window ends at noon on the requested day.
        String currentDate = (year + ("-")) + (month + "-") + ((day < 10 ? "0" + day : "" + day) + " 12" + ":00:00");


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Timestamp.valueOf(currentDate));
        // Calendar handles month and year changes, so on the first of a month the start falls on
        // the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        int dayBeforeMonth = calendar.get(Calendar.MONTH) + 1;
        Integer dayBeforeDay = calendar.get(Calendar.DAY_OF_MONTH);

        String dayBeforeMonthStr, dayBeforeDayStr;

        if (dayBeforeMonth < 10) {
            dayBeforeMonthStr = ("0" + dayBeforeMonth);
        } else {
            dayBeforeMonthStr = ("" + dayBeforeMonth);
        }

        dayBeforeDayStr = (dayBeforeDay < 10) ? "0" + dayBeforeDay : "" + dayBeforeDay;
        // The window starts at 18:00 the day before, so day D covers D-1 18:00 to D 12:00,
        // eighteen hours.
        String dayBeforeDate = calendar.get(Calendar.YEAR) + ("-") + dayBeforeMonthStr + "-" + dayBeforeDayStr + " 18:00:00";

        System.out.println(dayBeforeDate + " and " + currentDate);


        Timestamp start = Timestamp.valueOf(dayBeforeDate);
        System.out.println(start);
        Timestamp end = Timestamp.valueOf(currentDate);

        JSONArray dataArray =new JSONArray();
        for (int i = 0; i < 7; i++) {
            long startTime = start.getTime();
            long endTime = end.getTime();
            // Night i shifts both bounds back by i days (i × 86,400,000 ms, which stays within int
            // range for i up to 6), and oldDate is the requested date minus the same amount.
            long dif = ((1000 * 60 * 60) * 24 * i);
            startTime = startTime - dif;
            endTime = endTime - dif;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String oldDate = null;
            try {
                Date d = sdf.parse(dataForMethods);
                oldDate = sdf.format(new Date(d.getTime() - dif));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Grouping by LongDate makes duplicate timestamps count once, and ascending order lets
            // each gap below be measured from the previous row.
            String sql = "select * from Sleep where LongDate>=" + startTime + " and LongDate <= " + endTime + " group by LongDate order by LongDate asc";
            Cursor c = SDKTools.DBAcces.Query(sql);
            System.out.println(c);
            System.out.println(c.getCount());
            if ((c != null) && (c.getCount() > 0)) {
                float DeepSleepTime = 0;
                float lowSleepTime = 0;
                float awakeSleepTime = 0;
                int stypes = 0;
                float stimes = 0;
                long dates = 0;


                // Each gap between consecutive rows is credited by the stage change it closes: 2
                // to 1 or 3 counts as light, 1 to 2 as deep, and 3 to 2 as awake, while any other
                // change adds nothing. Rows at 0, 600000 and 1800000 ms with types 2, 1, 2 give 10
                // minutes of light sleep and then 20 minutes of deep sleep.
                while (c.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<>();
                    int stype = Integer.valueOf(c.getString(c.getColumnIndex("SleepTypes")));
                    long date = c.getLong(c.getColumnIndex("LongDate"));
                    // The first row only seeds the previous type and time, so its own gap is 0.
                    if (dates == 0) {
                        stypes = stype;
                        dates = date;
                    }
                    stimes = date - dates;
                    dates = date;

                    if ((stypes == 2) && ((stype == 1) || (stype == 3))) {
                        map.put("stype", 2);
                        lowSleepTime = lowSleepTime + stimes;
                    } else if ((stypes == 1) && (stype == 2)) {
                        map.put("stype", 1);
                        DeepSleepTime = DeepSleepTime + stimes;
                    } else if ((stypes == 3) && (stype == 2)) {
                        map.put("stype", 3);
                        awakeSleepTime = awakeSleepTime + stimes;
                    }
                    map.put("stime", stimes);
                    stypes = stype;
                    // Zero gaps, such as the first row's, add no item.
                    if (stimes > 0) {
                        sleepItem.add(map);
                    }

                }
                c.close();

                //Total time converted into minutes//
                //Deep
                float DeepSleepTimes = DeepSleepTime / 1000 / 60;
                System.out.println(DeepSleepTimes);
                //light
                float lowSleepTimes = lowSleepTime / 1000 / 60;
                System.out.println(lowSleepTimes);
                //wake
                float awakeSleepTimes = awakeSleepTime / 1000 / 60;
                System.out.println(awakeSleepTimes);


                // When deep exceeds light, both are zeroed and only awake time remains, which also
                // forces quality 1.
                if (DeepSleepTimes > lowSleepTimes) {
                    sleepItem.clear();
                    DeepSleepTimes = 0;
                    lowSleepTimes = 0;
                }
                float totalSleepTimes = (DeepSleepTimes + lowSleepTimes + awakeSleepTimes);


                // The (int) cast binds before %, so minutes come from the truncated total: 135.7
                // minutes gives 2 h 15 min.
                int deepHours = (int) Math.floor(DeepSleepTimes / 60);
                int deepMinutes = (int) DeepSleepTimes % 60;

                int lightHours = (int) Math.floor(lowSleepTimes / 60);
                int lightMinutes = (int) lowSleepTimes % 60;

                int AwakeHours = (int) Math.floor(awakeSleepTimes / 60);
                int AwakeMinutes = (int) awakeSleepTimes % 60;

                int totalHours = (int) Math.floor(totalSleepTimes / 60);
                int totalMinutes = (int) totalSleepTimes % 60;

                JSONObject obj = new JSONObject();

                try {
                    // quality from deep + light sleep minutes and deep sleep minutes
                    if (((deepHours * 60) + deepMinutes) + ((lightHours * 60) + lightMinutes) > TOTAL_SLEEP && (deepHours * 60 + deepMinutes) > DEEP_SLEEP) {
                        obj.put("sleepQuality", 3);
                    } else if (((deepHours * 60) + deepMinutes) + ((lightHours * 60) + lightMinutes) < TOTAL_SLEEP && (deepHours * 60 + deepMinutes) > DEEP_SLEEP) {
                        obj.put("sleepQuality", 2);
                    } else {
                        obj.put("sleepQuality", 1);
                    }


                    obj.put("wideAwake", (String.format("%02d", AwakeHours) + ":" + String.format("%02d", AwakeMinutes)));
                    obj.put("lightSleep", (String.format("%02d", lightHours) + ":" + String.format("%02d", lightMinutes)));
                    obj.put("deepSleep", (String.format("%02d", deepHours) + ":" + String.format("%02d", deepMinutes)));
                    obj.put("totalDuration", (String.format("%02d", totalHours) + ":" + String.format("%02d", totalMinutes)));
                    obj.put("date", oldDate);

                    if (i==0) {
                        response.addObjectToResponse("lastValue", obj);
                    }
                        dataArray.put(obj);

                        // oldValues is added again after every night with the same growing array.
                        response.addObjectToResponse("oldValues", dataArray);


                    System.out.println("++++++++++++++++++++++++++++++++");
                    System.out.println(response.getResponseString());


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A night with no rows gets quality 0 and zero durations.
                if (c != null) c.close();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("sleepQuality", 0);
                    obj.put("wideAwake", (String.format("%02d", 0) + ":" + String.format("%02d", 0)));
                    obj.put("lightSleep", (String.format("%02d", 0) + ":" + String.format("%02d", 0)));
                    obj.put("deepSleep", (String.format("%02d", 0) + ":" + String.format("%02d", 0)));
                    obj.put("totalDuration", (String.format("%02d", 0) + ":" + String.format("%02d", 0)));
                    obj.put("date", oldDate);

                    if (i==0)
                        response.addObjectToResponse("lastValue",obj);

                    dataArray.put(obj);

                    response.addObjectToResponse("oldValues",dataArray);

                    System.out.println("*****************************");
                    System.out.println(response.getResponseString());

                    isMeasuring=false;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println("======??????==========??????????===========");
        System.out.println(response.getResponseString());
        // One reply carries all seven nights.
        response.sendResponse();
        isMeasuring=false;
    }

    /**
     * Receives LeReceiver broadcasts as Messages whose bundle holds a Serializable map under
     * "Datas". Returning false lets the Handler's own handleMessage run as well.
     */
    private final Handler handler = new Handler(message -> {

        System.out.println("this is the handler message ! ----"+message.getData().toString());
        Map datas = (Map) message.getData().getSerializable("Datas");
        System.out.println(datas);
        switch (message.what) {

            // battery level
            case LeReceiver.BATTERY:
                System.out.println("battery level-------"+datas.get("battery"));
                 // Cached for getBatteryLevel, which answers from this value without asking the
                 // device.
                 int battery = Integer.parseInt(Objects.requireNonNull(datas.get("battery")).toString());
                System.out.println(battery);

                SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("batteryLevel", battery);
                editor.apply();
                break;
            case LeReceiver.MEASURE_SWITCH:
                System.out.println("check here----");

                System.out.println(datas.toString());
                // An is_ok of "0" while a measurement is running ends the measuring flag.
                if (SDKTools.hearting && datas.get("is_ok") != null && datas.get("is_ok").equals("0")) {
                        System.out.println("here!!!");
                    SDKTools.hearting = false;
                }

                break;
            // temperature
            case LeReceiver.TEMPERATURE:
                setTemperatureData(datas);
                break;
            // alarm result
            case LeReceiver.ALARM_RESULT:
                // No break follows, so after logging, execution continues into SLEEP_DATA, which
                // reads sleepData from the same map.
                if (datas.get("is_ok") != null && datas.get("is_ok").equals("0")) {
                    System.out.println("set alarm error");
                } else {
                    System.out.println("set alarm successful");
                }

            // sleep data
            case LeReceiver.SLEEP_DATA:

                SleepDetailsModel sleep = (SleepDetailsModel) datas.get("sleepData");
                System.out.println(sleep);
                break;
            // connection state
            case LeReceiver.CONNECTION: {
                if (!isMeasuring)
                    System.out.println("connection status received ------");
                break;
            }
            // pedometer
            case LeReceiver.PEDOMETER:
                    // Stores the day's totals and sends the pedometer reply that pedometerData
                    // asked for.
                    setPedoMeterdata(datas);
                break;
            // measurement result
            case LeReceiver.MEASURE_DATA:

                MeasureDetailsModel MeasureDetail = (MeasureDetailsModel) datas.get("measuredata");
                // Cleared before setData runs, so the next start call toggles hearting starting
                // from false.
                SDKTools.hearting=false;

                try {
                    setData(MeasureDetail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case LeReceiver.MEASURE_END:
                SDKTools.hearting = false;
                break;
            // find phone
            case LeReceiver.FIND_PHONE:
                // The dialog lets the user stop the watch ringing. The waveform plays three 1500
                // ms pulses with 500 ms gaps once (repeat index -1), and only on Android O or
                // later.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle("finding phone is active");
                builder.setMessage("click hear to stop the alarm");
                builder.setPositiveButton("ok", (dialog, which) -> {
                    // stops the watch ringing
                    SDKCmdMannager.pauseRingtone();
                });
                builder.show();
                Vibrator vib=(Vibrator)mainActivity.getSystemService(Context.VIBRATOR_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                    vib.vibrate(VibrationEffect.createWaveform(new long[]{0,1500,500,1500,500,1500},-1));
                }
                break;
        }
        return false;
    });


    /**
     * mac and name are static, so the address set here is the one that connect() and
     * disconnectDevice() use for every instance.
     */
    @Override
    public ISDKWrapper setMacAddress(String macAddress) {
        mac = macAddress;
        return this;
    }
    protected static String mac;

    @Override
    public ISDKWrapper setName(String name) {
        this.name = name;
        return this;
    }
    protected static String name;

    /**
     * The field is static, so this replaces the channel for all instances.
     */
    @Override
    public ISDKWrapper setResponseChannel(ResponseBuilder response) {
        System.out.println("set Response Called ------------");
        System.out.println(response.getResponseString());
        this.response = response;
        System.out.println(this.response.getResponseString());
        return this;
    }

    @Override
    public ISDKWrapper setDateForData(String date) {
        this.dataForMethods=date;
        return this;
    }

    @Override
    public void unregister() {

    }



    /**
     * Last list read from measure_history; every reader reloads it before use.
     */
    ArrayList<String> measureHistory;
    /*set the input data to Temperature history */
    private void setTemperatureData(Map<String, Object> datas) {

        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strDate = dateFormat.format(currentTime);

        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);


        JSONObject obj = new JSONObject();
        try {
            // temps is parsed as a double, and a non-numeric value throws NumberFormatException,
            // which this catch does not handle.
            obj.put("date", strDate).put("measure", Double.parseDouble(datas.get("temps").toString()));
            String stored = prefs.getString("temp_list", "[]");
            JSONArray array = new JSONArray(stored);

            System.out.println(array.length());
            // When the list is longer than 7, its first element (the oldest) is dropped before the
            // new reading is appended. Once the limit is reached, it holds 8 entries.
            if (array.length() > 7) {
                array.remove(0);
            }
            array.put(obj);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("temp_list",array.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Replies from the value cached by the BATTERY message, which is 0 until one arrives; the
     * reply goes out whatever send is.
     */
    @Override
    public void getBatteryLevel(boolean send) {


        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        int batterylevel = prefs.getInt("batteryLevel",0);

        response.addObjectToResponse("batteryLevel", batterylevel).sendResponse();
    }

    /**
     * Software version comes from SDKTools.getLocalVersionName and hardware from the saved
     * deviceVersion key (empty until stored); when send is false the values wait in the response
     * for a later send.
     */
    @Override
    public void getVersion(boolean send) {
        String software = SDKTools.getLocalVersionName(mainActivity.getApplication());

        String hardware = SaveKeyValues.getStringValues("deviceVersion", "");


        response.addObjectToResponse("hwVersion",hardware).addObjectToResponse("swVersion",software);
        if(send) response.sendResponse();

    }

    /**
     * Starts from the SDK profile and lets values saved by setParametersWithoutSending override
     * it. The SDK path appends a unit to height and weight, but the saved values are the raw
     * strings passed in, so after a set the reply carries "170" rather than "170CM". time is
     * always 0.
     */
    @Override
    public void getParameters(boolean send) {

        String heightPref = "";
        String weightPref = "";
        String unitPref = "";
        int gender = 0;
        int age = 0;
        int time = 0;

        try {

            // Metric only when all three SDK units are 1; any mix is reported as IN LB.
            boolean metric = (FitProSpUtils.getDistanceUnit() == 1) && FitProSpUtils.getHeightUnit()==1 && FitProSpUtils.getWeightUnit()==1;
            heightPref = FitProSpUtils.getHeight() + (metric ? "CM" : "IN");
            weightPref = FitProSpUtils.getWeight() + (metric ? "KG" : "LB");
            unitPref = metric ? CMKG : INLB;
            // The SDK stores gender inverted. setParametersWithoutSending stores a caller's "0" as
            // SDK 1, and this line reads SDK 1 back as 0, so the round trip keeps the caller's
            // value.
            gender = FitProSpUtils.getGender() == 0 ? 1 : 0;
            age = FitProSpUtils.getAge();


            SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
            heightPref = prefs.getString("height_pref",heightPref);
            weightPref = prefs.getString("weight_pref",weightPref);
            age = prefs.getInt("age_pref", age);
            unitPref = prefs.getString("unit_pref",unitPref);
            gender = prefs.getInt("gender_pref", gender);

        } catch (IllegalStateException | NumberFormatException ex) {
            // keep the values read so far
        }

        response.addObjectToResponse("height",heightPref).addObjectToResponse("weight",weightPref).addObjectToResponse("gender",gender).addObjectToResponse("age",age).addObjectToResponse("unit",unitPref).addObjectToResponse("time",time);
        if(send) response.sendResponse();
    }

    /**
     * Writes the profile both to the SDK settings and to the private preferences. The map needs
     * unit, weight, height, age and gender; the last four must be integer strings, otherwise
     * parseInt throws before any preference is written. Any unit other than exactly "CM KG"
     * selects imperial.
     */
    private void setParametersWithoutSending(HashMap<String,String> parameters) {

        // Temperature unit is always set to 0.
        FitProSpUtils.setTemptUnit(0);
        if(parameters.get("unit").equals(CMKG)) {
        FitProSpUtils.setDistanceUnit(1);
        FitProSpUtils.setHeightUnit(1);
        FitProSpUtils.setWeightUnit(1);
        }else{
            FitProSpUtils.setDistanceUnit(0);
            FitProSpUtils.setHeightUnit(0);
            FitProSpUtils.setWeightUnit(0);
        }

        FitProSpUtils.setWeight(                Integer.parseInt(parameters.get("weight")));
        FitProSpUtils.setHeight(                Integer.parseInt(parameters.get("height")));
        FitProSpUtils.setAge(                   Integer.parseInt(parameters.get("age")));
        FitProSpUtils.setGender(parameters.get("gender").equals("0") ? 1 : 0);

        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
            editor.putString("weight_pref", parameters.get("weight")).
            putString("height_pref", parameters.get("height")).
            putInt("age_pref", Integer.parseInt(parameters.get("age"))).
            putInt("gender_pref", Integer.parseInt(parameters.get("gender"))).
            putString("unit_pref", parameters.get("unit"));
        editor.apply();
    }

    /**
     * Stores the profile, then replies through getParameters.
     */
    @Override
    public void setParameters(HashMap<String, String> parameters) {


        setParametersWithoutSending(parameters);

        getParameters(true);


    }

    /**
     * When BleState is 1, it resets retries, reports connected, and turns notifications on once
     * per process if the listener is allowed. Otherwise it starts at most one reconnect per call.
     * connect() sets checkAfterIsConnected before calling back, so the nested call reports state 0
     * instead of looping.
     */
    @Override
    public void isConnected(boolean send) {

        System.out.println("^^^^^^^^^^state"+SDKTools.BleState);

        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        String savedMac = prefs.getString("mac", "");
        String savedName = prefs.getString("name", "");

        if (SDKTools.BleState == 1) {
            firstConnection = 0;
            checkAfterIsConnected=false;
            response.addObjectToResponse("connectionState", 1).addObjectToResponse("mac", FitProSpUtils.getBluetoothAddress()).addObjectToResponse("name",savedName).sendResponse();

            if (NotifyService.isNotificationListenersEnabled(mainActivity) && !notification) {
                setNotifications();
                notification= true;
            }

        } else {

            // Trace: with a saved mac, count 0 and flag false, the count becomes 1 and connect()
            // runs; it sets the flag and calls isConnected, which, still disconnected, reports 0.
            // No further retry starts until a connected state clears the flag.
            if (!savedMac.equals("") && firstConnection < 5 &&  !checkAfterIsConnected) {

                firstConnection = firstConnection + 1;
                setMacAddress(savedMac);
                setName(savedName);
                connectDevice();
            } else {
                response.addObjectToResponse("connectionState", 0).addObjectToResponse("mac", "").addObjectToResponse("name","").sendResponse();
            }
        }
    }

    @Override
    public void connectDevice() {
        connect();
    }

    @Override
    public void disconnectDevice() {
        // This clears the whole adriano_wearable file: profile, alarms, battery and every stored
        // history.
        mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE).edit().clear().apply();


        // The reply below uses the static mac and name, which clearing the file does not touch.
        SDKTools.mService.disconnect();

        response.addObjectToResponse("connectionState", 0).addObjectToResponse("mac", mac).addObjectToResponse("name",name).sendResponse();
    }

    /**
     * When the SDK already reports a connection, it skips the device steps but still reports state
     * through isConnected. Otherwise it starts connect2 with the static mac, saves mac and name
     * for later reconnects, and re-sends the stored profile with defaults of 170, 65, CM KG, age
     * 25 and gender 0.
     */
    @Override
    public void connect() {

        System.out.println("connect to service started");

        if(!SDKCmdMannager.isConnected()) {
            SDKTools.mService.connect2(mac);


            SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("mac", mac);
            editor.putString("name", name);
            editor.apply();

            // Sleeps on the calling thread; when connect runs from onServiceConnected, which
            // Android calls on the main thread, that thread blocks.
            if (connectionDelay > 0) {
                try {
                    TimeUnit.SECONDS.sleep(connectionDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
            HashMap<String,String> parameters = new HashMap<>();
                    parameters.put("height",prefs.getString("height_pref","170"));
            parameters.put("weight",prefs.getString("weight_pref","65"));
            parameters.put("unit",prefs.getString("unit_pref","CM KG"));
            parameters.put("time",String.valueOf(prefs.getInt("time_pref",0)));
            parameters.put("age",String.valueOf(prefs.getInt("age_pref",25)));
            parameters.put("gender",String.valueOf(prefs.getInt("gender_pref",0)));

            setParametersWithoutSending(parameters);

        if (NotifyService.isNotificationListenersEnabled(mainActivity)) {
            setNotifications();

            }
        }
        checkAfterIsConnected=true;

        isConnected(true);

    }

    /**
     * Publishes the bound service in OtaManager.mBLE and then connects. A failed initialize is
     * only logged and connect() still runs. On disconnect, mBLE goes back to null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            OtaManager.mBLE = ((BluetoothLeService.LocalBinder) service).getService();

            FitProSDK.Logdebug(TAG, "in onServiceConnected!!!--------------");
            if (!OtaManager.mBLE.initialize()) {
                FitProSDK.Logdebug(TAG, "Unable to initialize Bluetooth---------------");
            }

            FitProWrapper.this.connect();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            OtaManager.mBLE = null;
        }
    };
    /**
     * Pressure and oxygen follow the heart support flag, and drinkReminder is always 0.
     */
    @Override
    public void getAllCurrentData(boolean send) {
        response.addObjectToResponse("steps", 1)
                .addObjectToResponse("distance", FitProSpUtils.isSurpportDistance() ? 1 : 0)
                .addObjectToResponse("calories", 1)
                .addObjectToResponse("heart", FitProSpUtils.isSurpportHeart() ? 1 : 0)
                .addObjectToResponse("pressure", FitProSpUtils.isSurpportHeart() ? 1 : 0)
                .addObjectToResponse("findPhone", 1)
                .addObjectToResponse("macAddress", 1)
                .addObjectToResponse("temperature", FitProSpUtils.isSupportTemp() ? 1 : 0)
                .addObjectToResponse("oxygen", FitProSpUtils.isSurpportHeart() ? 1 : 0)
                .addObjectToResponse("drinkReminder", 0)
                .addObjectToResponse("sedentary", 1)
                .addObjectToResponse("raise", 1)
                .addObjectToResponse("antiLost", 1);

        if(send) {
            response.sendResponse();
        }
    }

    /**
     * Always sends, whatever send is; drink, camera and antiLost are fixed at 0.
     */
    @Override
    public void getAllCurrentSettings(boolean send) {
        int rise = SaveKeyValues.getIntValues("screen_status", 0);
        int sedentary = SaveKeyValues.getIntValues("longsit_is_open", 0);

        response.addObjectToResponse("raiseHand",rise)
                .addObjectToResponse("sedentary",sedentary)
                .addObjectToResponse("drink",0)
                .addObjectToResponse("camera",0)
                .addObjectToResponse("antiLost",0)
                .sendResponse();
    }

    /**
     * Both the raiseHand and sedentary keys must be present, because a null Boolean throws when
     * unboxed. Each flag is saved before its command is built, since the SendData builders take no
     * argument.
     */
    @Override
    public void setAllCurrentSettings(HashMap<String, Boolean> preferences) {
        if (preferences.get("raiseHand")) {

            SaveKeyValues.putIntValues("screen_status", 1);
        } else {

            SaveKeyValues.putIntValues("screen_status", 0);
        }

        byte[] setBrightScreen = SendData.getBrightScreenValue();
        SDKCmdMannager.setHandLight(setBrightScreen);

        if (preferences.get("sedentary")) {
            SaveKeyValues.putIntValues("longsit_is_open", 1);
        } else {
            SaveKeyValues.putIntValues("longsit_is_open", 0);
        }

        byte[] setLongSit = SendData.getSetLongSitValue();
        SDKTools.mService.commandPoolWrite(setLongSit, "设置久坐提醒");

        getAllCurrentSettings(true);

    }

    /**
     * Keeps two alarm lists: the device list in SaveKeyValues (id, date, time, weeks string) and
     * the app list in preferences (clockId, flags, time, weeksRepeat). It updates both for
     * clockId, sends the device list to the watch, then replies through getClockTimer. The map
     * needs clockId, isActive, intervalRepeat, hours and minutes.
     */
    @Override
    public void setClockTimer(HashMap<String, Integer> clock, byte[] clockDaysRepeat) {
        isMeasuring=true;


        int idClock = clock.get("clockId");
        int isActive = clock.get("isActive");
        int isRepeat = clock.get("intervalRepeat");
        byte[] deviceWeeks = new byte[8];
        long hours = clock.get("hours");
        long minutes =clock.get("minutes");
        Map today = DateUtils.getDate();

        String storedDeviceAlarms = SaveKeyValues.getStringValues("alarms", "[]");

        System.out.println("????????????????????");
        System.out.println(Arrays.toString(clockDaysRepeat));

        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String storedAppAlarms = prefs.getString("alarms", "[]");

        JSONObject obj;





        // reorder the week days for the device
        for (int i = 0; i < clockDaysRepeat.length; i++) {
            // Index 0 goes to slot 1, index 7 to slot 0, and indexes 1 to 6 to slots 7 down to 2;
            // an input of more than 9 entries would write slot -1. For example, [1,0,0,0,0,0,0,1]
            // becomes 11000000.
            if (i != 0) {
                if (i==7)
                {
                    deviceWeeks[0] = clockDaysRepeat[i];
                }
                else{
                    deviceWeeks[8 - i] = clockDaysRepeat[i];
                }
            } else {
                deviceWeeks[1] = clockDaysRepeat[i];
            }
        }
        String weeks = "";

        // Each byte is appended as its decimal text, so 0/1 values give one digit per slot.
        for (int i = 0; i < 8; i++) {
            weeks=weeks+deviceWeeks[i];
        }

        obj = new JSONObject();
        try {
            obj.put("id",idClock);
            obj.put("year",today.get("year"));
            obj.put("month",today.get("month"));
            obj.put("day",today.get("day"));
            obj.put("hours",hours);
            obj.put("minute",minutes);
            obj.put("weeks",weeks);
            obj.put("num",1);

            JSONObject objClock = new JSONObject();

            objClock.put("clockId",idClock);
            objClock.put("isActive",isActive);
            objClock.put("intervalRepeat",isRepeat);
            objClock.put("hours",hours);
            objClock.put("minutes",minutes);
            // Arrays.toString of a byte array, such as "[1, 0, 0]", is valid JSON, which
            // getClockTimer parses back with new JSONArray.
            objClock.put("weeksRepeat",Arrays.toString(clockDaysRepeat));


            SendData.setSendBeforeValue("alarms", 1, SaveKeyValues.getStringValues("alarms", "[]"));

            JSONArray deviceAlarms = new JSONArray(storedDeviceAlarms);
            JSONArray appAlarms = new JSONArray(storedAppAlarms);

            // If either list is empty, the device list restarts empty.
            if (appAlarms.length() == 0 || deviceAlarms.length() == 0)
                deviceAlarms = new JSONArray();

            if (appAlarms.length() == 0)
                appAlarms = new JSONArray();

            // The app list only replaces an entry with the same clockId and adds nothing for an
            // unknown id, so only the slots seeded by getClockTimer (0 to 3) can be updated.
            for (int i = 0; i < appAlarms.length(); i++) {
                JSONObject oneObj = appAlarms.getJSONObject(i);
                String name = oneObj.get("clockId").toString();
                String ids = Integer.toString(idClock);
                    if (ids.equals(name)) {
                        appAlarms.put(i,objClock);
                    }
                }


            // On the device list, a match is replaced when active and removed when inactive; with
            // no match, the new entry is appended whatever isActive is.
            int exist = 0;
            for (int i = 0; i < deviceAlarms.length(); i++) {
                JSONObject oneObj = deviceAlarms.getJSONObject(i);
                String name = oneObj.get("id").toString();
                if (isActive == 1){
                    if (Integer.toString(idClock).equals(name)) {
                        deviceAlarms.put(i, obj);
                        exist = 1;

                    }
                } else{
                if (Integer.toString(idClock).equals(name)) {
                    deviceAlarms.remove(i);
                    exist =1;

                    }
                }
            }
            if (exist == 0){
                deviceAlarms.put(obj);
            }

            System.out.println(deviceAlarms);
            System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
            System.out.println(appAlarms);

            SaveKeyValues.putStringValues("alarms",deviceAlarms.toString());
            editor.putString("alarms",appAlarms.toString());
            editor.apply();


            // If building the command fails, an empty command is kept; the command goes out only
            // when SDKTools.mService exists.
            byte[] alarm = new byte[0];
            try {
                alarm = SendData.getSetAlarmValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (SDKTools.mService != null)
                SDKCmdMannager.setAlarms(alarm);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        getClockTimer(true);

    }

    /**
     * Replies with the app alarm list and always sends, whatever send is. An empty list is first
     * seeded with four inactive alarms, ids 0 to 3 with all eight weekday slots 0, and saved.
     * clockId in the reply is the list position, not the stored id.
     */
    @Override
    public void getClockTimer(boolean send) {
        isMeasuring = true;
        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        SaveKeyValues.getStringValues("alarms", "[]");
        String storedAppAlarms=prefs.getString("alarms","[]");
        JSONArray array ;
        JSONArray objArray = new JSONArray();
        JSONObject obj ;
        try {

            array = new JSONArray(storedAppAlarms);

            if (array.length() == 0) {
                objArray = new JSONArray();
                for (int i=0;i<4;i++) {

                    obj = new JSONObject();

                    obj.put("clockId", i).put("isActive", 0).put("intervalRepeat", 0).put("hours", 0).put("minutes", 0);


                    JSONArray jsonArr = new JSONArray("[0,0,0,0,0,0,0,0]");
                    obj.put("weeksRepeat", jsonArr);

                    objArray.put(obj);

                    System.out.println("first loop");
                    System.out.println(objArray);


                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("alarms", objArray.toString());
                editor.apply();
                response.addObjectToResponse("alarms",objArray).sendResponse();

            } else {

                objArray = new JSONArray();

                JSONObject oldObj = null;

                for (int i=0;i<array.length();i++) {
                    oldObj = array.getJSONObject(i);
                    obj = new JSONObject();
                    obj.put("clockId", i).put("isActive", oldObj.get("isActive")).put("intervalRepeat", oldObj.get("intervalRepeat")).put("hours", oldObj.get("hours")).put("minutes", oldObj.get("minutes"));
                    String week = oldObj.getString("weeksRepeat");
                    JSONArray jsonArr = new JSONArray(week);
                    obj.put("weeksRepeat", jsonArr);

                    objArray.put(obj);
                }

                response.addObjectToResponse("alarms",objArray).sendResponse();
            }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            isMeasuring = false;
    }

    /**
     * Stores the interval in 15-minute steps using integer division, so 50 minutes is saved as 3
     * and reported back as 45. The key includes the R.id.long_sit_time resource id, and the
     * previous step count (default 4) goes to setSendBeforeValue first. The map must hold minutes.
     */
    @Override
    public void setSedentary(HashMap<String, Integer> parameters) {

        SendData.setSendBeforeValue("longsit_" + R.id.long_sit_time, 0, "" + SaveKeyValues.getIntValues("longsit_" + R.id.long_sit_time, 4));
            SaveKeyValues.putIntValues("longsit_" + R.id.long_sit_time, (parameters.get("minutes") / 15));
        SDKTools.mService.commandPoolWrite(SendData.getSetLongSitValue(), "设置久坐提醒");

        getSedentary(true);


    }

    @Override
    public void getSedentary(boolean send) {
        // With the default of 4 steps, the reply is 60 minutes.
        Integer longSit = SaveKeyValues.getIntValues("longsit_" + R.id.long_sit_time, 4);
        response.addObjectToResponse("minutes", longSit*15
        ).sendResponse();
    }

    /**
     * Ignores the map and replies 0.
     */
    @Override
    public void setDrinkReminder(HashMap<String, Integer> parameters) {
        getDrinkReminder(true);
    }

    @Override
    public void getDrinkReminder(boolean send) {
        response.addObjectToResponse("minutes", 0).sendResponse();
    }

    /**
     * All three start methods send the same measurement command and differ only in
     * selectedCommand, which setData uses to pick the reply. hearting is toggled, so a second call
     * flips it back, and only this method sets isMeasuring.
     */
    @Override
    public void startHeart() {
        isMeasuring = true;
        selectedCommand = selectedCommandTable.Heart;

        SDKTools.hearting = !SDKTools.hearting;
        SDKCmdMannager.startMeasureHeatRate();


    }

    @Override
    public void startBloodPressure() {
        selectedCommand = selectedCommandTable.Pressure;

        SDKTools.hearting = !SDKTools.hearting;
        SDKCmdMannager.startMeasureHeatRate();



    }
    @Override
    public void shakePhoto() {

    }

    @Override
    public void retrieveAllData() {

    }

    @Override
    public void smsNotification(HashMap<String, Object> parameters) {
        // The map must hold name and body as strings.
        SDKTools.mService.pushMessage(BluetoothLeService.PUSH_SMS, (String) parameters.get("name"), (String) parameters.get("body"));
    }

    @Override
    public void chatNotification(HashMap<String, Object> parameters) {
        // type is numbered as in LeFunWrapper.sendNotify; other types push nothing.
        int app;
        // type must be present as an Integer, because the cast and the switch unbox it.
        switch ((Integer) parameters.get("type")) {
            case 1:
                app = BluetoothLeService.PUSH_QQ;
                break;
            case 3:
                app = BluetoothLeService.PUSH_FACEBOOK;
                break;
            case 4:
                app = BluetoothLeService.PUSH_TWITTER;
                break;
            case 5:
                app = BluetoothLeService.PUSH_WHATSAPP;
                break;
            case 7:
                app = BluetoothLeService.PUSH_KAKAOTALK;
                break;
            default:
                return;
        }
        SDKTools.mService.pushMessage(app, (String) parameters.get("title"), (String) parameters.get("body"));
    }

    @Override
    public void callNotification(HashMap<String, Object> parameters) {
        // Pushes the phone value with an empty body.
        SDKTools.mService.pushMessage(BluetoothLeService.PUSH_CALL, (String) parameters.get("phone"), "");
    }

    /**
     * Rebuilds the heart history newest first from measure_history, adding one entry per stored
     * string that has heart; an unparseable string is skipped after its stack trace. Sends
     * whatever send is.
     */
    @Override
    public void hearthData(boolean send) {
        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        try {
            measureHistory = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("measure_history", ObjectSerializer.serialize(new ArrayList<String>())));
        } catch ( IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
            System.out.println("saved heart is  ---------- "+measureHistory);

        JSONArray array = new JSONArray();
        JSONObject obj;

        for (int i = 0;i < measureHistory.size();i++){
            obj = new JSONObject();
            String prev_object = measureHistory.get(i);
            System.out.println(prev_object);
            try {
                JSONObject temp = new JSONObject(prev_object);


                if(temp.has("heart")) {
                        obj.put("date", temp.get("time"));
                        obj.put("measure", Integer.parseInt(temp.get("heart").toString()));
                        array.put(obj);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        response.addObjectToResponse("measures",array).sendResponse();
    }

    /**
     * Same walk as hearthData, giving measureMin from lowBlood and measureMax from highBlood.
     */
    @Override
    public void bloodPressureData(boolean send) {
        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        try {
            measureHistory = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("measure_history", ObjectSerializer.serialize(new ArrayList<String>())));
        } catch ( IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        System.out.println("saved bp is  ---------- "+measureHistory);
        JSONArray array = new JSONArray();
        JSONObject obj;

        for (int i = 0;i < measureHistory.size();i++){
            obj = new JSONObject();
            String prev_object = measureHistory.get(i);
            System.out.println(prev_object);
            try {
                JSONObject temp = new JSONObject(prev_object);
                if(temp.has("lowBlood")&& temp.has("highBlood")) {
                        obj.put("date",temp.get("time"));
                        obj.put("measureMin", Integer.parseInt(temp.get("lowBlood").toString()));
                        obj.put("measureMax", Integer.parseInt(temp.get("highBlood").toString()));
                        array.put(obj);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        response.addObjectToResponse("measures",array).sendResponse();
    }

    /**
     * Same walk as hearthData for the oxygen value.
     */
    @Override
    public void oxygenData(boolean send) {
        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);
        try {
            measureHistory = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("measure_history", ObjectSerializer.serialize(new ArrayList<String>())));
        } catch ( IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        System.out.println("saved oxygen is  ---------- "+measureHistory);
        JSONArray array = new JSONArray();
        JSONObject obj;

        for (int i = 0;i < measureHistory.size();i++){
            obj = new JSONObject();
            String prev_object = measureHistory.get(i);
            System.out.println(prev_object);
            try {
                JSONObject temp = new JSONObject(prev_object);
                if(temp.has("oxygen")) {
                        System.out.println("last value of oxygen is -------" + temp.get("oxygen"));

                        obj.put("date", temp.get("time"));
                        obj.put("measure", Integer.parseInt(temp.get("oxygen").toString()));
                        array.put(obj);
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        response.addObjectToResponse("measures",array).sendResponse();
    }

    @Override
    public void startOxygen() {
        // Unlike startHeart, this leaves isMeasuring as it is.
        selectedCommand = selectedCommandTable.Oxygen;

        SDKTools.hearting = !SDKTools.hearting;
        SDKCmdMannager.startMeasureHeatRate();

    }

    /**
     * Hands temp_list to addReverseObjectToResponse in stored order, oldest first; an unreadable
     * list becomes empty.
     */
    @Override
    public void temperatureData(boolean send) {

        SharedPreferences prefs = mainActivity.getSharedPreferences("adriano_wearable", Context.MODE_PRIVATE);

        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(prefs.getString("temp_list", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response.addReverseObjectToResponse("measures",array).sendResponse();

    }

    /**
     * Sends no device command and only replies with the stored temperature history.
     */
    @Override
    public void startTemperature() {

        temperatureData(true);
    }

    @Override
    public void startScan() {

    }

    /**
     * The reply comes later: the device answers with a PEDOMETER message, whose handling stores
     * the totals, sends through sendPedoData and clears isMeasuring.
     */
    @Override
    public void pedometerData(boolean send) {
        isMeasuring=true;
        SDKCmdMannager.getTotalSportData();
    }

    /**
     * getSleepData first sends the real seven nights. The loop then builds seven placeholder days,
     * dataForMethods minus 1 to 7 days, with every duration 00:00 and quality 3. With send they go
     * out through another sendResponse call; without it they wait in the response under
     * spleepData.
     */
    @Override
    public void sleepData(String measureDate, String unit, boolean send) {

        isMeasuring=true;
        getSleepData();

        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();

        for (int i =1; i <= historyDays; i++) {

            // int milliseconds: 7 days is 604,800,000, below the int limit of 2,147,483,647, while
            // 25 days would not fit.
            long current = 1000 * 60 * 60 * 24 * i;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String oldDate = null;
            try {
                Date d = sdf.parse(dataForMethods);
                oldDate = sdf.format(new Date(d.getTime() - current));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {

                    JSONObject dayObj = new JSONObject();
                    dayObj.put("sleepQuality", 3);
                    dayObj.put("wideAwake", "00:00");
                    dayObj.put("lightSleep", "00:00");
                    dayObj.put("deepSleep", "00:00");
                    dayObj.put("totalDuration", "00:00");
                    dayObj.put("date", oldDate);

                // lastValue here is the day before dataForMethods.
                if (i==1 && send)
                    response.addObjectToResponse("lastValue",dayObj);
                else if (i==1) {
                    obj.put("lastValue",dayObj);
                }


                array.put(dayObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(send) {
            response.addObjectToResponse("oldValues", array).sendResponse();
        }else{
            try {
                obj.put("oldValues", array);
            }catch (JSONException e){
                e.printStackTrace();
            }
            response.addObjectToResponse("spleepData",obj);
        }

    }

    @Override
    public void findBracelet() {
        SDKCmdMannager.findWatch();
    }
}
