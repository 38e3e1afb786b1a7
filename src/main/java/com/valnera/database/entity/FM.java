/*
 * Serializable pair of AM and FM limit objects with plain accessors and no checks, held by
 * DataDefinition as its FM section.
 */
package com.valnera.database.entity;

import java.io.Serializable;

public class FM implements Serializable {

    private AMLimit AMLimit;
    private FMLimit FMLimit;

    public void setAMLimit(AMLimit AMLimit) {
        this.AMLimit = AMLimit;
    }

    public AMLimit getAMLimit() {
        return AMLimit;
    }

    public void setFMLimit(FMLimit FMLimit) {
        this.FMLimit = FMLimit;
    }

    public FMLimit getFMLimit() {
        return FMLimit;
    }

}
