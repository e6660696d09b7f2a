package selvolor.com.adriano.wearfit.mylibrary.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * The BLE GATT link to the band. It writes the frames CommandManager builds to the band's write
 * characteristic and tells the app what happens on the link by broadcasts that only this app
 * receives: ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED, and
 * ACTION_DATA_AVAILABLE with the band's frame in EXTRA_DATA.
 */
public class BluetoothService extends Service {
    private static final String TAG = BluetoothService.class.getSimpleName();
    public static final String ACTION_GATT_CONNECTED = "com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.wakeup.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.wakeup.ourtoken.bluetooth.le.EXTRA_DATA";
    /** The band's service: the app writes frames to WRITE and the band notifies frames on NOTIFY. */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /** The service that opened the latest link; CommandManager writes through it. */
    private static BluetoothService running;
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String bluetoothAddress;
    private int connectionState = STATE_DISCONNECTED;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                broadcast(ACTION_GATT_CONNECTED, null);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || gatt.getService(SERVICE_UUID) == null) {
                Log.w(TAG, "the band's service is missing: " + status);
                return;
            }
            BluetoothGattCharacteristic notify = gatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID);
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (bluetoothGatt != null)
            bluetoothGatt.close();
        if (running == this)
            running = null;
        super.onDestroy();
    }

    /** Finds the phone's Bluetooth adapter; false when the phone has none. */
    public boolean initialize() {
        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null)
                bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    /** Opens the link to the band with this mac, or reopens the earlier link to the same band. */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null)
            return false;
        running = this;
        if (address.equals(bluetoothAddress) && bluetoothGatt != null) {
            connectionState = STATE_CONNECTING;
            return bluetoothGatt.connect();
        }
        if (bluetoothGatt != null)
            bluetoothGatt.close();
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        bluetoothAddress = address;
        connectionState = STATE_CONNECTING;
        return true;
    }

    public void disconnect() {
        if (bluetoothGatt != null)
            bluetoothGatt.disconnect();
    }

    /** STATE_DISCONNECTED, STATE_CONNECTING or STATE_CONNECTED. */
    public int getConnectionState() {
        return connectionState;
    }

    /** Writes one frame to the band; false when no link is up. */
    public static boolean write(byte[] frame) {
        BluetoothService service = running;
        if (service == null || service.bluetoothGatt == null)
            return false;
        BluetoothGattService bandService = service.bluetoothGatt.getService(SERVICE_UUID);
        if (bandService == null)
            return false;
        BluetoothGattCharacteristic characteristic = bandService.getCharacteristic(WRITE_UUID);
        characteristic.setValue(frame);
        return service.bluetoothGatt.writeCharacteristic(characteristic);
    }

    private void broadcast(String action, byte[] data) {
        // Only this app's receivers get it: the wrapper registers them not exported.
        Intent intent = new Intent(action).setPackage(getPackageName());
        if (data != null)
            intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }
}
