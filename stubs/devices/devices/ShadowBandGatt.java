// Device stand-in: hands each GATT write the app makes to the band at the other end of the link.
package devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowBandGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt link;

    @Override
    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        boolean written = super.writeCharacteristic(characteristic);
        // The band handles the write synchronously inside this call, while on a real link the
        // remote device receives it later.
        if (written)
            toBand(characteristic, value);
        return written;
    }

    @Override
    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        int status = super.writeCharacteristic(characteristic, value, writeType);
        if (status == BluetoothStatusCodes.SUCCESS)
            toBand(characteristic, value);
        return status;
    }

    private void toBand(BluetoothGattCharacteristic characteristic, byte[] value) {
        Band band = Radio.band(link.getDevice().getAddress());
        if (band != null)
            band.onWrite(characteristic, value);
    }
}
