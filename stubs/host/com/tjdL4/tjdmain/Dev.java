// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.Dev): the Bluetooth check, scanning through Android's
// BluetoothLeScanner with the SDK's name filters, and opening and closing the link to a band.
package com.tjdL4.tjdmain;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Dev {
    private static final int REQUEST_ENABLE_BT = 1;
    /** The name filters by slot; a device is listed when its name starts with one of them. */
    private static Map<Integer, String[]> scanFilters;
    private static ScanCallback scanning;
    private static BTScanCB scanListener;
    /** Counts scans, so the end of an earlier scan's time does not stop a later one. */
    private static int scanCount;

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

    /** Asks the user to switch Bluetooth on when it is off; the answer goes to the activity's onActivityResult. */
    public static void BTCheckOn_AskResult(Activity activity) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    public static void SetScanFilterLi(int index, String[] names) {
        filters().put(index, names);
    }

    public static void SetScanFilter(int index, String name) {
        filters().put(index, new String[]{name});
    }

    /** Scans for millis, reporting each device whose name the filters allow, then calls onStoppedScan. */
    public static void StartScan(Context context, BTScanCB callback, int millis) {
        if (scanning != null)
            scanner().stopScan(scanning);
        int scan = ++scanCount;
        scanListener = callback;
        Link.later(callback::onStartedScan);
        scanning = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                String name = device.getName();
                if (allowed(name))
                    callback.onLeScan(device, result.getRssi(),
                            result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes(), name);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanErr(errorCode);
            }
        };
        scanner().startScan(scanning);
        Link.later(millis, () -> {
            if (scan == scanCount)
                StopScan();
        });
    }

    public static void StopScan() {
        if (scanning == null)
            return;
        scanner().stopScan(scanning);
        scanning = null;
        scanCount++;
        Link.later(scanListener::onStoppedScan);
    }

    /** Connects to the device; the callback hears later whether its band answered. */
    public static void Try_Connect(BluetoothDevice device, ConnectReslutCB callback) {
        Link.connect(device, callback);
    }

    /** Closes the link on the user's request (no reconnecting). */
    public static void RemoteDev_CloseManual() {
        Link.close();
    }

    /** Connects to the device and keeps it as the SDK's device. */
    public static void Cache_Connect(BluetoothDevice device) {
        Link.connect(device, null);
    }

    public static String get_HWVerCode() {
        return version("hwVersion");
    }

    public static String get_SWVerCode() {
        return version("swVersion");
    }

    /** The connected band's version as it reported it, or "" when it reported none or none is connected. */
    private static String version(String key) {
        RemoteBand band = Link.connected();
        Object version = band == null ? null : band.reading(key);
        return version == null ? "" : version.toString();
    }

    private static boolean allowed(String name) {
        if (name == null)
            return false;
        for (String[] names : filters().values())
            for (String allowed : names)
                if (name.startsWith(allowed))
                    return true;
        return false;
    }

    private static Map<Integer, String[]> filters() {
        if (scanFilters == null)
            scanFilters = new HashMap<>();
        return scanFilters;
    }

    private static BluetoothLeScanner scanner() {
        return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }
}
