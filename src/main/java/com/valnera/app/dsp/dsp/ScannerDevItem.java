package com.valnera.app.dsp.dsp;

/**
 * A scanned device in MainActivity's list, matched by MAC address. Nothing fills that list yet.
 */
public class ScannerDevItem {
    private String mMac;

    public String getMac() {
        return mMac;
    }
}
