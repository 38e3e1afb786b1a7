package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable reply of the settings server: a status code (200 = ok), a version string and the
 * result holding the device's data key, version and data definition. Gson fills the fields by name.
 */
public class ServerResult implements Serializable {

    private int code;
    private String version;
    private Result result;

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public Result getResult() {
        return result;
    }

}
