/*
 * Checks the FitPro rules that sit below the single jobs: the exact bytes SendData frames, that
 * SDKCmdMannager sends nothing while no band is linked, the five-try limit on isConnected's
 * reconnects, which alarms setClockTimer passes on to the band, and how sleep totals and quality
 * come out. Each test drives a FitProJobsTest instance. It points the instance's host at a fresh
 * Host, feeds it JSON lines, and reads FitProWrapper's static firstConnection counter directly.
 */
package selvolor.com.adriano.fitpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static selvolor.com.adriano.fitpro.FitProJobsTest.MAC;
import static selvolor.com.adriano.fitpro.FitProJobsTest.part;

import com.fenrozo.bluetooth.fitprolib.bluetooth.ByteUtil;
import com.fenrozo.bluetooth.fitprolib.bluetooth.SDKCmdMannager;
import com.fenrozo.bluetooth.fitprolib.bluetooth.SendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

/** The rules the FitPro jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FitProRulesTest {
    /**
     * Holds the jobs test whose call, connect, bandGot and sleepDays helpers are reused here, so
     * its host must be set, directly or through connect, before any of them runs.
     */
    final FitProJobsTest jobs = new FitProJobsTest();

    @Test
    public void sendDataFramesAndTheConnectionCheck() throws Exception {
        jobs.host = Host.start();
        jobs.host.line("{\"grant\":\"storage\"}");
        // Header, length = size - 3, main type, 1, sub type, body length, body.
        assertEquals("cd0009120104" + "0004" + "99550820", ByteUtil.bytesToHexString(SendData.getSetUinfoValue()));
        // An empty body still carries its two-byte length 0000, so the frame is 8 bytes and the
        // length reads 0005.
        assertEquals("cd0005120102" + "0000", ByteUtil.bytesToHexString(SendData.getSetAlarmValue()));
        // This frame is 16 bytes, hence length 000d, with an eight-byte body.
        assertEquals("cd000d120105000800000096040816" + "7f", ByteUtil.bytesToHexString(SendData.getSetLongSitValue()));
        // The expected frame is built by hand from main type 18, sub type 11 and the single body
        // byte 1 for true.
        assertEquals(ByteUtil.bytesToHexString(SendData.getProtocol((byte) 18, (byte) 11, new byte[]{1})),
                ByteUtil.bytesToHexString(SendData.getSetFindMeValue(true)));
        // Without a connected band nothing is sent (the link comes up after the call).
        assertFalse(SDKCmdMannager.findWatch());
        // The band comes into range only now, after findWatch has already had no link to send on.
        jobs.host.line("{\"band\":\"fitpro\",\"name\":\"LH716\",\"mac\":\"" + MAC + "\"}");
        jobs.call("findBracelet", "");
        // findBracelet starts a bind to the new band, yet no vibrate line reaches it during this
        // call.
        assertTrue(jobs.bandGot("bind"));
        assertFalse(jobs.bandGot("find band: vibrating"));
    }

    @Test
    public void isConnectedReconnectsFiveTimesAtMost() throws Exception {
        jobs.host = Host.start();
        jobs.host.line("{\"grant\":\"storage\"}");
        // connectDevice is issued while no band is in range.
        jobs.call("connectDevice", "");
        // Each isConnected call reports 0 and counts one reconnect try in firstConnection.
        for (int i = 0; i < 5; i++)
            assertEquals(0, jobs.call("isConnected", "").getInt("connectionState"));
        assertEquals(5, FitProWrapper.firstConnection);
        // The band appears only after the count has reached 5.
        jobs.host.line("{\"band\":\"fitpro\",\"name\":\"LH716\",\"mac\":\"" + MAC + "\"}");
        assertEquals(0, jobs.call("isConnected", "").getInt("connectionState"));
        // With the tries used up, isConnected neither binds nor reports a link.
        assertFalse(jobs.bandGot("bind"));
        // An explicit connectDevice binds, reports 1 and sets the counter back to 0.
        jobs.call("connectDevice", "");
        assertTrue(jobs.bandGot("bind"));
        assertEquals(1, jobs.call("isConnected", "").getInt("connectionState"));
        assertEquals(0, FitProWrapper.firstConnection);
    }

    @Test
    public void setClockTimerKeepsActiveAlarmsForTheBand() throws Exception {
        // Alarm slots in the reply follow clockId, and the band line lists only alarms whose
        // isActive is 1.
        jobs.connect(null);
        clock(1, 1, "7", "30");
        assertTrue(jobs.bandGot("alarms [07:30 days 11000000]"));
        // The first set found no app list; the second replaces its slot there and leaves the band's list.
        JSONObject slot = clock(1, 0, "8", "5").getJSONArray("alarms").getJSONObject(1);
        assertEquals(8, slot.getInt("hours"));
        assertEquals(0, slot.getInt("isActive"));
        // Once clock 1 is switched off no alarm is active, so the band gets an empty list.
        assertTrue(jobs.bandGot("alarms []"));
        clock(2, 1, "6", "15");
        // Clock 2 at 06:15 is then the only active alarm sent.
        assertTrue(jobs.bandGot("alarms [06:15 days 11000000]"));
    }

    /**
     * Sends setClockTimer for one slot with the given switch and time, repeating on the first and
     * last weeksRepeat entries, and returns the reply.
     */
    JSONObject clock(int id, int active, String hours, String minutes) {
        return jobs.call("setClockTimer", "\"clockId\":" + id + ",\"isActive\":" + active + ",\"intervalRepeat\":0,\"hours\":\""
                + hours + "\",\"minutes\":\"" + minutes + "\",\"weeksRepeat\":[1,0,0,0,0,0,0,1]");
    }

    @Test
    public void sleepTotalsCountStateChangesThroughLightSleep() throws Exception {
        jobs.connect(null);
        // A night of 100 minutes light, 100 deep and 100 light: light 200 gives 03:20, deep gives
        // 01:40, the total of 300 gives 05:00, and the two changes of state give quality 2.
        sleep(part(-1, "23:00", 100, "light") + "," + part(0, "00:40", 100, "deep") + "," + part(0, "02:20", 100, "light"));
        // The night before: deep sleep longer than light sleep leaves only the awake time.
        sleep(part(-2, "22:00", 30, "awake") + "," + part(-2, "22:30", 30, "light") + "," + part(-2, "23:00", 120, "deep")
                + "," + part(-1, "01:00", 20, "light"));
        jobs.call("sleepData", "");
        JSONArray days = jobs.sleepDays();
        assertEquals("03:20 01:40 00:00 05:00 2", day(days.getJSONObject(0)));
        // The second night's 30 awake minutes make up its whole total of 00:30, with quality 1.
        assertEquals("00:00 00:00 00:30 00:30 1", day(days.getJSONObject(1)));
    }

    /**
     * Feeds sleep parts as readings for the band's MAC; the parts must be comma-joined JSON
     * objects, as part builds them.
     */
    void sleep(String parts) {
        jobs.host.line("{\"readings\":\"" + MAC + "\",\"sleep\":[" + parts + "]}");
    }

    /**
     * Flattens a day into "light deep awake total quality" so one assertEquals checks a whole day.
     */
    static String day(JSONObject day) throws Exception {
        return day.getString("lightSleep") + " " + day.getString("deepSleep") + " " + day.getString("wideAwake") + " "
                + day.getString("totalDuration") + " " + day.getInt("sleepQuality");
    }
}
