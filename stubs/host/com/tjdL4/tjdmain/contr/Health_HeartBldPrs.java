// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain.contr.Health_HeartBldPrs): heart rate and blood
// pressure measurements and their stored history.
package com.tjdL4.tjdmain.contr;

import java.util.List;

public class Health_HeartBldPrs {
    public interface HeartResultListener {
        void OnErr(String s, String s1);
        void OnOpen(String s);
        void OnClose(String s);
        void OnData(String s, String s1);
    }

    public interface BldPrsResultListener {
        void OnErr(String s, String s1);
        void OnOpen(String s);
        void OnClose(String s);
        void OnData(String s, String s1);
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
        public List<HrtDiz> mHrtDiz;
    }

    public static class BldPrsPageData {
        public List<BldPrsDiz> mBldPrsDiz;
    }

    public static void Get_HeartrateMeasureResult(HeartResultListener listener) {
    }

    public static void ForceClose_HeartrateMeasure() {
    }

    public static void Get_BldPrsMeasureResult(BldPrsResultListener listener) {
    }

    public static void ForceClose_BldPrsMeasure() {
    }

    public static HeartPageData GetHeart_Data(String mac, String day) {
        return new HeartPageData();
    }

    public static BldPrsPageData GetBloodPrs_Data(String mac, String day) {
        return new BldPrsPageData();
    }
}
