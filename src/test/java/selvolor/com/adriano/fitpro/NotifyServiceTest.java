/*
 * Checks that phone notifications fed to Host as JSON lines reach the connected band in its
 * family's own form, and that NotifyService chooses its foreground mode from its start intent. The
 * notify helper sets up and connects a band of the given family. It then feeds a chat, an SMS and
 * a call notification plus any extra packages, and returns only the band lines those notifications
 * produced.
 */
package selvolor.com.adriano.fitpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import start.Host;

/** Phone notifications forwarded to the band of the saved device family. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    /**
     * One MAC serves every family, since each test sets up a single band.
     */
    static final String MAC = "C0:00:00:00:00:09";

    /** SDK set up, access given (or not), the band connected; returns the lines it got from the notifications. */
    static List<String> notify(boolean access, String family, String name, String... packages) {
        Host host = Host.start();
        host.line("{\"grant\":\"storage\"}");
        // Leaving this grant out is the no-access case.
        if (access)
            host.line("{\"grant\":\"notificationAccess\"}");
        host.line("{\"band\":\"" + family + "\",\"name\":\"" + name + "\",\"mac\":\"" + MAC + "\"}");
        String band = "\"name\":\"" + name + "\",\"mac\":\"" + MAC + "\"}";
        host.line("{\"method\":\"connectDevice\"," + band);
        // Idle time lets the link come up before the connection check.
        host.idle(10000);
        host.line("{\"method\":\"isConnected\"," + band);
        // Band lines produced while connecting fall before this mark and are left out of the
        // result.
        int before = host.bandLines.size();
        host.line("{\"notification\":\"com.whatsapp\",\"title\":\"Ann\",\"text\":\"Hi\"}");
        host.line("{\"notification\":\"com.google.android.apps.messaging\",\"title\":\"Bob\",\"text\":\"See you\"}");
        host.line("{\"notification\":\"com.android.incallui\",\"title\":\"555 0101\",\"text\":\"Incoming call\"}");
        for (String other : packages)
            host.line("{\"notification\":\"" + other + "\",\"title\":\"Cy\",\"text\":\"Yo\"}");
        // The result is a view of host.bandLines from the mark onward.
        return host.bandLines.subList(before, host.bandLines.size());
    }

    @Test
    public void whatsAppMessagesAndACallReachALeFunBand() {
        // LeFun gets the chat as a type 5 push, an SMS line with the sender, and a call line with
        // the number.
        assertEquals(List.of("band M3 received: push type 5 Ann: Hi", "band M3 received: sms from Bob: See you",
                "band M3 received: call from 555 0101"), notify(true, "lefun", "M3"));
    }

    @Test
    public void whatsAppMessagesAndACallReachAWearFitBand() {
        // WearFit shows only the title after the app's label.
        assertEquals(List.of("band W8 received: message WhatsApp: Ann", "band W8 received: message SMS: Bob",
                "band W8 received: message call: 555 0101"), notify(true, "wearfit", "W8"));
    }

    @Test
    public void onlyTheAppsSwitchedOnReachAFitProBand() {
        // WeChat's switch is not among those setNotifications turns on.
        assertEquals(List.of("band LH716 received: push whatsapp: Ann: Hi", "band LH716 received: push sms: Bob: See you",
                "band LH716 received: push call (shown at once): 555 0101: Incoming call"),
                notify(true, "fitpro", "LH716", "com.tencent.mm"));
    }

    @Test
    public void withoutAccessNothingIsForwardedAndTheUserIsAsked() {
        // Without notification access no band line comes out, and an alert dialog asks the user
        // for it.
        assertEquals(List.of(), notify(false, "lefun", "M3"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void goesToTheForegroundOnlyWhenStartedInTheBackground() {
        // An intent whose isForground extra is false stands for a start from the background.
        Intent background = new Intent().putExtra("isForground", false);
        NotifyService service = Robolectric.buildService(NotifyService.class, background).create().startCommand(0, 1).get();
        // The foreground notification is posted on the channel "fitpro".
        assertEquals("fitpro", shadowOf(service).getLastForegroundNotification().getChannelId());
        service = Robolectric.buildService(NotifyService.class, new Intent()).create().startCommand(0, 1).get();
        // An intent without the extra leaves the service out of the foreground.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
