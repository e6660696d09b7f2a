// Stand-in for the TJD L4 SDK (com.tjdL4.tjdmain): the battery answer of the band.
package com.tjdL4.tjdmain.contr;

public class BracltBatLevel {
    public static class BatLevel {
        public int batlevel;
    }
}
