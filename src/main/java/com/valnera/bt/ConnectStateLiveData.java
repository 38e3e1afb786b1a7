/*
 * Holds the latest connection state and device address, and each call to update posts this same
 * object to LiveData observers, who read the fields through the getters.
 */
package com.valnera.bt;

import androidx.lifecycle.LiveData;

public class ConnectStateLiveData extends LiveData<ConnectStateLiveData> {
    private String mAddress;
    private int mState;

    public void update(String address, int state) {
        this.mAddress = address;
        this.mState = state;
        postValue(this);
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getState() {
        return this.mState;
    }
}
