package com.fenrozo.bluetooth.fitprolib.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The sleep records of one report of the band: each a time (ms since 1970) and the sleep state
 * that began then (1 deep, 2 light, 3 awake).
 */
public class SleepDetailsModel implements Serializable {
    private final long[] dates;
    private final int[] types;

    public SleepDetailsModel(long[] dates, int[] types) {
        this.dates = dates;
        this.types = types;
    }

    @Override
    public String toString() {
        return "SleepDetailsModel{dates=" + Arrays.toString(dates) + ", types=" + Arrays.toString(types) + "}";
    }
}
