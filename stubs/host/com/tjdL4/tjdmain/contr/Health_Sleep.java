// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_Sleep): a night's sleep from a band's sleep
// records, inside the window from start on that day to end (on the next day when end is not after start).
package com.tjdL4.tjdmain.contr;

import com.tjdL4.tjdmain.RemoteBand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class Health_Sleep {
    public static class HealthSleepData {
        /** The share of the recorded time in the window spent asleep (light or deep), in %. */
        public String sleelLevel;
        public int awakeHour;
        public int awakeMinute;
        public int lightHour;
        public int lightMinute;
        public int deepHour;
        public int deepMinute;
        /** Time asleep: light and deep. */
        public int sumHour;
        public int sumMinute;
    }

    public static HealthSleepData GetSleep_Data(String mac, String day, String start, String end) {
        long awake = 0, light = 0, deep = 0;
        RemoteBand band = RemoteBand.inRange(mac);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long from = at(day, start);
            long to = at(day, end);
            if (to <= from)
                to += TimeUnit.DAYS.toMillis(1);
            if (band != null)
                for (Object[] part : band.sleep) {
                    long begin = format.parse((String) part[0]).getTime();
                    long finish = begin + TimeUnit.MINUTES.toMillis((Integer) part[1]);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(Math.max(0, Math.min(finish, to) - Math.max(begin, from)));
                    if ("deep".equals(part[2]))
                        deep += minutes;
                    else if ("light".equals(part[2]))
                        light += minutes;
                    else
                        awake += minutes;
                }
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        HealthSleepData data = new HealthSleepData();
        long asleep = light + deep;
        data.sleelLevel = String.valueOf(asleep + awake == 0 ? 0 : asleep * 100 / (asleep + awake));
        data.awakeHour = (int) awake / 60;
        data.awakeMinute = (int) awake % 60;
        data.lightHour = (int) light / 60;
        data.lightMinute = (int) light % 60;
        data.deepHour = (int) deep / 60;
        data.deepMinute = (int) deep % 60;
        data.sumHour = (int) asleep / 60;
        data.sumMinute = (int) asleep % 60;
        return data;
    }

    /** The time of day (HH:mm:ss or HH:mm) on that day. */
    private static long at(String day, String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day + " " + (time.length() == 5 ? time + ":00" : time)).getTime();
    }
}
