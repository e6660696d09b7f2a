/*
 * Tests what granting storage sets up and how enableNotification behaves. Each test starts its own
 * Host and drives it with JSON lines. The storage grant must remove files left in the fitpro
 * folder, create the "fitpro" notification channel, set up the SDK database and NotifyService, and
 * enable NotifyService's component. Without notification access it must ask the user for that
 * access. A channel the user set to no importance sends them to that channel's settings.
 * enableNotification shows its dialog only while access is missing.
 */
package selvolor.com.adriano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.fenrozo.bluetooth.fitprolib.utils.SDKTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import selvolor.com.adriano.fitpro.NotifyService;
import start.Host;

/** The SDK setup on the storage permission result, and enableNotification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySetupTest {

    @Test
    public void storagePermissionSetsUpTheSdk() throws Exception {
        Host host = Host.start();
        // A leftover log file in the fitpro folder, made before the grant, so the test can see
        // that setup clears the folder.
        File old = new File(Environment.getExternalStorageDirectory() + "/fitpro/old.log");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        // The storage grant is what starts the SDK setup, so every check below depends on it.
        host.line("{\"grant\":\"storage\"}");
        assertFalse(old.exists());
        NotificationManager notificationManager = host.app.getSystemService(NotificationManager.class);
        assertNotNull(notificationManager.getNotificationChannel("fitpro"));
        assertNotNull(SDKTools.DBAcces);
        assertNotNull(NotifyService.getInstance());
        // NotifyService has to be enabled as a component, not only created.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, host.app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(host.app, NotifyService.class)));
        // Without notification access the user is asked for it; OK opens its settings.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so that the started activity is recorded before it is
        // read.
        host.idle(0);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aChannelSetToNoImportanceOpensItsSettings() {
        Host host = Host.start();
        // The channel already exists and is muted before the grant, so setup finds it with
        // IMPORTANCE_NONE instead of creating it.
        host.app.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("fitpro", "FitPro", NotificationManager.IMPORTANCE_NONE));
        host.line("{\"grant\":\"storage\"}");
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        // Opens the settings of this one channel, named by its ID in the extra, rather than the
        // app's general notification settings.
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("fitpro", settings.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }

    @Test
    public void enableNotificationAsksOnlyWithoutAccessAndReplies() {
        Host host = Host.start();
        host.line("{\"method\":\"enableNotification\"}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The reply echoes the request line unchanged.
        assertEquals("{\"method\":\"enableNotification\"}", host.replies.get(host.replies.size() - 1));
        ShadowAlertDialog.reset();
        // Once notificationAccess is granted, a second enableNotification must not show the dialog
        // again.
        host.line("{\"grant\":\"notificationAccess\"}");
        host.line("{\"method\":\"enableNotification\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, host.replies.size());
    }
}
