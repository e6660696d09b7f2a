// Device stand-in: the bands in radio range of the phone, for the start and the tests only.
// The shadows beside it hand scans, GATT links and writes to the band with the device's mac.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class Radio {
    private static final Map<String, Band> bands = new LinkedHashMap<>();
    /** Where the bands' lines go; the start prints them, a test may collect them. */
    public static Consumer<String> out = System.out::println;

    private Radio() {
    }

    public static void putInRange(Band band) {
        bands.put(band.mac, band);
        shadowOf(band.device()).setName(band.name);
        shadowOf(band.device()).setGattConnectionInterceptor(band::attach);
    }

    public static Band band(String mac) {
        return bands.get(mac);
    }

    public static Collection<Band> inRange() {
        return new ArrayList<>(bands.values());
    }

    /** Turns the phone's Bluetooth on with no band in range. */
    public static void reset() {
        bands.clear();
        out = System.out::println;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }
}
