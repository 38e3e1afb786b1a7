/*
 * Serializable holder for a channel's delay limit, gain limit and a numbers string, each with a
 * plain getter and setter and no checks. DataDefinition holds one as its channel section.
 */
package com.valnera.database.entity;

import java.io.Serializable;

public class Channel implements Serializable {

    private DelayLimit delayLimit;
    private GainLimit gainLimit;
    private String numbers;

    public void setGainLimit(GainLimit gainLimit) {
        this.gainLimit = gainLimit;
    }

    public GainLimit getGainLimit() {
        return gainLimit;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setDelayLimit(DelayLimit delayLimit) {
        this.delayLimit = delayLimit;
    }

    public DelayLimit getDelayLimit() {
        return delayLimit;
    }

}
