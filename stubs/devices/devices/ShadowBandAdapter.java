// Device stand-in: each band in range answers the older BluetoothAdapter.startLeScan, later on
// the main looper.
package devices;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowBandAdapter extends ShadowBluetoothAdapter {
    @Override
    @Implementation
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started)
            for (Band band : Radio.inRange())
                Band.post(() -> {
                    if (getLeScanCallbacks().contains(callback))
                        callback.onLeScan(band.device(), -50, new byte[0]);
                });
        return started;
    }
}
