/*
 * Holds one equalizer band's settings and turns them into a biquad filter section.
 * getSectionsMatrix reads frequency, gain, Q, type and bypass from an instance and returns six
 * coefficients normalised by a0, with the type constants choosing the formula. frequencyToEqTitle
 * separately formats a frequency as a short label.
 */
package com.valnera.app.dsp.equtils;

public class EQParameters {

    /**
     * Values of 1000 and above are shown in thousands with a K suffix, with one decimal unless the
     * value is a whole multiple of 1000. So 2000 gives "2K", 1250 gives "1.3K", and 315 gives
     * "315". Formatting uses the default locale, so the decimal point may appear as a comma.
     */
    public static String frequencyToEqTitle(double frequency){
        if (frequency >= 1000) {
            if (frequency % 1000 == 0){
                return String.format("%.0f", frequency / 1000) + "K";
            } else {
                return String.format("%.1f", frequency / 1000) + "K";
            }
        } else {
            return String.format("%.0f", frequency);
        }
    }

    /**
     * These are the type codes matched by getSectionsMatrix; any value outside 0–7 falls to the
     * pass-through branch.
     */
    public static final int TYPE_PEAK = 0;
    public static final int TYPE_LOW_SHELF = 1;
    public static final int TYPE_HIGH_SHELF = 2;
    public static final int TYPE_LOW_PASS = 3;
    public static final int TYPE_HIGH_PASS = 4;
    public static final int TYPE_BAND_PASS = 5;
    public static final int TYPE_NOTCH = 6;
    public static final int TYPE_ALL_PASS = 7;

    public static final int[] mFrequencyValue = {60, 100, 160, 300, 600, 1000, 3000, 5000, 10000, 15000};
    public static final double Q_VALUE_MIN = 0.404;
    public static final double Q_VALUE_MAX = 28.85;

    public int mNumber;
    public double mFrequency;
    public double mGain;
    public double mQValue;
    public int mType = TYPE_PEAK;
    public boolean mByPass;

    /**
     * gain arrives as an int and is widened to double. mType stays TYPE_PEAK unless assigned
     * directly afterwards.
     */
    public EQParameters(int number, double frequency, double qValue, int gain, boolean bypass) {
        this.mNumber = number;
        this.mFrequency = frequency;
        this.mQValue = qValue;
        this.mGain = gain;
        this.mByPass = bypass;
    }

    public static Coefficient getSectionsMatrix(EQParameters eqParameters, int fS) {

        double Fc, GAIN, Q;
        int BqType;
        double A, W, alpha, beta, b0, b1, b2, a0, a1, a2, C1, C2;

        // Fc is the frequency as a fraction of fS/2, so W equals 2π·f/fS. For example, 1000 at
        // 48000 gives Fc ≈ 0.0417 and W ≈ 0.131.
        Fc = eqParameters.mFrequency * 2 / fS;
        GAIN = eqParameters.mByPass ? 0 : eqParameters.mGain;
        Q = eqParameters.mQValue;
        // bypass shifts the type out of range so the pass-through default branch is used
        BqType = eqParameters.mType + (eqParameters.mByPass ? 10 : 0);
        // A is the square root of the linear gain: gain 6 gives A ≈ 1.413 and beta ≈ 1.189. Gain
        // 0, which includes every bypassed band, gives A = 1.
        A = Math.pow(10, GAIN / 40.0);
        W = Math.PI * Fc;
        beta = Math.sqrt(A);
        // A Q of 0 makes alpha infinite, and with it a0 in every branch except the pass-through
        // default.
        alpha = Math.sin(W) / (2 * Q);
        // Prints the effective type to standard output on every call.
        System.out.println("BqType:" + BqType);
        switch (BqType) {
            // With A = 1 the peak numerator equals the denominator, so zero gain yields a flat
            // response.
            case TYPE_PEAK:
                b0 = (1 + alpha * A);
                b1 = (-2 * Math.cos(W));
                b2 = (1 - alpha * A);
                a0 = (1 + alpha / A);
                a1 = b1;
                a2 = (1 - alpha / A);
                break;

            case TYPE_LOW_SHELF:
                C1 = A + 1;
                C2 = A - 1;
                b0 = A * (C1 - C2 * Math.cos(W) + 2 * beta * alpha);
                b1 = 2 * A * (C2 - C1 * Math.cos(W));
                b2 = A * (C1 - C2 * Math.cos(W) - 2 * beta * alpha);
                a0 = C1 + C2 * Math.cos(W) + 2 * beta * alpha;
                a1 = -2 * (C2 + C1 * Math.cos(W));
                a2 = C1 + C2 * Math.cos(W) - 2 * beta * alpha;
                break;

            case TYPE_HIGH_SHELF:
                C1 = A + 1;
                C2 = A - 1;
                b0 = A * (C1 + C2 * Math.cos(W) + 2 * beta * alpha);
                b1 = -2 * A * (C2 + C1 * Math.cos(W));
                b2 = A * (C1 + C2 * Math.cos(W) - 2 * beta * alpha);
                a0 = C1 - C2 * Math.cos(W) + 2 * beta * alpha;
                a1 = 2 * (C2 - C1 * Math.cos(W));
                a2 = C1 - C2 * Math.cos(W) - 2 * beta * alpha;
                break;

            case TYPE_LOW_PASS:
                b0 = ((1 - Math.cos(W)) / 2);
                b1 = (1 - Math.cos(W));
                b2 = ((1 - Math.cos(W)) / 2);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            case TYPE_HIGH_PASS:
                b0 = (1 + Math.cos(W)) / 2;
                b1 = -(1 + Math.cos(W));
                b2 = (1 + Math.cos(W)) / 2;
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            case TYPE_BAND_PASS:
                b0 = alpha;
                b1 = (0);
                b2 = (-alpha);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            case TYPE_NOTCH:
                b0 = (1);
                b1 = (-2 * Math.cos(W));
                b2 = (1);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            case TYPE_ALL_PASS:
                b0 = (1 - alpha);
                b1 = (-2 * Math.cos(W));
                b2 = (1 + alpha);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            // Reached for bypass, which shifts the type to 10 or more, and for any unknown type.
            // Only b0 and a0 are 1, so output equals input.
            default:
                b0 = 1;
                b1 = 0;
                b2 = 0;
                a0 = 1;
                a1 = 0;
                a2 = 0;
                break;
        }

        Coefficient coefficient = new Coefficient();

        // Every coefficient is divided by a0, so A0 comes out as exactly 1 and the other five are
        // scaled to match.
        coefficient.setB0(b0 / a0);
        coefficient.setB1(b1 / a0);
        coefficient.setB2(b2 / a0);
        coefficient.setA0(a0 / a0);
        coefficient.setA1(a1 / a0);
        coefficient.setA2(a2 / a0);

        return coefficient;
    }
}
