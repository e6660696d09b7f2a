// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_HeartBldPrs): heart rate and blood pressure
// measurements on the connected band, and the records of a band by mac and day.
package com.tjdL4.tjdmain.contr;

import com.tjdL4.tjdmain.RemoteBand;

import java.util.ArrayList;
import java.util.List;

public class Health_HeartBldPrs {
    private static Measure heart;
    private static Measure bloodPressure;

    public interface HeartResultListener extends Measure.Listener {
    }

    public interface BldPrsResultListener extends Measure.Listener {
    }

    public static class HrtDiz {
        public String mMsrTime;
        public String mHrtRate;
    }

    public static class BldPrsDiz {
        public String mMsrTime;
        public String mLPress;
        public String mHPress;
    }

    public static class HeartPageData {
        public List<HrtDiz> mHrtDiz = new ArrayList<>();
    }

    public static class BldPrsPageData {
        public List<BldPrsDiz> mBldPrsDiz = new ArrayList<>();
    }

    public static void Get_HeartrateMeasureResult(HeartResultListener listener) {
        heart().start(listener);
    }

    public static void ForceClose_HeartrateMeasure() {
        heart().forceClose();
    }

    public static void Get_BldPrsMeasureResult(BldPrsResultListener listener) {
        bloodPressure().start(listener);
    }

    public static void ForceClose_BldPrsMeasure() {
        bloodPressure().forceClose();
    }

    /** The heart rate records of that day, oldest first. */
    public static HeartPageData GetHeart_Data(String mac, String day) {
        HeartPageData data = new HeartPageData();
        RemoteBand band = RemoteBand.inRange(mac);
        if (band != null)
            for (String[] record : band.heart)
                if (record[0].startsWith(day)) {
                    HrtDiz h = new HrtDiz();
                    h.mMsrTime = record[0];
                    h.mHrtRate = record[1];
                    data.mHrtDiz.add(h);
                }
        return data;
    }

    /** The blood pressure records of that day, oldest first. */
    public static BldPrsPageData GetBloodPrs_Data(String mac, String day) {
        BldPrsPageData data = new BldPrsPageData();
        RemoteBand band = RemoteBand.inRange(mac);
        if (band != null)
            for (String[] record : band.pressure)
                if (record[0].startsWith(day)) {
                    BldPrsDiz p = new BldPrsDiz();
                    p.mMsrTime = record[0];
                    p.mLPress = record[1];
                    p.mHPress = record[2];
                    data.mBldPrsDiz.add(p);
                }
        return data;
    }

    private static Measure heart() {
        if (heart == null)
            heart = new Measure("heart rate", "heart");
        return heart;
    }

    private static Measure bloodPressure() {
        if (bloodPressure == null)
            bloodPressure = new Measure("blood pressure", "pressure");
        return bloodPressure;
    }
}
