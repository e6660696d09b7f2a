/*
 * Robolectric tests of the rules the WearFit jobs follow. Each test drives its own Host with JSON
 * lines and named calls, then checks the replies, the lines the band printed, or the lists a call
 * returns. The helpers connected, call, sync, MAC and READINGS come from WearFitJobsTest. Most
 * tests reach the band through calls. The merge test instead builds raw frames and broadcasts them
 * one at a time with BluetoothService.ACTION_DATA_AVAILABLE, calling host.idle(0) after each.
 */
package selvolor.com.adriano.wearfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static selvolor.com.adriano.wearfit.WearFitJobsTest.MAC;
import static selvolor.com.adriano.wearfit.WearFitJobsTest.READINGS;
import static selvolor.com.adriano.wearfit.WearFitJobsTest.call;
import static selvolor.com.adriano.wearfit.WearFitJobsTest.connected;
import static selvolor.com.adriano.wearfit.WearFitJobsTest.sync;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import selvolor.com.adriano.wearfit.mylibrary.service.BluetoothService;
import start.Host;

/** The rules the WearFit jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WearFitRulesTest {

    @Test
    public void weekCodeReadsTheFirstDayThenTheRestBackwardsAndSkipsTheLast() throws Exception {
        Host host = connected(READINGS);
        call(host, "getClockTimer", "");
        // Worked case: weeksRepeat [1,0,0,0,0,0,1,1] takes index 0 first (1), then indices 6 down
        // to 1 (1,0,0,0,0,0), and drops index 7, so the band shows days 1100000.
        call(host, "setClockTimer", ",\"clockId\":2,\"isActive\":1,\"intervalRepeat\":0,\"hours\":\"6\",\"minutes\":\"5\","
                + "\"weeksRepeat\":[1,0,0,0,0,0,1,1]");
        assertTrue(host.bandLines.contains("band W8 received: alarm 2 on 06:05 days 1100000"));

        // An id with no stored alarm still reaches the band but is not kept.
        JSONArray alarms = call(host, "setClockTimer", ",\"clockId\":9,\"isActive\":1,\"intervalRepeat\":0,"
                + "\"hours\":\"8\",\"minutes\":\"0\",\"weeksRepeat\":[0,0,0,0,0,0,0,0]").getJSONArray("alarms");
        assertTrue(host.bandLines.contains("band W8 received: alarm 9 on 08:00 days 0"));
        // The list still holds four alarms and none with hours 8, so alarm 9 was sent to the band
        // but not stored.
        assertEquals(4, alarms.length());
        assertFalse(alarms.toString().contains("\"hours\":8"));
    }

    @Test
    public void syncedReadingsAreMergedNewestFirstWithoutDuplicatesKeepingSeven() throws Exception {
        Host host = connected(READINGS);
        // Times are in seconds; base is 100000 s before now, so every reading, at most eight
        // minutes later, is still in the past.
        long base = System.currentTimeMillis() / 1000 - 100000;
        // Nine frames over eight distinct minutes: minute 3 comes twice, and minute 1, the oldest,
        // comes last. With duplicates dropped and seven kept newest first, the expected dates are
        // minutes 8 down to 2.
        int[] order = {5, 3, 2, 4, 3, 6, 7, 8, 1};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        List<String> expected = new ArrayList<>();
        for (int t = 8; t >= 2; t--)
            expected.add(format.format(new Date((base + t * 60) * 1000)));
        // Each row pairs with methods[k]: a kind byte, then the values the frame carries (one for
        // heart, one for oxygen, two for blood pressure).
        int[][] kinds = {{0x11, 70}, {0x12, 95}, {0x14, 120, 80}};
        String[] methods = {"heartData", "oxygenData", "bloodPressureData"};
        for (int k = 0; k < kinds.length; k++) {
            for (int t : order) {
                long time = base + t * 60;
                // A frame is the ten header bytes plus one byte per value: 11 bytes for heart and
                // oxygen, 12 for blood pressure. Byte 2 holds the length minus 3 (8 or 9), and
                // bytes 6 to 9 hold the time, big-endian.
                byte[] frame = new byte[10 + kinds[k].length - 1];
                byte[] head = {(byte) 0xAB, 0, (byte) (frame.length - 3), (byte) 0xFF, 0x51, (byte) kinds[k][0],
                        (byte) (time >> 24), (byte) (time >> 16), (byte) (time >> 8), (byte) time};
                System.arraycopy(head, 0, frame, 0, head.length);
                for (int v = 1; v < kinds[k].length; v++)
                    frame[9 + v] = (byte) kinds[k][v];
                host.app.sendBroadcast(new Intent(BluetoothService.ACTION_DATA_AVAILABLE)
                        .setPackage(host.app.getPackageName()).putExtra(BluetoothService.EXTRA_DATA, frame));
                host.idle(0);
            }
            JSONArray measures = call(host, methods[k], "").getJSONArray("measures");
            List<String> dates = new ArrayList<>();
            for (int i = 0; i < measures.length(); i++)
                dates.add(measures.getJSONObject(i).getString("date"));
            assertEquals(methods[k], expected, dates);
        }
    }

    @Test
    public void aZeroReadingIsMeasuredAgainThreeTimesThenKept() throws Exception {
        String[][] cases = {{"startHeart", "heart rate"}, {"startBloodPressure", "blood pressure"},
                {"startOxygen", "blood oxygen"}};
        // Heart, diastolic and oxygen are zero. Systolic 120 alone does not make blood pressure
        // count as non-zero, since blood pressure is also expected to start four times.
        Host host = connected("\"heart\":0,\"systolic\":120,\"diastolic\":0,\"oxygen\":0");
        for (String[] measurement : cases) {
            JSONArray measures = call(host, measurement[0], "").getJSONArray("measures");
            // Four starts are the first measurement plus three repeats. The lines accumulate over
            // the cases on one host, but each label differs, so the counts do not mix.
            assertEquals(measurement[0], 4, Collections.frequency(host.bandLines,
                    "band W8 received: measure " + measurement[1] + " start"));
            // After the repeats, the zero result is still stored, as one measure.
            assertEquals(measurement[0], 1, measures.length());
        }
    }

    @Test
    public void sleepQualityFollowsTotalAndDeepMinutes() throws Exception {
        Host host = connected(READINGS);
        sync(host); // the first entry is a zeroed one with quality 0
        sync(host); // 100 deep + 270 light: over 6 h with over 90 min deep
        // Each pair is deep minutes, then light minutes, totalling 300, 360, 460 and 0.
        String[] nights = {"100,200", "100,260", "60,400", "0,0"};
        for (String night : nights) {
            String[] minutes = night.split(",");
            host.line("{\"readings\":\"" + MAC + "\",\"sleep\":[{\"start\":\"2026-12-15 23:00\",\"minutes\":"
                    + minutes[0] + ",\"type\":\"deep\"},{\"start\":\"2026-12-16 01:00\",\"minutes\":" + minutes[1]
                    + ",\"type\":\"light\"}]}");
            sync(host);
        }
        JSONArray stored = call(host, "sleepData", "").getJSONArray("oldValues");
        List<Integer> qualities = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++)
            qualities.add(stored.getJSONObject(i).getInt("sleepQuality"));
        // under 6 h: 2; exactly 6 h: 1; 90 min deep or less: 1; an all-zero night today adds nothing
        assertEquals(List.of(0, 3, 2, 1, 1), qualities);
    }

    @Test
    public void aDroppedLinkIsReportedThenReconnected() throws Exception {
        Host host = connected(READINGS);
        assertEquals(1, call(host, "isConnected", "").getInt("connectionState"));
        // The link is dropped from the service side. The next isConnected reports 0, and the one
        // after reports 1, with no new connect step in between.
        WearFitWrapper.mBluetoothLeService.disconnect();
        host.idle(0);
        assertEquals(0, call(host, "isConnected", "").getInt("connectionState"));
        assertEquals(MAC, host.last("isConnected").getString("mac"));
        assertEquals(1, call(host, "isConnected", "").getInt("connectionState"));
    }

    @Test
    public void withNotificationAccessEachBandFrameIsHandledOnce() {
        Host host = Host.start();
        host.line("{\"grant\":\"notificationAccess\"}");
        host.line("{\"grant\":\"storage\"}");
        host.line("{\"band\":\"wearfit\",\"name\":\"W8\",\"mac\":\"" + MAC + "\"}");
        host.line("{\"readings\":\"" + MAC + "\",\"battery\":76}");
        call(host, "connectDevice", "");
        call(host, "batteryLevel", "");
        // Counting over every reply so far, not only the last, makes a frame handled twice show up
        // as two matching replies.
        assertEquals(1, host.replies.stream().filter(reply -> reply.contains("\"batteryLevel\":76")).count());
    }
}
