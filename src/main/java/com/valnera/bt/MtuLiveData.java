/*
 * Carries the latest device address and the boolean passed as mtuSwitch, posting itself to
 * LiveData observers on each update.
 */
package com.valnera.bt;

import androidx.lifecycle.LiveData;

public class MtuLiveData extends LiveData<MtuLiveData> {
    private String mAddress = "";
    private boolean mMtuSwitch = false;

    public void update(String address, boolean mtuSwitch) {
        this.mAddress = address;
        this.mMtuSwitch = mtuSwitch;
        // postValue delivers on the main thread later, so two quick updates may reach observers
        // only once, with the second values.
        postValue(this);
    }

    public String getAddress() {
        return this.mAddress;
    }

    public boolean getMtuSwitch() {
        return this.mMtuSwitch;
    }
}
