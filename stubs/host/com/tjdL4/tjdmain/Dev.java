// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.Dev): Bluetooth check, scanning and the link.
package com.tjdL4.tjdmain;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class Dev {
    public interface BTScanCB {
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord, String devicename);
        void onStartedScan();
        void onStoppedScan();
        void onScanErr(int errorcode);
    }

    public interface ConnectReslutCB {
        void OnConnectReslut(boolean b, BluetoothDevice bluetoothDevice);
        void OnNewDev(String s, String s1);
    }

    public interface UpdateUiListenerImpl {
        void UpdateUi(int what, String result);
    }

    public static void BTCheckOn_AskResult(Activity activity) {
    }

    public static void SetScanFilterLi(int index, String[] names) {
    }

    public static void SetScanFilter(int index, String name) {
    }

    public static void StartScan(Context context, BTScanCB callback, int millis) {
    }

    public static void StopScan() {
    }

    public static void Try_Connect(BluetoothDevice device, ConnectReslutCB callback) {
    }

    public static void RemoteDev_CloseManual() {
    }

    public static void Cache_Connect(BluetoothDevice device) {
    }

    public static String get_HWVerCode() {
        return "";
    }

    public static String get_SWVerCode() {
        return "";
    }
}
