// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain): the band's drink reminder setting.
package com.tjdL4.tjdmain.contr;

public class BractletDrinkSet {
    public static class DrinkSetData {
        public int allminutes;
    }
}
