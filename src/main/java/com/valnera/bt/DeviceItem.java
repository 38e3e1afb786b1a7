package com.valnera.bt;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.Locale;

/**
 * One row of the scan list. mState: 0 disconnected, 1 connecting, 2 connected.
 */
public class DeviceItem {
    public String mAddress;
    public String mName;
    /** Upper-case hex of the manufacturer-specific data (company id bytes first), "" if none. */
    public String mManufactureData = "";
    /** Upper-case hex of the advertisement up to its last AD structure, "" if none. */
    public String BroadcastInfo = "";
    public int mState;
    public int mRssi;

    public DeviceItem(BluetoothDevice device, String name, int state) {
        this.mAddress = device.getAddress();
        this.mName = name;
        this.mState = state;
    }

    public DeviceItem(BluetoothDevice device, String name, int state, byte[] scanRecord) {
        this(device, name, state);
        if (scanRecord == null) return;
        // AD structures: [length][type][length - 1 bytes]; a zero length ends the record.
        int i = 0;
        while (i < scanRecord.length && scanRecord[i] != 0) {
            int len = scanRecord[i] & 0xFF;
            int end = Math.min(i + 1 + len, scanRecord.length);
            if (len >= 2 && i + 1 < scanRecord.length && (scanRecord[i + 1] & 0xFF) == 0xFF && mManufactureData.isEmpty()) {
                mManufactureData = hex(Arrays.copyOfRange(scanRecord, i + 2, end));
            }
            i = end;
        }
        BroadcastInfo = hex(Arrays.copyOf(scanRecord, i));
    }

    private static String hex(byte[] bytes) {
        return Convert.bytesToHexString(bytes).toUpperCase(Locale.US);
    }
}
