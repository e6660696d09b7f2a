package com.fenrozo.bluetooth.fitprolib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Hands the events of BluetoothLeService to an app Handler: each event is a Message whose what is
 * the event code and whose data holds the event's map under "Datas".
 */
public class LeReceiver {
    public static final String ACTION = "com.fenrozo.bluetooth.fitprolib.LE_EVENT";
    private static final String EXTRA_WHAT = "what";
    private static final String EXTRA_DATAS = "Datas";

    /** Link up or down: "state" 1 or 0. */
    public static final int CONNECTION = 2;
    /** "battery": percent. */
    public static final int BATTERY = 4;
    /** The day's totals: "step", "distance" (km), "calory" (kcal). */
    public static final int PEDOMETER = 5;
    /** "temps": degrees Celsius. */
    public static final int TEMPERATURE = 6;
    /** The band's answer to the alarms: "is_ok" "1" or "0". */
    public static final int ALARM_RESULT = 35;
    /** A measurement's result: "measuredata", a MeasureDetailsModel. */
    public static final int MEASURE_DATA = 60;
    /** The band ended the measurement. */
    public static final int MEASURE_END = 61;
    /** The band's answer to the measurement switch: "is_ok" "1" or "0". */
    public static final int MEASURE_SWITCH = 64;
    /** The band looks for the phone. */
    public static final int FIND_PHONE = 80;
    /** Sleep records: "sleepData", a SleepDetailsModel. */
    public static final int SLEEP_DATA = 90;

    private final Context context;
    private final Handler handler;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = handler.obtainMessage(intent.getIntExtra(EXTRA_WHAT, 0));
            Bundle data = new Bundle();
            data.putSerializable(EXTRA_DATAS, intent.getSerializableExtra(EXTRA_DATAS));
            message.setData(data);
            handler.sendMessage(message);
        }
    };

    public LeReceiver(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void registerLeReceiver() {
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Sends one event to the app's registered LeReceivers. */
    public static void send(Context context, int what, HashMap<String, Object> datas) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_WHAT, what);
        intent.putExtra(EXTRA_DATAS, (Serializable) datas);
        context.sendBroadcast(intent);
    }
}
