package com.valnera.bt;

import java.util.Locale;

/**
 * Conversions between the byte packets of the device and the hex text the app matches them with.
 */
public class Convert {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Two hex digits per byte, no separators; "" for null or empty input, never null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text (either case) to bytes; a trailing odd digit is dropped.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Four bytes, high byte first.
     */
    public static byte[] intToBytes4HighLow(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Seconds as "MM:SS"; minutes go past 59 rather than adding hours.
     */
    public static String second2MMSS(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The device sends a title as 16-bit code units, low byte first (as it sends its other
     * 16-bit values, see notice_fm_band_channel_array). Turns that hex into "\\uXXXX" escapes,
     * one per code unit; a trailing partial unit is dropped.
     */
    public static String notice2unicode(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            sb.append("\\u").append(hex, i + 2, i + 4).append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Decodes "\\uXXXX" escapes to text, leaving out zero code units (padding of the last packet).
     */
    public static String unicodeToString(String unicode) {
        StringBuilder sb = new StringBuilder();
        String[] units = unicode.split("\\\\u");
        for (String unit : units) {
            if (unit.length() < 4) continue;
            char c = (char) Integer.parseInt(unit.substring(0, 4), 16);
            if (c != 0) sb.append(c);
        }
        return sb.toString();
    }
}
