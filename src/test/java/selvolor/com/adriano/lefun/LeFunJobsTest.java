/*
 * Runs each LeFun job once through Host, against a simulated M3 band. Each test puts the band in
 * range and usually connects it. It then feeds readings for the band's MAC and checks a method's
 * JSON reply and the lines the band received. The static M3 fragment and the call and connect
 * helpers are also used by LeFunRulesTest, so both classes build requests the same way.
 */
package selvolor.com.adriano.lefun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

/** Each LeFun job run through MainActivity as the start runs it, with a band named M3. */
@RunWith(RobolectricTestRunner.class)
public class LeFunJobsTest {
    /**
     * JSON fields naming the band, without braces, embedded in every request and in the line that
     * puts M3 in range.
     */
    static final String M3 = "\"name\":\"M3\",\"mac\":\"C0:00:00:00:00:01\"";
    private Host host;

    /**
     * Runs before each test, so each test starts from a new Host with M3 in range but not
     * connected.
     */
    @Before
    public void bandInRange() {
        host = Host.start();
        host.line("{\"band\":\"lefun\"," + M3 + "}");
    }

    /**
     * Builds one method line from the method name, M3's fields and the arguments, which must begin
     * with a comma when not empty, and returns host.last(method), the latest reply for that
     * method, or null while none has come.
     */
    static JSONObject call(Host host, String method, String arguments) {
        host.line("{\"method\":\"" + method + "\"," + M3 + arguments + "}");
        return host.last(method);
    }

    private JSONObject call(String method, String arguments) {
        return call(host, method, arguments);
    }

    /**
     * Ten seconds of idle time let the connect finish before the test goes on.
     */
    static void connect(Host host) {
        call(host, "connectDevice", "");
        host.idle(10000);
    }

    /**
     * Readings are keyed by MAC, so this one must match M3's.
     */
    private void readings(String readings) {
        host.line("{\"readings\":\"C0:00:00:00:00:01\"," + readings + "}");
    }

    @Test
    public void scanDeviceListsTheBandsOfEveryFamilyTheFilterAllows() throws JSONException {
        // One band each of FitPro and WearFit and a second LeFun band named Z9 join M3.
        host.line("{\"band\":\"fitpro\",\"name\":\"LH716\",\"mac\":\"C0:00:00:00:00:02\"}");
        host.line("{\"band\":\"wearfit\",\"name\":\"W8\",\"mac\":\"C0:00:00:00:00:03\"}");
        host.line("{\"band\":\"lefun\",\"name\":\"Z9\",\"mac\":\"C0:00:00:00:00:04\"}");
        host.line("{\"method\":\"scanDevice\"}");
        host.idle(10000);
        JSONArray devices = host.last("scanDevice").getJSONArray("devices");
        // Z9 is left out, so three of the four bands are listed, with M3 first.
        assertEquals(3, devices.length());
        assertEquals("M3", devices.getJSONObject(0).getString("name"));
        assertEquals("C0:00:00:00:00:01", devices.getJSONObject(0).getString("mac"));
        assertEquals("LH716", devices.getJSONObject(1).getString("name"));
        assertEquals("W8", devices.getJSONObject(2).getString("name"));
    }

    @Test
    public void connectIsConnectedAndDisconnect() throws JSONException {
        connect(host);
        // The link listener of the process reports the link as it comes up: connecting, then connected.
        assertEquals(-1, new JSONObject(host.replies.get(0)).getInt("connectionState"));
        assertEquals(1, host.last("connectDevice").getInt("connectionState"));
        JSONObject state = call("isConnected", "");
        assertEquals(1, state.getInt("connectionState"));
        assertEquals("C0:00:00:00:00:01", state.getString("mac"));
        assertEquals("M3", state.getString("name"));
        // Disconnecting answers 0, and the link listener then sends one more connectDevice reply
        // carrying 0.
        assertEquals(0, call("disconnectDevice", "").getInt("connectionState"));
        assertEquals(0, host.last("connectDevice").getInt("connectionState"));
        assertEquals(0, call("isConnected", "").getInt("connectionState"));
    }

    @Test
    public void batteryLevel() throws JSONException {
        connect(host);
        // The battery reading fed after connecting is what batteryLevel returns.
        readings("\"battery\":64");
        assertEquals(64, call("batteryLevel", "").getInt("batteryLevel"));
    }

