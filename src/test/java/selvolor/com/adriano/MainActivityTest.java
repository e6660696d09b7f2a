/*
 * Tests how the activity answers method lines: with "result notImplemented" for an unknown method,
 * with an error line naming the exception for a call that fails, and with the dateForData rule.
 * That rule pads a date such as 2026-3-5 to 2026-03-05 and falls back to today when the date is
 * missing or can't be read.
 */
package selvolor.com.adriano;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import start.Host;

/** The start job, and the dateForData rule every call goes through. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Name and mac of an M3 band. SDKWrapperTest shows that M3 maps to LeFunWrapper.
     */
    private static final String M3 = "\"name\":\"M3\",\"mac\":\"C0:00:00:00:00:01\"";

    @Test
    public void anUnknownMethodAnswersNotImplemented() {
        Host host = Host.start();
        host.line("{\"method\":\"noSuchMethod\"," + M3 + "}");
        // Exactly one reply: the call answers once and nothing else is sent.
        assertEquals(List.of("result notImplemented"), host.replies);
    }

    @Test
    public void aCallThatFailsAnswersWithAnError() {
        Host host = Host.start();
        // An hours value of "seven" makes the number parse fail. The reply carries the exception's
        // simple name and its message.
        host.line("{\"method\":\"setClockTimer\"," + M3 + ",\"clockId\":1,\"hours\":\"seven\",\"minutes\":\"0\"}");
        assertEquals(List.of("result error NumberFormatException For input string: \"seven\""), host.replies);
    }

    /**
     * Sends sleepData with an optional dateForData member and returns the date of lastValue in the
     * latest sleepData reply.
     */
    private static String lastSleepDate(Host host, String dateForData) throws JSONException {
        host.line("{\"method\":\"sleepData\"," + M3 + dateForData + "}");
        return host.last("sleepData").getJSONObject("lastValue").getString("date");
    }

    @Test
    public void dateForDataIsPaddedAndFallsBackToToday() throws JSONException {
        Host host = Host.start();
        host.line("{\"band\":\"lefun\"," + M3 + "}");
        host.line("{\"method\":\"connectDevice\"," + M3 + "}");
        // Lets the link come up before the sleepData calls.
        host.idle(10000);
        // sleepData reads the days before dateForData, the day before first.
        assertEquals("2026-03-04", lastSleepDate(host, ",\"dateForData\":\"2026-3-5\""));
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // With no dateForData, "today" is used, so the day read first is yesterday, worked out as
        // now minus 86400000 ms.
        assertEquals(yesterday, lastSleepDate(host, ""));
        assertEquals(yesterday, lastSleepDate(host, ",\"dateForData\":\"not a date\""));
    }
}
