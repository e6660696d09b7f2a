// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr): one kind of measurement on the connected band
// (heart rate, blood pressure, blood oxygen), behind Health_HeartBldPrs and Health_BldoxyGen. The band
// opens the measurement ("OpenStart", "OpenOK"); closing an open one gives the band's reading.
package com.tjdL4.tjdmain.contr;

import com.tjdL4.tjdmain.L4M;
import com.tjdL4.tjdmain.Link;
import com.tjdL4.tjdmain.RemoteBand;

public class Measure {
    /** The callbacks of every measurement listener of the SDK. */
    public interface Listener {
        void OnErr(String s, String s1);

        void OnOpen(String s);

        void OnClose(String s);

        void OnData(String s, String s1);
    }

    private final String label;
    /** heart, pressure or oxygen: which reading the band measures. */
    private final String kind;
    private Listener listener;
    /** Counts starts and closes, so the callbacks of a closed measurement are dropped. */
    private int run;
    private boolean running;
    private boolean open;

    Measure(String label, String kind) {
        this.label = label;
        this.kind = kind;
    }

    void start(Listener listener) {
        this.listener = listener;
        int started = ++run;
        open = false;
        RemoteBand band = Link.connected();
        running = band != null;
        if (band == null) {
            String why = L4M.Get_Connect_flag() == 1 ? "ConnectLater" : "WrongConnection";
            Link.later(() -> {
                if (started == run)
                    listener.OnErr("Connect", why);
            });
            return;
        }
        band.received(label + " measurement started");
        Link.later(() -> {
            if (started == run)
                listener.OnOpen("OpenStart");
        });
        Link.later(() -> {
            if (started != run)
                return;
            open = true;
            listener.OnOpen("OpenOK");
        });
    }

    void forceClose() {
        run++;
        RemoteBand band = Link.connected();
        if (!running || band == null)
            return;
        running = false;
        band.received(label + " measurement stopped");
        if (!open)
            return;
        open = false;
        Listener to = listener;
        String result = band.measure(kind);
        Link.later(() -> {
            if (result == null)
                to.OnData("Fail", "");
            else
                to.OnData("ResultData", result);
            to.OnClose("Close");
        });
    }
}
