/*
 * Stores one channel's cut-filter and output settings through LitePal. The channel constructor
 * sets both frequencies to 20000; slopes, on_off and phase to 0; delay to "50"; and gain_out to
 * 32.
 */
package com.valnera.app.dsp.dsp;

import org.litepal.crud.LitePalSupport;

public class CutRecord extends LitePalSupport {
    public int high_slope;
    public int high_frequency;
    public int on_off;
    public int low_slope;
    public int low_frequency;
    public String delay;
    public int phase;
    public int gain_out;
    public String channel;

    public CutRecord() {
    }

    public CutRecord(String channel) {
        this.channel = channel;
        high_slope = 0;
        high_frequency = 20000;
        on_off = 0;
        low_slope = 0;
        low_frequency = 20000;
        delay = "50";
        phase = 0;
        gain_out = 32;
    }
}
