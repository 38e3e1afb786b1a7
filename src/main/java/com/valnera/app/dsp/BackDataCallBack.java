/*
 * Abstract callback taking a device address, a GATT characteristic and received bytes.
 */
package com.valnera.app.dsp;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BackDataCallBack {
    public abstract void receviceData(String address, BluetoothGattCharacteristic characteristic, byte[] data);
}
