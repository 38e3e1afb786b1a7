package com.valnera.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import androidx.lifecycle.LiveData;

/**
 * Carries two kinds of update, told apart by getBluetoothDevice(): a known device with its
 * connection state (device set), or an advertisement (device null, scan result set). Set on the
 * main thread so no update is folded into the next one.
 */
public class ScannerLiveData extends LiveData<ScannerLiveData> {
    private BluetoothDevice mBluetoothDevice;
    private int mState;
    private ScanResult mScanResult;

    void updateScanResult(ScanResult scanResult) {
        mBluetoothDevice = null;
        mState = 0;
        mScanResult = scanResult;
        setValue(this);
    }

    /**
     * Keeps the last advertisement, which MainActivity replays when its device connects.
     */
    void updateDevice(BluetoothDevice device, int state) {
        mBluetoothDevice = device;
        mState = state;
        setValue(this);
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public int getState() {
        return mState;
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }
}
