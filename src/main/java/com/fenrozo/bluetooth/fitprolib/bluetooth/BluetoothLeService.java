package com.fenrozo.bluetooth.fitprolib.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenrozo.bluetooth.fitprolib.utils.SDKTools;

public class BluetoothLeService extends Service {

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        SDKTools.mService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        return true;
    }

    public void connect2(String mac) {
    }

    public void commandPoolWrite(byte[] frame, String label) {
    }

    public void pushMessage(int appType, String title, String text) {
    }
}
