// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain): the SDK's side of its link to the band, shared by Dev,
// L4M and contr.*: the link state, the listeners, and answers that reach the app later on the main looper.
package com.tjdL4.tjdmain;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Link {
    /** How long the SDK waits for the band before it answers "ERROR","TIMEOUT". */
    public static final long TIMEOUT_MILLIS = 3000;

    static Application application;
    /** 0 none, 1 connecting, 2 connected. */
    static int flag;
    static String mac;
    static String name;
    /** The band at the other end while the flag is above 0; null while connecting to a band out of range. */
    static RemoteBand band;
    /** Counts link changes, so a connection that completes after a later change is dropped. */
    private static int change;
    private static List<L4M.BTStReceiver> stateReceivers;
    static L4M.BTResultListenr resultListener;

    private Link() {
    }

    /** The connected band, or null. */
    public static RemoteBand connected() {
        return flag == 2 ? band : null;
    }

    public static void later(Runnable task) {
        later(0, task);
    }

    public static void later(long millis, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, millis);
    }

    /** An answer to a command; it reaches the command's listener, or else the one L4M.SetResultListener set. */
    public static void answer(L4M.BTResultListenr listener, String s, String s1, Object o) {
        later(s.equals("ERROR") ? TIMEOUT_MILLIS : 0, () -> {
            L4M.BTResultListenr to = listener != null ? listener : resultListener;
            if (to != null)
                to.On_Result(s, s1, o);
        });
    }

    /** No band answered. */
    public static void timeout(L4M.BTResultListenr listener) {
        answer(listener, "ERROR", "TIMEOUT", null);
    }

    static List<L4M.BTStReceiver> stateReceivers() {
        if (stateReceivers == null)
            stateReceivers = new ArrayList<>();
        return stateReceivers;
    }

    /** Opens the link to the device; it comes up later if its band is in range, else the attempt times out. */
    static void connect(BluetoothDevice device, Dev.ConnectReslutCB callback) {
        int attempt = ++change;
        flag = 1;
        mac = device.getAddress();
        name = device.getName();
        band = RemoteBand.inRange(mac);
        state("BT_BLE_Connecting");
        if (band != null) {
            later(() -> {
                if (attempt != change)
                    return;
                flag = 2;
                state("BT_BLE_Connected");
                if (callback != null)
                    callback.OnConnectReslut(true, device);
            });
        } else if (callback != null) {
            later(TIMEOUT_MILLIS, () -> {
                if (attempt != change)
                    return;
                close();
                callback.OnConnectReslut(false, device);
            });
        }
    }

    static void close() {
        if (flag == 0)
            return;
        change++;
        flag = 0;
        mac = null;
        name = null;
        band = null;
        state("BT_BLE_close");
    }

    /** Tells the registered state receivers, later, how the link stands. */
    private static void state(String state) {
        later(() -> {
            for (L4M.BTStReceiver receiver : new ArrayList<>(stateReceivers()))
                receiver.OnRec("BT_ST", state);
        });
    }
}
