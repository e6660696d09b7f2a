/*
 * Runs each FitPro job for an LH716 band through the JSON line interface and checks both the reply
 * and what the band received. Most tests start with connect, which grants storage, puts the band
 * in range, optionally gives it readings and sends connectDevice. call then sends one method line
 * with the band's name and mac and returns the latest reply for that method. bandGot looks for an
 * exact line in the band's log. host holds one test's run, so every test begins with a fresh Host.
 */
package selvolor.com.adriano.fitpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.fenrozo.bluetooth.fitprolib.utils.SDKTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import devices.FitProBand;
import start.Host;

/** Each FitPro job, run as the start runs it, for an LH716 band. */
@RunWith(RobolectricTestRunner.class)
public class FitProJobsTest {
    /**
     * The same mac goes on every call and every readings line, so all of them address one band.
     */
    static final String MAC = "C0:00:00:00:00:07";
    Host host;

    /** SDK set up, the band in range with these readings (JSON members, or null), connected. */
    void connect(String readings) {
        host = Host.start();
        host.line("{\"grant\":\"storage\"}");
        host.line("{\"band\":\"fitpro\",\"name\":\"LH716\",\"mac\":\"" + MAC + "\"}");
        if (readings != null)
            host.line("{\"readings\":\"" + MAC + "\"," + readings + "}");
        call("connectDevice", "");
    }

    JSONObject call(String method, String arguments) {
        // The arguments are added after a comma only when they are not empty. For example,
        // call("isConnected", "") sends
        // {"method":"isConnected","name":"LH716","mac":"C0:00:00:00:00:07"}.
        host.line("{\"method\":\"" + method + "\",\"name\":\"LH716\",\"mac\":\"" + MAC + "\""
                + (arguments.isEmpty() ? "" : "," + arguments) + "}");
        return host.last(method);
    }

    boolean bandGot(String line) {
        // Matches a whole line the band logged, not a part of one.
        return host.bandLines.contains("band LH716 received: " + line);
    }

    @Test
    public void connectIsConnectedDisconnect() throws Exception {
        connect(null);
        // The link comes up after connectDevice has answered.
        assertEquals(0, host.last("connectDevice").getInt("connectionState"));
        // Connecting sends the band a bind command.
        assertTrue(bandGot("bind"));
        JSONObject connected = call("isConnected", "");
        assertEquals(1, connected.getInt("connectionState"));
        assertEquals(MAC, connected.getString("mac"));
        assertEquals("LH716", connected.getString("name"));
        assertEquals(0, call("disconnectDevice", "").getInt("connectionState"));
        assertEquals(0, call("isConnected", "").getInt("connectionState"));
        // Disconnecting again connects nothing.
        call("disconnectDevice", "");
        // Waits long enough for any delayed reconnect to happen, so the next check would catch
        // one.
        host.idle(10000);
        assertEquals(0, call("isConnected", "").getInt("connectionState"));
    }

    @Test
    public void batteryLevel() throws Exception {
        connect("\"battery\":80");
        assertEquals(80, call("batteryLevel", "").getInt("batteryLevel"));
    }

    @Test
    public void version() throws Exception {
        connect("\"hwVersion\":\"LH716-V1.2\"");
        assertEquals("LH716-V1.2", call("version", "").getString("hwVersion"));
    }

    @Test
    public void parametersAreStoredAndSentOnConnection() throws Exception {
        host = Host.start();
        host.line("{\"grant\":\"storage\"}");
        host.line("{\"band\":\"fitpro\",\"name\":\"LH716\",\"mac\":\"" + MAC + "\"}");
        // The parameters are set before connectDevice. The next check shows that connecting sends
        // them to the band.
        call("setParameters", "\"height\":\"180\",\"weight\":\"75\",\"unit\":\"CM KG\",\"time\":\"1\",\"age\":\"30\",\"gender\":\"1\"");
        call("connectDevice", "");
        // Gender "1" reaches the band as sex 0, and unit "CM KG" as unit 1. The time argument does
        // not appear in this line.
        assertTrue(bandGot("user sex 0 age 30 height 180 weight 75 unit 1"));
        JSONObject parameters = call("getParameters", "");
        assertEquals("180", parameters.getString("height"));
        assertEquals("75", parameters.getString("weight"));
        assertEquals("CM KG", parameters.getString("unit"));
        // age and gender come back as numbers, while height, weight and unit come back as the
        // strings that were sent.
        assertEquals(30, parameters.getInt("age"));
        assertEquals(1, parameters.getInt("gender"));
    }

