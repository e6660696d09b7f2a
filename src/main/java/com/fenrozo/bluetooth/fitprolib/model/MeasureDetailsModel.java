/*
 * Immutable value passed from the Bluetooth service to the app: LeReceiver's MEASURE_DATA event
 * carries one under "measuredata", and being Serializable lets it travel inside the broadcast's
 * HashMap.
 */
package com.fenrozo.bluetooth.fitprolib.model;

import java.io.Serializable;

/**
 * One measurement the band made: blood pressure (high, low), heart rate and oxygen.
 */
public class MeasureDetailsModel implements Serializable {
    private final int hblood;
    private final int lblood;
    private final int heart;
    private final int spo;

    /**
     * Values are stored exactly as passed, and nothing checks their range.
     */
    public MeasureDetailsModel(int hblood, int lblood, int heart, int spo) {
        this.hblood = hblood;
        this.lblood = lblood;
        this.heart = heart;
        this.spo = spo;
    }

    public int getHblood() {
        return hblood;
    }

    public int getLblood() {
        return lblood;
    }

    public int getHeart() {
        return heart;
    }

    public int getSpo() {
        return spo;
    }
}
