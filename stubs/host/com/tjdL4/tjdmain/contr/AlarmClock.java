// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain): the alarm clock record the band keeps five of.
package com.tjdL4.tjdmain.contr;

public class AlarmClock {
    public static class AlarmClockData {
        public int clockId_int;
        public int clock_switch;
        public int interval;
        public byte[] weeks;
        public int hours;
        public int minutes;
    }
}
