package com.valnera.app.dsp.fragment.entity;

/**
 * One channel of the 8-channel loudness page: its title, gain, delay time and phase.
 */
public class Ld31And8Data {
    private String title;
    private int gain;
    private int time;
    private int phase;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }
}
