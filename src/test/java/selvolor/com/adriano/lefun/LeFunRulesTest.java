/*
 * Checks the rules beneath the LeFun jobs. These are: one heart or blood-pressure measure kept per
 * minute, the count of forced measurement restarts, and the replies given with no band connected.
 * The tests also cover reconnecting after a restart, the profile after a reconnect, which bands
 * connect, how many bands a scan lists, and how notifications are routed by package. Each test
 * starts with a fresh Host holding M3 in range and reuses LeFunJobsTest's call and connect
 * helpers.
 */
package selvolor.com.adriano.lefun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static selvolor.com.adriano.lefun.LeFunJobsTest.M3;
import static selvolor.com.adriano.lefun.LeFunJobsTest.call;
import static selvolor.com.adriano.lefun.LeFunJobsTest.connect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import start.Host;

/** The rules LeFunWrapper's jobs rest on: dedupe, retry counters, scan and connection branches. */
@RunWith(RobolectricTestRunner.class)
public class LeFunRulesTest {
    private Host host;

    @Before
    public void bandInRange() {
        host = Host.start();
        host.line("{\"band\":\"lefun\"," + M3 + "}");
    }

    /**
     * Feeds readings for M3 and then runs the measurement method, so each reading is taken at that
     * point in simulated time.
     */
    private void measure(String method, String readings) {
        host.line("{\"readings\":\"C0:00:00:00:00:01\"," + readings + "}");
        call(host, method, "");
    }

