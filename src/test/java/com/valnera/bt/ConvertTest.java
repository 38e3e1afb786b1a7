package com.valnera.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertTest {

    @Test
    public void hexRoundTripsAndIsNeverNull() {
        byte[] bytes = {0x0C, 0x01, 0x00, (byte) 0xFF, (byte) 0x80};
        assertEquals("0C0100FF80", Convert.bytesToHexString(bytes).toUpperCase());
        assertArrayEquals(bytes, Convert.hexStringToBytes(Convert.bytesToHexString(bytes)));
        assertArrayEquals(bytes, Convert.hexStringToBytes("0C0100ff80"));
        assertEquals("", Convert.bytesToHexString(null));
        assertEquals("", Convert.bytesToHexString(new byte[0]));
    }

    @Test
    public void intIsFourBytesHighFirst() {
        assertArrayEquals(new byte[]{0x01, 0x02, 0x03, 0x04}, Convert.intToBytes4HighLow(0x01020304));
        // FM 103.50 MHz as the FM screens send it: bytes [2] and [3]
        byte[] fm = Convert.intToBytes4HighLow(10350);
        assertEquals(0x28, fm[2] & 0xFF);
        assertEquals(0x6E, fm[3] & 0xFF);
    }

    @Test
    public void secondsAsMinutesAndSeconds() {
        assertEquals("00:00", Convert.second2MMSS(0));
        assertEquals("01:05", Convert.second2MMSS(65));
        assertEquals("75:00", Convert.second2MMSS(4500));
    }

    @Test
    public void titleHexIsLowByteFirstCodeUnitsWithPaddingDropped() {
        // "Hi 你好" as the device sends it, then zero padding of the last packet
        String hex = "4800" + "6900" + "2000" + "604F" + "7D59" + "0000" + "0000";
        assertEquals("Hi 你好", Convert.unicodeToString(Convert.notice2unicode(hex)));
        assertEquals("", Convert.unicodeToString(Convert.notice2unicode("")));
    }
}
