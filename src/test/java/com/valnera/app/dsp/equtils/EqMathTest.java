/*
 * Checks the biquad coefficients built for one EQ band and the response computed from them, all at
 * a 48 kHz sample rate. Each test builds a Coefficient through EQParameters.getSectionsMatrix,
 * then reads its gain in decibels through FrequencyResponse.getFrequencyN, or its phase from the
 * complex response at one angular frequency.
 */
package com.valnera.app.dsp.equtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** Job 7: a band's biquad coefficients and its frequency response. */
public class EqMathTest {
    private static final int FS = 48000;

    /**
     * Gain in decibels of one section at each given frequency in hertz, in the order given.
     */
    private static double[] db(Coefficient c, double... hz) {
        return FrequencyResponse.getFrequencyN(c, FS, hz);
    }

    private static double[] coefficients(Coefficient c) {
        return new double[]{c.getB0(), c.getB1(), c.getB2(), c.getA0(), c.getA1(), c.getA2()};
    }

    @Test
    public void aPeakBandLiftsItsCentreByItsGainAndLeavesFarFrequenciesAlone() {
        Coefficient c = EQParameters.getSectionsMatrix(new EQParameters(5, 1000, 1.2, 6, false), FS);
        // The coefficients are normalised so that a0 is exactly 1.
        assertEquals(1, c.getA0(), 0);
        double[] r = db(c, 1000, 20, 20000);
        assertEquals(6, r[0], 1e-9);
        // 20 Hz and 20 kHz lie far enough from the 1 kHz centre that the peak adds less than 0.05
        // dB there.
        assertEquals(0, r[1], 0.05);
        assertEquals(0, r[2], 0.05);
    }

    @Test
    public void aFilterTypeABypassedBandAndACascade() {
        // A Q of the square root of one half gives the flat low pass whose response at its corner
        // is half power, about -3.01 dB.
        EQParameters low = new EQParameters(0, 1000, Math.sqrt(0.5), 0, false);
        low.mType = EQParameters.TYPE_LOW_PASS;
        double[] lp = db(EQParameters.getSectionsMatrix(low, FS), 20, 1000, 10000);
        assertEquals(0, lp[0], 0.01);
        assertEquals(-3.01, lp[1], 0.01);
        assertTrue(lp[2] < -35);
        // past its corner the low pass lags by more than 90 degrees
        double phase = FrequencyResponse.getPhase(
                FrequencyResponse.getFrequencyW(EQParameters.getSectionsMatrix(low, FS), 2 * Math.PI * 10000 / FS));
        assertTrue(phase < -Math.PI / 2 && phase > -Math.PI);

        // a bypassed band is the identity, whatever its type
        low.mByPass = true;
        assertArrayEquals(new double[]{1, 0, 0, 1, 0, 0}, coefficients(EQParameters.getSectionsMatrix(low, FS)), 0);

        // sections in cascade add their decibels
        Coefficient a = EQParameters.getSectionsMatrix(new EQParameters(0, 100, 1, 4, false), FS);
        Coefficient b = EQParameters.getSectionsMatrix(new EQParameters(1, 3000, 2, -5, false), FS);
        double[] hz = {50, 100, 1000, 3000};
        // The list overload returns floats, hence the looser 1e-4 tolerance against the summed
        // doubles.
        float[] both = FrequencyResponse.getFrequencyN(Arrays.asList(a, b), FS, hz);
        for (int i = 0; i < hz.length; i++) {
            assertEquals(db(a, hz[i])[0] + db(b, hz[i])[0], both[i], 1e-4);
        }
    }
}
