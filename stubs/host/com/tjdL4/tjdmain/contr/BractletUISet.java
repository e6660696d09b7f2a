// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain): which pages the band's screen shows.
package com.tjdL4.tjdmain.contr;

public class BractletUISet {
    public static class UISetData {
        public boolean mSW_step;
        public boolean mSW_dis;
        public boolean mSW_kal;
        public boolean mSW_hear;
        public boolean mSW_pree;
        public boolean mSW_find;
        public boolean mSW_mac;
    }
}
