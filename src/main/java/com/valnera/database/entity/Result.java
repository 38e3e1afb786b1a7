package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable result part of a ServerResult: the customer data key, the settings version and the
 * data definition. Each stays null until Gson fills it.
 */
public class Result implements Serializable {

    private String dataKey;
    private String version;
    private DataDefinition dataDefinition;

    public String getDataKey() {
        return dataKey;
    }

    public String getVersion() {
        return version;
    }

    public DataDefinition getDataDefinition() {
        return dataDefinition;
    }

}
