// The start: runs MainActivity under Robolectric and plays the Dart side from a JSON-lines file,
// `mvn -q test -Pstart -Dinput=example/sample.jsonl`. Prints each input line, then every reply the
// app sent and what each band received, one line each.
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            System.out.println(">> " + line);
            host.line(line);
            for (; replies < host.replies.size(); replies++)
                System.out.println("<< " + host.replies.get(replies));
            for (; bandLines < host.bandLines.size(); bandLines++)
                System.out.println("~~ " + host.bandLines.get(bandLines));
        }
    }
}
