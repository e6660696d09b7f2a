// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain): the band's sedentary reminder setting.
package com.tjdL4.tjdmain.contr;

public class BractletSedentarySet {
    public static class SedentarySetData {
        public int allminutes;
    }
}
