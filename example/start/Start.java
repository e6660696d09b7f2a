// The start: runs MainActivity under Robolectric and plays the Dart side from a JSON-lines file,
// `mvn -q test -Pstart -Dinput=example/sample.jsonl`. Prints each input line, then every reply the
// app sent, what each band received and what the phone shows (a dialog, the vibration), one line each.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("input")), StandardCharsets.UTF_8);
        Host host = Host.start();
        int replies = 0;
        int bandLines = 0;
        Dialog dialog = null;
        boolean vibrating = false;
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            System.out.println(">> " + line);
            host.line(line);
            for (; replies < host.replies.size(); replies++)
                System.out.println("<< " + host.replies.get(replies));
            for (; bandLines < host.bandLines.size(); bandLines++)
                System.out.println("~~ " + host.bandLines.get(bandLines));
            if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("## phone shows a dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            }
            if (shadowOf(vibrator).isVibrating() != vibrating) {
                vibrating = !vibrating;
                System.out.println(vibrating ? "## phone vibrates" : "## phone stops vibrating");
            }
        }
    }
}
