// The start's host: notes the services the app starts, so that Host creates those and leaves a
// service that is only bound to Robolectric (Robolectric lists bound intents as started too).
package start;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceStarts extends ShadowContextImpl {
    static final List<Intent> started = new ArrayList<>();

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        started.add(service);
        return super.startService(service);
    }

    @Override
    @Implementation
    protected ComponentName startForegroundService(Intent service) {
        started.add(service);
        return super.startForegroundService(service);
    }
}
