/*
 * Lets fragments write command bytes and check a queried address.
 */
package com.valnera.app.dsp.fragment;

public interface IMain {
    boolean writeData(byte[] value);

    boolean checkAddress(String queryAddress);
}