    @Test
    public void version() throws JSONException {
        connect(host);
        readings("\"hwVersion\":\"H1.2\",\"swVersion\":\"S3.4\"");
        JSONObject version = call("version", "");
        assertEquals("H1.2", version.getString("hwVersion"));
        assertEquals("S3.4", version.getString("swVersion"));
    }

    @Test
    public void setAndGetParameters() throws JSONException {
        connect(host);
        // Height and weight go in as bare numbers with unit "CM KG"; getParameters joins them to
        // the unit words as 180CM and 75KG, and the band is sent the height in that form.
        call("setParameters", ",\"height\":\"180\",\"weight\":\"75\",\"unit\":\"CM KG\",\"time\":\"1\",\"age\":\"30\",\"gender\":\"1\"");
        JSONObject parameters = call("getParameters", "");
        assertEquals("180CM", parameters.getString("height"));
        assertEquals("75KG", parameters.getString("weight"));
        assertEquals(30, parameters.getInt("age"));
        assertEquals(1, parameters.getInt("gender"));
        assertEquals(1, parameters.getInt("time"));
        assertTrue(host.bandLines.contains("band M3 received: user height 180CM"));
    }

    @Test
    public void allCurrentData() throws JSONException {
        connect(host);
        readings("\"steps\":100,\"heart\":70");
        // allCurrentData reports as 1 or 0 which readings the band supports, not their values, so
        // steps 100 and heart 70 both come back as 1.
        JSONObject data = call("allCurrentData", "");
        assertEquals(1, data.getInt("steps"));
        assertEquals(1, data.getInt("heart"));
        assertEquals(0, data.getInt("pressure"));
    }

    @Test
    public void setAndGetAllCurrentSettings() throws JSONException {
        connect(host);
        // camera 0 is sent but not checked on the way back.
        call("setAllCurrentSettings", ",\"raiseHand\":1,\"sedentary\":0,\"drink\":1,\"camera\":0,\"antiLost\":1");
        JSONObject settings = call("getAllCurrentSettings", "");
        assertEquals(1, settings.getInt("raiseHand"));
        assertEquals(0, settings.getInt("sedentary"));
        assertEquals(1, settings.getInt("drink"));
        assertEquals(1, settings.getInt("antiLost"));
    }

    @Test
    public void setAndGetClockTimer() throws JSONException {
        connect(host);
        call("setClockTimer", ",\"clockId\":2,\"isActive\":1,\"intervalRepeat\":0,\"hours\":\"7\",\"minutes\":\"30\",\"weeksRepeat\":[1,1,0,0,0,0,0,0]");
        // The alarms array is indexed by clockId, so slot 2 holds the alarm just set.
        JSONObject alarm = call("getClockTimer", "").getJSONArray("alarms").getJSONObject(2);
        assertEquals(7, alarm.getInt("hours"));
        assertEquals(30, alarm.getInt("minutes"));
        assertEquals(1, alarm.getInt("isActive"));
        assertEquals("[1,1,0,0,0,0,0,0]", alarm.getJSONArray("weeksRepeat").toString());
        // The band line lists the eight weeksRepeat entries as they were sent.
        assertTrue(host.bandLines.contains("band M3 received: alarm 2 on 07:30 interval 0 weeks [1, 1, 0, 0, 0, 0, 0, 0]"));
    }

    @Test
    public void findBracelet() {
        connect(host);
        call("findBracelet", "");
        assertTrue(host.bandLines.contains("band M3 received: find bracelet: vibrate"));
    }

    @Test
    public void setAndGetSedentary() throws JSONException {
        connect(host);
        call("setSedentary", ",\"minutes\":45");
        assertEquals(45, call("getSedentary", "").getInt("minutes"));
    }

    @Test
    public void setAndGetDrinkReminder() throws JSONException {
        connect(host);
        call("setDrinkReminder", ",\"minutes\":90");
        assertEquals(90, call("getDrinkReminder", "").getInt("minutes"));
    }

    @Test
    public void startHeartAndHeartData() throws JSONException {
        connect(host);
        readings("\"heart\":72");
        // startHeart replies with the measure just read, and heartData then holds that one
        // measure.
        assertEquals(72, call("startHeart", "").getJSONArray("measures").getJSONObject(0).getInt("measure"));
        JSONArray history = call("heartData", "").getJSONArray("measures");
        assertEquals(1, history.length());
        assertEquals(72, history.getJSONObject(0).getInt("measure"));
    }

