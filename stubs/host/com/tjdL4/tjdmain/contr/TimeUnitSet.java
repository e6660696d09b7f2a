// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain): the band's language and time display setting.
package com.tjdL4.tjdmain.contr;

public class TimeUnitSet {
    public static class TimeUnitSetData {
        public int Sett1;
        public int Sett2;
        public int Sett3;
    }
}
