// Device stand-in: the base of a smart band in radio range, for the start and the tests only.
// A band answers from its own state and the readings a run gives it; its answers reach the app
// later on the main looper, as a radio's would.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class Band {
    public final String name;
    public final String mac;
    /** The app's open GATT link to this band, null before the first connectGatt. */
    protected BluetoothGatt gatt;

    protected Band(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** The readings the run gives the band, for its next answers (keys: see README). */
    public abstract void setReadings(Map<String, Object> readings);

    /** The band asks the phone to ring. */
    public abstract void askFindPhone();

    /** The GATT services the band offers; none for a band that is not reached over GATT. */
    protected List<BluetoothGattService> services() {
        return Collections.emptyList();
    }

    /** A frame the app wrote to one of the band's characteristics. */
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    /** The app opened a GATT link: the band offers its services and the link comes up. */
    void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        for (BluetoothGattService service : services()) {
            shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        post(() -> shadowOf(gatt).notifyConnection(mac));
    }

    /** The band notifies the app on a characteristic, later on the main looper. */
    protected void notifyApp(BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothGatt link = gatt;
        post(() -> {
            characteristic.setValue(value);
            shadowOf(link).getGattCallback().onCharacteristicChanged(link, characteristic, value);
        });
    }

    /** One line of what the band received, for the start's output. */
    protected void received(String what) {
        Radio.out.accept("band " + name + " received: " + what);
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
