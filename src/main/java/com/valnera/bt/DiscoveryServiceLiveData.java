/*
 * Carries the latest device address and a service-discovery flag, posting itself to LiveData
 * observers on each update.
 */
package com.valnera.bt;

import androidx.lifecycle.LiveData;

public class DiscoveryServiceLiveData extends LiveData<DiscoveryServiceLiveData> {
    /**
     * Start as an empty string and false, so observers get non-null defaults before the first
     * update.
     */
    private String mAddress = "";
    private boolean mDiscoveryService = false;

    public void update(String address, boolean discoveryService) {
        this.mAddress = address;
        this.mDiscoveryService = discoveryService;
        postValue(this);
    }

    public String getAddress() {
        return this.mAddress;
    }

    public boolean getDiscoveryService() {
        return this.mDiscoveryService;
    }
}
