package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable Q range of the EQ dialog, as decimal integer text.
 */
public class QLimit implements Serializable {

    private String min;
    private String max;

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

}
