// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_BldoxyGen): blood oxygen measurement.
package com.tjdL4.tjdmain.contr;

public class Health_BldoxyGen {
    public interface BldOxyGenListener {
        void OnErr(String s, String s1);
        void OnOpen(String s);
        void OnClose(String s);
        void OnData(String s, String s1);
    }

    public static void Get_BldOxyGenMeasureResult(BldOxyGenListener listener) {
    }

    public static void ForceClose_BldOxyGenMeasure() {
    }
}
