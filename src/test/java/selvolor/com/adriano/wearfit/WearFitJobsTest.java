/*
 * Runs each WearFit job through Host against a simulated W8 band and checks the replies and the
 * lines the band received. The connected helper feeds the band's readings before connecting, so
 * getters can answer from them. The sleep, pedometer and allCurrentData tests call sync first so
 * that the history is fetched before it is read. The static helpers append the W8 name and MAC to
 * each request before its arguments.
 */
package selvolor.com.adriano.wearfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import start.Host;

/** Each WearFit job, run as the start runs it: a W8 band in range, the Dart side calling MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WearFitJobsTest {
    /**
     * The W8 band's MAC, used in each request and readings line.
     */
    static final String MAC = "D0:00:00:00:00:08";
    /**
     * One set of readings serves most tests: battery, versions, steps, calories, heart, blood
     * pressure, oxygen, and a night of 100 minutes deep, 270 light and 15 awake.
     */
    static final String READINGS = "\"battery\":76,\"bandType\":11,\"hwVersion\":\"W8-HW2\",\"swVersion\":\"1.4.2\","
            + "\"steps\":4200,\"calories\":180,\"heart\":71,\"systolic\":121,\"diastolic\":79,\"oxygen\":97,"
            + "\"sleep\":[{\"start\":\"2026-12-15 23:00\",\"minutes\":100,\"type\":\"deep\"},"
            + "{\"start\":\"2026-12-16 00:40\",\"minutes\":270,\"type\":\"light\"},"
            + "{\"start\":\"2026-12-16 05:10\",\"minutes\":15,\"type\":\"awake\"}]";

    /** A W8 band in range with its readings, and the app connected to it. */
    static Host connected(String readings) {
        // connectDevice's reply is read right away, without idling.
        Host host = Host.start();
        host.line("{\"band\":\"wearfit\",\"name\":\"W8\",\"mac\":\"" + MAC + "\"}");
        host.line("{\"readings\":\"" + MAC + "\"," + readings + "}");
        call(host, "connectDevice", "");
        return host;
    }

    /**
     * The arguments must begin with a comma when not empty; returns the latest reply for the
     * method.
     */
    static JSONObject call(Host host, String method, String arguments) {
        host.line("{\"method\":\"" + method + "\",\"name\":\"W8\",\"mac\":\"" + MAC + "\"" + arguments + "}");
        return host.last(method);
    }

    /** The first commit's allCurrentData waits 2 s before its first sync. */
    static void sync(Host host) {
        call(host, "allCurrentData", "");
        host.idle(2000);
    }

    @Test
    public void connectIsConnectedDisconnect() throws Exception {
        Host host = connected(READINGS);
        // connectDevice's reply carries 257 as its state, while isConnected reports 1.
        assertEquals(257, host.last("connectDevice").getInt("connectionState"));
        JSONObject state = call(host, "isConnected", "");
        assertEquals(1, state.getInt("connectionState"));
        assertEquals(MAC, state.getString("mac"));
        assertEquals("W8", state.getString("name"));

        call(host, "disconnectDevice", "");
        state = call(host, "isConnected", "");
        assertEquals(0, state.getInt("connectionState"));
        // After disconnecting the reply's mac is empty.
        assertEquals("", state.getString("mac"));
    }

    @Test
    public void batteryLevel() throws Exception {
        Host host = connected(READINGS);
        assertEquals(76, call(host, "batteryLevel", "").getInt("batteryLevel"));
        // batteryLevel sends the band a query and answers with the fed 76.
        assertTrue(host.bandLines.contains("band W8 received: battery level?"));
    }

    @Test
    public void version() throws Exception {
        Host host = connected(READINGS);
        JSONObject version = call(host, "version", "");
        assertEquals("W8-HW2", version.getString("hwVersion"));
        assertEquals("1.4.2", version.getString("swVersion"));
    }

    @Test
    public void setAndGetParameters() throws Exception {
        Host host = connected(READINGS);
        call(host, "setParameters", ",\"height\":\"180\",\"weight\":\"75\",\"unit\":\"0\",\"time\":\"1\",\"age\":\"30\",\"gender\":\"1\"");
        // The call gives unit "0" and no step goal, yet the band line shows unit 1 and step goal
        // 5000.
        assertTrue(host.bandLines.contains(
                "band W8 received: user profile: unit 1, age 30, height 180 cm, weight 75 kg, hand 1, step goal 5000"));
        JSONObject parameters = call(host, "getParameters", "");
        // Values come back as bare numbers, without unit words.
        assertEquals("180", parameters.getString("height"));
        assertEquals("75", parameters.getString("weight"));
        assertEquals(30, parameters.getInt("age"));
        assertEquals(1, parameters.getInt("gender"));
    }

    @Test
    public void allCurrentDataSyncsTheHistory() throws Exception {
        Host host = connected(READINGS);
        sync(host);
        JSONObject features = host.last("allCurrentData");
        // The flags show heart as supported and temperature as not.
        assertEquals(1, features.getInt("heart"));
        assertEquals(0, features.getInt("temperature"));
        // A sync sets the band's clock and then asks for history.
        assertTrue(host.bandLines.stream().anyMatch(line -> line.startsWith("band W8 received: clock ")));
        assertTrue(host.bandLines.stream().anyMatch(line -> line.startsWith("band W8 received: sync from ")));
        // After the sync heartData holds the fed 71.
        assertEquals(71, call(host, "heartData", "").getJSONArray("measures").getJSONObject(0).getInt("measure"));
    }

    @Test
    public void getAndSetAllCurrentSettings() throws Exception {
        Host host = connected(READINGS);
        // raiseHand reads 0 before any set.
        assertEquals(0, call(host, "getAllCurrentSettings", "").getInt("raiseHand"));
        JSONObject settings = call(host, "setAllCurrentSettings", ",\"raiseHand\":1,\"sedentary\":0");
        // setAllCurrentSettings replies with the settings as they now stand.
        assertEquals(1, settings.getInt("raiseHand"));
        assertTrue(host.bandLines.contains("band W8 received: raise to light on"));
        assertEquals(1, call(host, "getAllCurrentSettings", "").getInt("raiseHand"));
    }

    @Test
    public void setAndGetClockTimer() throws Exception {
        Host host = connected(READINGS);
        // Four alarm slots exist before any set.
        assertEquals(4, call(host, "getClockTimer", "").getJSONArray("alarms").length());
        call(host, "setClockTimer", ",\"clockId\":1,\"isActive\":1,\"intervalRepeat\":0,\"hours\":\"7\",\"minutes\":\"30\","
                + "\"weeksRepeat\":[0,1,1,1,1,1,0,0]");
        assertTrue(host.bandLines.contains("band W8 received: alarm 1 on 07:30 days 11111"));
        // Slot 1 matches clockId 1.
        JSONObject alarm = call(host, "getClockTimer", "").getJSONArray("alarms").getJSONObject(1);
        assertEquals(1, alarm.getInt("isActive"));
        assertEquals(7, alarm.getInt("hours"));
        assertEquals(30, alarm.getInt("minutes"));
        assertEquals("[0,1,1,1,1,1,0,0]", alarm.getJSONArray("weeksRepeat").toString());
    }

    @Test
    public void findBracelet() {
        Host host = connected(READINGS);
        call(host, "findBracelet", "");
        assertTrue(host.bandLines.contains("band W8 received: vibrate"));
    }

    @Test
    public void setAndGetSedentary() throws Exception {
        Host host = connected(READINGS);
        call(host, "setSedentary", ",\"minutes\":45");
        // The 45 minutes go out with a fixed 08:00-22:00 window.
        assertTrue(host.bandLines.contains("band W8 received: sedentary on 08:00-22:00 every 45 min"));
        assertEquals(45, call(host, "getSedentary", "").getInt("minutes"));
    }

    @Test
    public void setAndGetDrinkReminder() throws Exception {
        Host host = connected(READINGS);
        // The 30 minutes are not kept: both the set and the get answer 0.
        assertEquals(0, call(host, "setDrinkReminder", ",\"minutes\":30").getInt("minutes"));
        assertEquals(0, call(host, "getDrinkReminder", "").getInt("minutes"));
    }

    @Test
    public void heartMeasurement() throws Exception {
        Host host = connected("\"heart\":88");
        JSONArray measures = call(host, "startHeart", "").getJSONArray("measures");
        // startHeart returns the 88 at once.
        assertEquals(88, measures.getJSONObject(0).getInt("measure"));
        host.idle(60000);
        // After 60 s the band is told to stop, and heartData matches what startHeart returned.
        assertTrue(host.bandLines.contains("band W8 received: measure heart rate stop"));
        assertEquals(measures.toString(), call(host, "heartData", "").getJSONArray("measures").toString());
    }

    @Test
    public void bloodPressureMeasurement() throws Exception {
        Host host = connected("\"systolic\":121,\"diastolic\":79");
        JSONObject measure = call(host, "startBloodPressure", "").getJSONArray("measures").getJSONObject(0);
        // measureMax carries the systolic 121 and measureMin the diastolic 79.
        assertEquals(121, measure.getInt("measureMax"));
        assertEquals(79, measure.getInt("measureMin"));
        assertEquals(measure.toString(),
                call(host, "bloodPressureData", "").getJSONArray("measures").getJSONObject(0).toString());
    }

    @Test
    public void oxygenMeasurement() throws Exception {
        Host host = connected("\"oxygen\":97");
        assertEquals(97, call(host, "startOxygen", "").getJSONArray("measures").getJSONObject(0).getInt("measure"));
        assertEquals(97, call(host, "oxygenData", "").getJSONArray("measures").getJSONObject(0).getInt("measure"));
    }

    @Test
    public void temperatureMeasurement() throws Exception {
        Host host = connected("\"temperature\":36.6");
        // Both replies are empty even though a temperature reading was fed.
        assertEquals(0, call(host, "startTemperature", "").getJSONArray("measures").length());
        assertEquals(0, call(host, "temperatureData", "").getJSONArray("measures").length());
    }

    @Test
    public void sleepData() throws Exception {
        Host host = connected(READINGS);
        // sleepData is read after two syncs.
        sync(host);
        sync(host);
        JSONObject night = call(host, "sleepData", "").getJSONObject("lastValue");
        // Deep 100 minutes read 01:40, light 270 read 04:30 and awake 15 read 00:15.
        assertEquals("01:40", night.getString("deepSleep"));
        assertEquals("04:30", night.getString("lightSleep"));
        assertEquals("00:15", night.getString("wideAwake"));
        // The total of 6:10 is deep plus light, 370 minutes, without the awake time, and its hours
        // are not zero-padded.
        assertEquals("6:10", night.getString("totalDuration"));
    }

    @Test
    public void pedometerData() throws Exception {
        Host host = connected(READINGS);
        sync(host);
        JSONObject today = call(host, "pedometerData", "").getJSONObject("lastValue");
        assertEquals(4200, today.getInt("stepCount"));
        assertEquals(180, today.getInt("energy"));
        // 3150 is expected even though no distance reading was fed.
        assertEquals(3150, today.getInt("distance"));
    }

    @Test
    public void notificationsShowOnTheBand() {
        Host host = connected(READINGS);
        call(host, "smsNotification", ",\"body\":\"See you at 8\"");
        call(host, "chatNotification", ",\"title\":\"Ann\",\"body\":\"Hi there\",\"type\":5");
        // A type 3 chat sends no band line, so the last three lines are the SMS, the type 5 chat
        // and the call.
        call(host, "chatNotification", ",\"title\":\"Bo\",\"body\":\"no WearFit code\",\"type\":3");
        call(host, "callNotification", ",\"phone\":\"+44 20 7946 0000\"");
        List<String> messages = host.bandLines.subList(host.bandLines.size() - 3, host.bandLines.size());
        // The chat line shows the body, not the title.
        assertEquals(List.of("band W8 received: message SMS: See you at 8", "band W8 received: message WhatsApp: Hi there",
                "band W8 received: message call: +44 20 7946 0000"), messages);
    }

    @Test
    public void findPhoneRingsAndVibrates() {
        Host host = connected(READINGS);
        // The wrapper's static media player is idle before the request and playing after it.
        assertFalse(WearFitWrapper.mp.isPlaying());
        host.line("{\"findPhone\":\"" + MAC + "\"}");
        assertTrue(WearFitWrapper.mp.isPlaying());
        assertTrue(shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
