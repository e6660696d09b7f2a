// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_BldoxyGen): a blood oxygen measurement on
// the connected band; its result is the oxygen reading in %.
package com.tjdL4.tjdmain.contr;

public class Health_BldoxyGen {
    private static Measure oxygen;

    public interface BldOxyGenListener extends Measure.Listener {
    }

    public static void Get_BldOxyGenMeasureResult(BldOxyGenListener listener) {
        oxygen().start(listener);
    }

    public static void ForceClose_BldOxyGenMeasure() {
        oxygen().forceClose();
    }

    private static Measure oxygen() {
        if (oxygen == null)
            oxygen = new Measure("blood oxygen", "oxygen");
        return oxygen;
    }
}
