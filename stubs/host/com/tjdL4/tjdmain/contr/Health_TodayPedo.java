// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_TodayPedo): a day's totals from the records.
package com.tjdL4.tjdmain.contr;

public class Health_TodayPedo {
    public static class TodayStepPageData {
        public String step;
        public String distance;
        public String distanceUnit;
        public String energy;
        public String heart;
        public String bloodPrs;
    }

    public static TodayStepPageData GetHealth_Data(String mac, String day) {
        return new TodayStepPageData();
    }
}
