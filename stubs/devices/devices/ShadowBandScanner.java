// Device stand-in: each band in range answers a BluetoothLeScanner scan, later on the main looper.
package devices;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class ShadowBandScanner extends ShadowBluetoothLeScanner {
    @Override
    @Implementation
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        // Filters are not applied: each band in range answers, with RSSI -50, no scan record and
        // timestamp 0.
        for (Band band : Radio.inRange())
            Band.post(() -> {
                if (getScanCallbacks().contains(callback))
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(band.device(), null, -50, 0L));
            });
    }
}
