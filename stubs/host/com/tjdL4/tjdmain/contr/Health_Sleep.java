// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_Sleep): a night's sleep from the records.
package com.tjdL4.tjdmain.contr;

public class Health_Sleep {
    public static class HealthSleepData {
        public String sleelLevel;
        public int awakeHour;
        public int awakeMinute;
        public int lightHour;
        public int lightMinute;
        public int deepHour;
        public int deepMinute;
        public int sumHour;
        public int sumMinute;
    }

    public static HealthSleepData GetSleep_Data(String mac, String day, String start, String end) {
        return new HealthSleepData();
    }
}
