/*
 * Serializable top-level bean bundling the FM, channel, RGB and eq sections of one definition. It
 * only stores references through its setters, and each section stays null until set.
 */
package com.valnera.database.entity;

import java.io.Serializable;

public class DataDefinition implements Serializable {

    private FM FM;
    private Channel channel;
    private RGB RGB;
    private Eq eq;

    public void setFM(FM FM) {
        this.FM = FM;
    }

    public FM getFM() {
        return FM;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setRGB(RGB RGB) {
        this.RGB = RGB;
    }

    public RGB getRGB() {
        return RGB;
    }

    public void setEq(Eq eq) {
        this.eq = eq;
    }

    public Eq getEq() {
        return eq;
    }

}
