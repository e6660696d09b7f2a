// Device stand-in kept in memory by the TJD L4 SDK stand-in: the LeFun band at the other end of the TJD
// link. The start's devices.LeFunBand puts it in range, gives it readings and makes it ask for the phone;
// it keeps what the app's commands set and its records (measurements, activity, sleep) by day.
package com.tjdL4.tjdmain;

import android.content.Intent;
import android.os.SystemClock;

import com.tjdL4.tjdmain.contr.AlarmClock;
import com.tjdL4.tjdmain.contr.BractletFuncSet;
import com.tjdL4.tjdmain.contr.BractletUISet;
import com.tjdL4.tjdmain.contr.TimeUnitSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class RemoteBand {
    private static Map<String, RemoteBand> inRange;

    public final String name;
    public final String mac;
    /** Where the band tells what it received (the start prints it). */
    private final Consumer<String> received;
    /** The band's clock: set from the phone's when the band is made, it runs with the main looper's time. */
    private final long clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
    /** The latest readings the run gave the band (what its sensors read, its battery and versions). */
    private final Map<String, Object> readings = new HashMap<>();

    public final BractletFuncSet.FuncSetData switches = new BractletFuncSet.FuncSetData();
    public int sedentaryMinutes;
    public int drinkMinutes;
    public final AlarmClock.AlarmClockData[] alarms = new AlarmClock.AlarmClockData[5];
    public final TimeUnitSet.TimeUnitSetData timeSetting = new TimeUnitSet.TimeUnitSetData();

    /** Heart rate measurements: time (yyyy-MM-dd HH:mm:ss), bpm. */
    public final List<String[]> heart = new ArrayList<>();
    /** Blood pressure measurements: time, low, high. */
    public final List<String[]> pressure = new ArrayList<>();
    /** Activity since the reading before: time, steps, distance (m), calories (kcal). */
    public final List<Object[]> activity = new ArrayList<>();
    /** Sleep: start (yyyy-MM-dd HH:mm), minutes, type (deep, light or awake). */
    public final List<Object[]> sleep = new ArrayList<>();

    public RemoteBand(String name, String mac, Consumer<String> received) {
        this.name = name;
        this.mac = mac;
        this.received = received;
        for (int id = 0; id < alarms.length; id++) {
            alarms[id] = new AlarmClock.AlarmClockData();
            alarms[id].clockId_int = id;
        }
    }

    public static void putInRange(RemoteBand band) {
        if (inRange == null)
            inRange = new HashMap<>();
        inRange.put(band.mac, band);
    }

    public static RemoteBand inRange(String mac) {
        return inRange == null ? null : inRange.get(mac);
    }

    /** Keys: battery, hwVersion, swVersion, heart, systolic, diastolic, oxygen, steps, distance, calories, sleep. */
    @SuppressWarnings("unchecked")
    public void setReadings(Map<String, Object> given) {
        readings.putAll(given);
        if (given.containsKey("steps") || given.containsKey("distance") || given.containsKey("calories"))
            activity.add(new Object[]{now(), number(given.get("steps")).intValue(),
                    number(given.get("distance")).doubleValue(), number(given.get("calories")).doubleValue()});
        if (given.get("sleep") != null)
            for (Map<String, Object> part : (List<Map<String, Object>>) given.get("sleep"))
                sleep.add(new Object[]{part.get("start"), number(part.get("minutes")).intValue(), part.get("type")});
    }

    /** The band asks the phone to ring: the SDK passes it on as its tjdsmart.ToUi broadcast. */
    public void askFindPhone() {
        if (Link.connected() != this)
            return;
        Link.later(() -> Link.application.sendBroadcast(new Intent("tjdsmart.ToUi")
                .setPackage(Link.application.getPackageName()).putExtra("ToUi_d1", "FindPhone_Ring")));
    }

    public Object reading(String key) {
        return readings.get(key);
    }

    public void received(String what) {
        received.accept(what);
    }

    /** A measurement of heart, pressure or oxygen from the band's readings: recorded, and as the SDK reports it. */
    public String measure(String kind) {
        Object value = readings.get(kind.equals("pressure") ? "systolic" : kind);
        if (value == null || kind.equals("pressure") && readings.get("diastolic") == null)
            return null;
        int reading = number(value).intValue();
        if (kind.equals("heart")) {
            heart.add(new String[]{now(), String.valueOf(reading)});
        } else if (kind.equals("pressure")) {
            int low = number(readings.get("diastolic")).intValue();
            pressure.add(new String[]{now(), String.valueOf(low), String.valueOf(reading)});
            return reading + "/" + low;
        }
        return String.valueOf(reading);
    }

    /** The screen pages: a page shows when the band has readings for it. */
    public BractletUISet.UISetData pages() {
        BractletUISet.UISetData pages = new BractletUISet.UISetData();
        pages.mSW_step = readings.containsKey("steps");
        pages.mSW_dis = readings.containsKey("distance");
        pages.mSW_kal = readings.containsKey("calories");
        pages.mSW_hear = readings.containsKey("heart");
        pages.mSW_pree = readings.containsKey("systolic");
        return pages;
    }

    private String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clockOffset + SystemClock.uptimeMillis()));
    }

    private static Number number(Object value) {
        return value == null ? 0 : (Number) value;
    }
}