    /**
     * Joins the integer under key from each measure, space-separated and trimmed, for example "75
     * 90".
     */
    private static String values(JSONArray measures, String key) throws JSONException {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < measures.length(); i++)
            values.append(measures.getJSONObject(i).getInt(key)).append(' ');
        return values.toString().trim();
    }

    @Test
    public void heartDataKeepsTheFirstPositiveRateOfEachMinute() throws JSONException {
        connect(host);
        // A rate of 0 is dropped; 75 is kept, 80 in the same minute is dropped, and 90 after 60 s
        // of idle opens a new minute and is kept.
        measure("startHeart", "\"heart\":0");
        measure("startHeart", "\"heart\":75");
        measure("startHeart", "\"heart\":80");
        host.idle(60000);
        measure("startHeart", "\"heart\":90");
        assertEquals("75 90", values(call(host, "heartData", "").getJSONArray("measures"), "measure"));
    }

    @Test
    public void bloodPressureDataKeepsTheFirstFullPairOfEachMinute() throws JSONException {
        connect(host);
        // 120 over 0 is not a full pair and is dropped; 118/78 is kept, 125/85 falls in the same
        // minute, and 130/90 opens the next, giving minima "78 90" and maxima "118 130".
        measure("startBloodPressure", "\"systolic\":120,\"diastolic\":0");
        measure("startBloodPressure", "\"systolic\":118,\"diastolic\":78");
        measure("startBloodPressure", "\"systolic\":125,\"diastolic\":85");
        host.idle(60000);
        measure("startBloodPressure", "\"systolic\":130,\"diastolic\":90");
        JSONArray measures = call(host, "bloodPressureData", "").getJSONArray("measures");
        assertEquals("78 90", values(measures, "measureMin"));
        assertEquals("118 130", values(measures, "measureMax"));
    }

    @Test
    public void forcedRestartsAreCountedFromTheConnectAndShared() {
        connect(host);
        // One startHeart with a reading makes the band receive five start lines.
        measure("startHeart", "\"heart\":70,\"systolic\":120,\"diastolic\":80");
        assertEquals(5, Collections.frequency(host.bandLines, "band M3 received: heart rate measurement started"));
        // A further startHeart adds one more, for six.
        call(host, "startHeart", "");
        assertEquals(6, Collections.frequency(host.bandLines, "band M3 received: heart rate measurement started"));
        // startBloodPressure then starts the band only once, since the restarts counted for the
        // heart also count for it.
        call(host, "startBloodPressure", "");
        assertEquals(1, Collections.frequency(host.bandLines, "band M3 received: blood pressure measurement started"));
    }

    @Test
    public void withNoBandConnectedMeasurementsEndEmptyOnceTheRetriesAreUsed() throws JSONException {
        // With no connect, each measurement still answers once, with empty measures.
        call(host, "startHeart", "");
        call(host, "startBloodPressure", "");
        assertEquals(2, host.replies.size());
        assertEquals(0, host.last("startHeart").getJSONArray("measures").length());
        assertEquals(0, host.last("startBloodPressure").getJSONArray("measures").length());
    }

    @Test
    public void withNoBandConnectedGettersTimeOut() throws JSONException {
        call(host, "batteryLevel", "");
        call(host, "getDrinkReminder", "");
        // After 3 s the getters answer with defaults: battery 0, and a drink reminder of 60
        // minutes with configuration 0.
        host.idle(3000);
        assertEquals(0, host.last("batteryLevel").getInt("batteryLevel"));
        JSONObject drink = host.last("getDrinkReminder");
        assertEquals(60, drink.getInt("minutes"));
        assertEquals(0, drink.getInt("configuration"));
        // sleepData answers with an empty oldValues.
        assertEquals(0, call(host, "sleepData", "").getJSONArray("oldValues").length());
    }

    @Test
    public void isConnectedReconnectsToTheSavedBandAfterARestart() throws JSONException {
        connect(host);
        // A new Host stands for an app restart, and isConnected must reconnect to the band saved
        // by the earlier connect.
        host = Host.start();
        host.line("{\"band\":\"lefun\"," + M3 + "}");
        call(host, "isConnected", "");
        // No reply comes at first; it arrives once the reconnect is done within the 10 s of idle.
        assertNull(host.last("isConnected"));
        host.idle(10000);
        JSONObject state = host.last("isConnected");
        assertEquals(1, state.getInt("connectionState"));
        assertEquals("C0:00:00:00:00:01", state.getString("mac"));
    }

    @Test
    public void aReconnectResetsAStoredImperialProfileToCentimetresAndKilograms() throws JSONException {
        connect(host);
        // An inch and pound profile of 65 and 128 is stored before the disconnect.
        call(host, "setParameters", ",\"height\":\"65\",\"weight\":\"128\",\"unit\":\"IN LB\",\"time\":\"1\",\"age\":\"30\",\"gender\":\"1\"");
        call(host, "disconnectDevice", "");
        connect(host);
        JSONObject parameters = call(host, "getParameters", "");
        // After the reconnect the profile reads 170CM and 60KG rather than the stored values.
        assertEquals("170CM", parameters.getString("height"));
        assertEquals("60KG", parameters.getString("weight"));
    }

    @Test
    public void connectingToABandTheScanDidNotFindFails() throws JSONException {
        // The MAC asked for is not among the bands in range.
        host.line("{\"method\":\"connectDevice\",\"name\":\"M3\",\"mac\":\"C0:00:00:00:00:09\"}");
        host.idle(10000);
        assertEquals(0, host.last("connectDevice").getInt("connectionState"));
        assertEquals(0, call(host, "isConnected", "").getInt("connectionState"));
    }

    @Test
    public void aConnectionTheBandDoesNotAnswerIsNeitherReportedNorSaved() throws JSONException {
        // A band of another family answers the scan under a LeFun name, but not the TJD link.
        String other = "\"name\":\"M3\",\"mac\":\"C0:00:00:00:00:05\"}";
        // The FitPro band shares M3's name but has its own MAC.
        host.line("{\"band\":\"fitpro\"," + other);
        host.line("{\"method\":\"connectDevice\"," + other);
        host.idle(20000);
        // No reply at any point reports state 1.
        assertFalse(host.replies.stream().anyMatch(reply -> reply.contains("\"connectionState\":1")));
        host.line("{\"method\":\"isConnected\"," + other);
        assertEquals(0, host.last("isConnected").getInt("connectionState"));
    }

    @Test
    public void theScanStopsAtItsTwentiethSighting() throws JSONException {
        // Twenty M4 bands join M3, so 21 are in range.
        for (int i = 10; i < 30; i++)
            host.line("{\"band\":\"lefun\",\"name\":\"M4\",\"mac\":\"C0:00:00:00:01:" + i + "\"}");
        host.line("{\"method\":\"scanDevice\"}");
        // The reply is there without idling and lists 19 bands.
        assertEquals(19, host.last("scanDevice").getJSONArray("devices").length());
    }

    @Test
    public void aConnectedPhoneDoesNotScan() {
        connect(host);
        host.line("{\"method\":\"scanDevice\"}");
        host.idle(10000);
        // With a band connected no scanDevice reply comes, even after 10 s.
        assertNull(host.last("scanDevice"));
    }

    @Test
    public void aPhoneNotificationGoesOutByItsAppsType() {
        connect(host);
        // sendNotify is called directly: the messaging package becomes an SMS line, the other chat
        // package sends nothing, and the call UI package becomes a call line with the title.
        new LeFunWrapper().sendNotify("com.google.android.apps.messaging", "Bob", "Bob", "Yo", "Bob: Yo");
        new LeFunWrapper().sendNotify("com.skype.raider", "Eve", "Eve", "Hi", "Eve: Hi");
        new LeFunWrapper().sendNotify("com.android.incallui", "Ann", "Ann", "Calling", "Ann: Calling");
        // The whole band line list is compared, so connecting sent the band no lines of its own.
        assertEquals(List.of("band M3 received: sms from Bob: Yo", "band M3 received: call from Ann"), host.bandLines);
    }
}