    @Test
    public void startBloodPressureAndBloodPressureData() throws JSONException {
        connect(host);
        readings("\"systolic\":120,\"diastolic\":80");
        // measureMin carries the diastolic 80 and measureMax the systolic 120.
        JSONObject measure = call("startBloodPressure", "").getJSONArray("measures").getJSONObject(0);
        assertEquals(80, measure.getInt("measureMin"));
        assertEquals(120, measure.getInt("measureMax"));
        assertEquals(1, call("bloodPressureData", "").getJSONArray("measures").length());
    }

    @Test
    public void startOxygenAndOxygenData() throws JSONException {
        connect(host);
        readings("\"oxygen\":97");
        assertEquals(97, call("startOxygen", "").getJSONArray("measures").getJSONObject(0).getInt("measure"));
        readings("\"oxygen\":95");
        call("startOxygen", "");
        // The history lists the newest first: 95, measured second, comes before 97.
        JSONArray history = call("oxygenData", "").getJSONArray("measures");
        assertEquals(95, history.getJSONObject(0).getInt("measure"));
        assertEquals(97, history.getJSONObject(1).getInt("measure"));
    }

    @Test
    public void startTemperatureAndTemperatureDataAreEmptyOnThisFamily() throws JSONException {
        connect(host);
        readings("\"temperature\":36.6");
        // Both replies are empty even though a temperature reading was fed.
        assertEquals(0, call("startTemperature", "").getJSONArray("measures").length());
        assertEquals(0, call("temperatureData", "").getJSONArray("measures").length());
    }

    @Test
    public void sleepDataOfTheNightBefore() throws JSONException {
        connect(host);
        // A night of 60 minutes light, 90 deep and 15 awake, running across midnight.
        readings("\"sleep\":[{\"start\":\"2026-03-09 23:00\",\"minutes\":60,\"type\":\"light\"},"
                + "{\"start\":\"2026-03-10 00:00\",\"minutes\":90,\"type\":\"deep\"},"
                + "{\"start\":\"2026-03-10 01:30\",\"minutes\":15,\"type\":\"awake\"}]");
        JSONObject sleep = call("sleepData", ",\"dateForData\":\"2026-03-10\"");
        JSONObject night = sleep.getJSONObject("lastValue");
        // The night is dated the day before dateForData.
        assertEquals("2026-03-09", night.getString("date"));
        // Durations are hours:minutes without zero padding, so 60 minutes reads "1:0".
        assertEquals("1:0", night.getString("lightSleep"));
        assertEquals("1:30", night.getString("deepSleep"));
        assertEquals("0:15", night.getString("wideAwake"));
        // The total of 2:30 is light 60 plus deep 90; the 15 awake minutes are not counted.
        assertEquals("2:30", night.getString("totalDuration"));
        assertEquals(90, night.getInt("sleepQuality"));
        // oldValues holds seven entries.
        assertEquals(7, sleep.getJSONArray("oldValues").length());
    }

    @Test
    public void pedometerDataTotalsTheDay() throws JSONException {
        connect(host);
        readings("\"steps\":3000,\"distance\":2000,\"calories\":120");
        // Readings add up over the day: 3000 + 1500 steps give 4500, 2000 + 1000 distance gives
        // 3000, returned as 3.0, and 120 + 60 calories give 180.
        readings("\"steps\":1500,\"distance\":1000,\"calories\":60");
        JSONObject today = call("pedometerData", "").getJSONObject("lastValue");
        assertEquals(4500, today.getInt("stepCount"));
        assertEquals(3.0, today.getDouble("distance"), 0.001);
        assertEquals(180.0, today.getDouble("energy"), 0.001);
        assertEquals(0, today.getInt("time"));
    }

    @Test
    public void smsChatAndCallNotificationsReachTheBand() {
        connect(host);
        // No sender is passed, and the band line names M3 as the sender.
        call("smsNotification", ",\"body\":\"See you\"");
        // type 5 is passed through as the push type.
        call("chatNotification", ",\"title\":\"Ann\",\"body\":\"Hi\",\"type\":5");
        call("callNotification", ",\"phone\":\"912345678\"");
        assertTrue(host.bandLines.contains("band M3 received: sms from M3: See you"));
        assertTrue(host.bandLines.contains("band M3 received: push type 5 Ann: Hi"));
        assertTrue(host.bandLines.contains("band M3 received: call from 912345678"));
    }

    @Test
    public void findPhoneVibratesAfterTheCallIsOver() {
        connect(host);
        // A find-phone request from the band sets the phone vibrating, checked through
        // Robolectric's Vibrator shadow.
        host.line("{\"findPhone\":\"C0:00:00:00:00:01\"}");
        assertTrue(shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
