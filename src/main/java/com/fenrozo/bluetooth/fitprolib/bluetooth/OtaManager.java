package com.fenrozo.bluetooth.fitprolib.bluetooth;

public class OtaManager {
    /** The bound BluetoothLeService, set while the app is bound to it. */
    public static BluetoothLeService mBLE;
}
