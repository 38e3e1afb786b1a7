package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable largest channel delay, as decimal integer text.
 */
public class DelayLimit implements Serializable {

    private String max;

    public String getMax() {
        return max;
    }

}
