package com.valnera.bt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The conversions on the edges the device's packets do not reach; the rest runs in every flow test. */
public class ConvertTest {

    @Test
    public void hexAndTitlesAreNeverNull() {
        assertEquals("", Convert.bytesToHexString(null));
        assertEquals("", Convert.bytesToHexString(new byte[0]));
        assertEquals("", Convert.unicodeToString(Convert.notice2unicode("")));
    }
}