    @Test
    public void allCurrentDataFollowsWhatTheBandSupports() throws Exception {
        connect("\"distance\":1000,\"heart\":70");
        JSONObject data = call("allCurrentData", "");
        // The reply holds 1 or 0 flags for each kind of data, not the readings themselves:
        // distance 1000 becomes 1, and oxygen is 1 even though no oxygen reading was given.
        assertEquals(1, data.getInt("distance"));
        assertEquals(1, data.getInt("heart"));
        assertEquals(1, data.getInt("oxygen"));
        assertEquals(0, data.getInt("temperature"));
    }

    @Test
    public void setAndGetAllCurrentSettings() throws Exception {
        connect(null);
        JSONObject set = call("setAllCurrentSettings", "\"raiseHand\":1,\"sedentary\":0");
        assertEquals(1, set.getInt("raiseHand"));
        assertEquals(0, set.getInt("sedentary"));
        // With raiseHand 1, the band gets raise to light from 08:00 to 22:00. With sedentary 0,
        // the band gets a line with open 0 and time 4.
        assertTrue(bandGot("raise to light 1 from 08:00 to 22:00"));
        assertTrue(bandGot("sedentary siesta 0 open 0 threshold 150 time 4 from 8h to 22h days 1111111"));
        assertEquals(1, call("getAllCurrentSettings", "").getInt("raiseHand"));
    }

    @Test
    public void setAndGetClockTimer() throws Exception {
        connect(null);
        call("setClockTimer", "\"clockId\":1,\"isActive\":1,\"intervalRepeat\":0,\"hours\":\"7\",\"minutes\":\"30\","
                + "\"weeksRepeat\":[1,0,0,0,0,0,0,1]");
        // The eight-entry weeksRepeat [1,0,0,0,0,0,0,1] reaches the band as days 11000000, and 7
        // and 30 as 07:30.
        assertTrue(bandGot("alarms [07:30 days 11000000]"));
        // Four alarms come back even though only one was set.
        assertEquals(4, call("getClockTimer", "").getJSONArray("alarms").length());
    }

    @Test
    public void findBracelet() {
        connect(null);
        call("findBracelet", "");
        assertTrue(bandGot("find band: vibrating"));
    }

    @Test
    public void setAndGetSedentary() throws Exception {
        connect(null);
        // 50 minutes asked gives 45 answered and read back, and the band line carries time 3.
        assertEquals(45, call("setSedentary", "\"minutes\":50").getInt("minutes"));
        assertTrue(bandGot("sedentary siesta 0 open 0 threshold 150 time 3 from 8h to 22h days 1111111"));
        assertEquals(45, call("getSedentary", "").getInt("minutes"));
    }

    @Test
    public void setAndGetDrinkReminder() throws Exception {
        connect(null);
        // 30 minutes asked is answered as 0, and get returns the same 0.
        assertEquals(0, call("setDrinkReminder", "\"minutes\":30").getInt("minutes"));
        assertEquals(0, call("getDrinkReminder", "").getInt("minutes"));
    }

    @Test
    public void heart() throws Exception {
        connect("\"heart\":72");
        call("startHeart", "");
        // startHeart first makes the band start a measurement.
        assertTrue(bandGot("measurement start"));
        host.idle(FitProBand.MEASURE_MILLIS);
        // After MEASURE_MILLIS the startHeart job sends a later reply with the result, and
        // host.last picks that reply, not the first answer that call returned.
        assertEquals(72, host.last("startHeart").getJSONArray("measures").getJSONObject(0).getInt("measure"));
        assertEquals(72, call("heartData", "").getJSONArray("measures").getJSONObject(0).getInt("measure"));
    }

    @Test
    public void bloodPressure() throws Exception {
        connect("\"heart\":72,\"systolic\":121,\"diastolic\":79");
        call("startBloodPressure", "");
        host.idle(FitProBand.MEASURE_MILLIS);
        JSONObject measure = call("bloodPressureData", "").getJSONArray("measures").getJSONObject(0);
        // The systolic reading comes back as measureMax and the diastolic as measureMin.
        assertEquals(121, measure.getInt("measureMax"));
        assertEquals(79, measure.getInt("measureMin"));
    }

    @Test
    public void oxygen() throws Exception {
        connect("\"heart\":72,\"oxygen\":97");
        call("startOxygen", "");
        host.idle(FitProBand.MEASURE_MILLIS);
        assertEquals(97, call("oxygenData", "").getJSONArray("measures").getJSONObject(0).getInt("measure"));
    }

