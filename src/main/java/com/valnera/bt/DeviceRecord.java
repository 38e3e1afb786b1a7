/*
 * LitePal model that stores one Bluetooth device per row: its address, name and manufacturer data.
 */
package com.valnera.bt;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DeviceRecord extends LitePalSupport {

    /**
     * The database rejects a record whose address is missing or already stored.
     */
    @Column(unique = true, nullable = false)
    public String address;

    public String name;

    public String manufacture_data;

    public DeviceRecord() {
    }

    public DeviceRecord(String address, String name, String manufacture_data) {
        this.address = address;
        this.name = name;
        this.manufacture_data = manufacture_data;
    }
}
