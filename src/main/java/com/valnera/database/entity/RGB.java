/*
 * Serializable bean holding a list of RgbArray entries and a type string. The setter keeps the
 * list reference it is given, so later changes to that list show through the getter.
 */
package com.valnera.database.entity;

import java.io.Serializable;
import java.util.List;

public class RGB implements Serializable {

    private List<RgbArray> rgbArray;
    private String type;

    public void setRgbArray(List<RgbArray> rgbArray) {
        this.rgbArray = rgbArray;
    }

    public List<RgbArray> getRgbArray() {
        return rgbArray;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
