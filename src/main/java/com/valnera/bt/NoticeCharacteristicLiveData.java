package com.valnera.bt;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.lifecycle.LiveData;

public class NoticeCharacteristicLiveData extends LiveData<NoticeCharacteristicLiveData> {
    /**
     * Stays null until the first update, unlike the other LiveData classes, which start with "".
     */
    private String mAddress = null;
    public String mMsg = "";
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic = null;
    public byte[] mValue = null;

    public void update(String address, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] value) {
        this.mAddress = address;
        this.mBluetoothGattCharacteristic = bluetoothGattCharacteristic;
        this.mValue = value;

        // random six-digit tag so each update carries a new message value
        // Range is 100000 to 999999; for example, random 0.5 gives 550000. Tags can repeat.
        this.mMsg = String.valueOf((int) ((Math.random() * 9.0 + 1.0) * 100000.0));

        // Set on the main thread (BleService posts each packet there), so observers read each
        // packet before the next update replaces it.
        setValue(this);
    }

    public String getAddress() {
        return this.mAddress;
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        return this.mBluetoothGattCharacteristic;
    }
}
