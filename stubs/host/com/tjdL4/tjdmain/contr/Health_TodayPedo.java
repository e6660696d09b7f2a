// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_TodayPedo): a day's totals from a band's
// records: steps, distance and calories summed, the last heart rate and blood pressure of the day.
package com.tjdL4.tjdmain.contr;

import com.tjdL4.tjdmain.L4M;
import com.tjdL4.tjdmain.RemoteBand;

import java.util.Locale;

public class Health_TodayPedo {
    public static class TodayStepPageData {
        public String step;
        /** In km (distanceUnit 0), or in miles (1) when the user's unit is not "CM KG". */
        public String distance;
        public String distanceUnit;
        /** kcal. */
        public String energy;
        public String heart;
        /** "high/low", "" when none was measured that day. */
        public String bloodPrs;
    }

    public static TodayStepPageData GetHealth_Data(String mac, String day) {
        int steps = 0;
        double meters = 0;
        double calories = 0;
        String heart = "0";
        String bloodPressure = "";
        RemoteBand band = RemoteBand.inRange(mac);
        if (band != null) {
            for (Object[] record : band.activity)
                if (((String) record[0]).startsWith(day)) {
                    steps += (Integer) record[1];
                    meters += (Double) record[2];
                    calories += (Double) record[3];
                }
            for (String[] record : band.heart)
                if (record[0].startsWith(day))
                    heart = record[1];
            for (String[] record : band.pressure)
                if (record[0].startsWith(day))
                    bloodPressure = record[2] + "/" + record[1];
        }
        String unit = L4M.GetUser_Unit();
        boolean miles = !unit.isEmpty() && !unit.equals("CM KG");
        TodayStepPageData data = new TodayStepPageData();
        data.step = String.valueOf(steps);
        data.distance = String.format(Locale.ROOT, "%.2f", miles ? meters / 1609.344 : meters / 1000);
        data.distanceUnit = miles ? "1" : "0";
        data.energy = String.valueOf(calories);
        data.heart = heart;
        data.bloodPrs = bloodPressure;
        return data;
    }
}