    @Test
    public void temperature() throws Exception {
        connect(null);
        for (int i = 0; i < 9; i++)
            host.line("{\"readings\":\"" + MAC + "\",\"temperature\":36." + i + "}");
        // The first measure is the newest reading, 36.8.
        assertEquals(36.8, call("startTemperature", "").getJSONArray("measures").getJSONObject(0).getDouble("measure"), 0.001);
        // The oldest reading makes room for a new one.
        JSONArray measures = call("temperatureData", "").getJSONArray("measures");
        // Only eight of the nine readings are kept, and 36.0 is dropped. Index 1 holds 36.7, so
        // the list runs newest first.
        assertEquals(8, measures.length());
        assertEquals(36.7, measures.getJSONObject(1).getDouble("measure"), 0.001);
    }

    @Test
    public void sleepDataFromTheBandsRecords() throws Exception {
        connect(null);
        // Light 23:00 two days ago for 90 min, deep 00:30 yesterday for 120 min, light 02:30
        // yesterday for 240 min.
        host.line("{\"readings\":\"" + MAC + "\",\"sleep\":[" + part(-2, "23:00", 90, "light") + ","
                + part(-1, "00:30", 120, "deep") + "," + part(-1, "02:30", 240, "light") + "]}");
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        call("sleepData", "\"dateForData\":\"" + yesterday + "\"");
        JSONObject today = sleepDays().getJSONObject(0);
        assertEquals(yesterday, today.getString("date"));
        // Light sleep is 90 + 240 = 330 min, shown as 05:30. Deep sleep is 120 min, shown as
        // 02:00. The total is 450 min, shown as 07:30.
        assertEquals("05:30", today.getString("lightSleep"));
        assertEquals("02:00", today.getString("deepSleep"));
        assertEquals("07:30", today.getString("totalDuration"));
        assertEquals(3, today.getInt("sleepQuality"));
    }

    /** A sleep part starting at hour on today plus day. */
    static String part(int day, String hour, int minutes, String type) {
        // Today moved by day days, then formatted as a yyyy-MM-dd date followed by the hour.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, day);
        return "{\"start\":\"" + new SimpleDateFormat("yyyy-MM-dd ").format(at.getTime()) + hour + "\",\"minutes\":"
                + minutes + ",\"type\":\"" + type + "\"}";
    }

    /** The days of the first sleepData reply (the second holds the placeholder days). */
    JSONArray sleepDays() throws Exception {
        // Searches the replies from the oldest, so the first sleepData reply wins over later ones.
        for (String reply : host.replies)
            if (reply.contains("\"method\":\"sleepData\""))
                return new JSONObject(reply).getJSONArray("oldValues");
        // Fails the test when no sleepData reply was sent at all.
        throw new AssertionError("no sleepData reply");
    }

    @Test
    public void pedometerData() throws Exception {
        connect("\"steps\":3000,\"distance\":1250,\"calories\":120");
        call("pedometerData", "");
        JSONObject today = host.last("pedometerData").getJSONObject("lastValue");
        // The steps, distance and calories readings come back as stepCount, distance and energy in
        // lastValue.
        assertEquals(3000, today.getInt("stepCount"));
        assertEquals(1250, today.getInt("distance"));
        assertEquals(120, today.getInt("energy"));
    }

    @Test
    public void smsChatAndCallNotifications() {
        connect(null);
        call("smsNotification", "\"body\":\"hello\"");
        call("chatNotification", "\"title\":\"Ann\",\"body\":\"hi\",\"type\":5");
        call("callNotification", "\"phone\":\"555123\"");
        // The sms push uses the band's name as the sender, and the call push goes out with an
        // empty body.
        assertTrue(bandGot("push sms: LH716: hello"));
        assertTrue(bandGot("push whatsapp: Ann: hi"));
        assertTrue(bandGot("push call (shown at once): 555123: "));
    }

    @Test
    public void findPhoneRingsUntilOk() {
        connect(null);
        // A findPhone line stands for the band asking for the phone. It starts the ringtone, the
        // vibration and a dialog.
        host.line("{\"findPhone\":\"" + MAC + "\"}");
        assertTrue(SDKTools.mediaPlayer.isPlaying());
        assertTrue(shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("finding phone is active", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted on the main looper before checking that the ringtone
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SDKTools.mediaPlayer.isPlaying());
    }
}
