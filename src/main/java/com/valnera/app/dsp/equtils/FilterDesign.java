/*
 * Builds normalised biquad filter coefficients through three overloads of getSectionsMatrix, each
 * taking a different kind of input. The int overload treats band_q as a bandwidth, dividing the
 * frequency by it to get Q, and handles bypass by shifting the type to the pass-through branch.
 * The double overload takes band_q as the Q itself and has no bypass. The EQParameters overload
 * reads an instance's fields and handles bypass by zeroing only the gain. All three share the same
 * eight filter formulas and divide every result by a0.
 */
package com.valnera.app.dsp.equtils;

public class FilterDesign {

    /**
     * These codes match the EQParameters constants, so an EQParameters mType selects the same
     * branch here.
     */
    public static final int TYPE_PEAK = 0;

    public static final int TYPE_LOW_SHELF = 1;

    public static final int TYPE_HIGH_SHELF = 2;

    public static final int TYPE_LOW_PASS = 3;

    public static final int TYPE_HIGH_PASS = 4;

    public static final int TYPE_BAND_PASS = 5;

    public static final int TYPE_NOTCH = 6;

    public static final int TYPE_ALL_PASS = 7;

    // return coefficient
    public static Coefficient getSectionsMatrix(int gain, int frequency, int band_q, int type, boolean bypass, int samplingRate) {

        // Integer-input variant. Because Fc, Q and A are computed with 2.0, 1.0 and 40.0, no step
        // truncates even though every input is an int.
        Coefficient coefficient = new Coefficient();

        double Fc, Q;
        double A, W, alpha, beta, b0, b1, b2, a0, a1, a2, C1, C2;

        // A is the square root of the linear gain: gain 6 gives A ≈ 1.413, and gain 0 gives A = 1
        // and a flat peak response.
        A = Math.pow(10, gain / 40.0);
        beta = Math.sqrt(A);
        Fc = 2.0 * frequency / samplingRate;

        W = Math.PI * Fc;
        // Q is twice the frequency over band_q, so alpha equals sin W · band_q / (2 · frequency).
        // For example, 1000 with band_q 100 gives Q = 20, the same alpha as a Q of 10 in the
        // EQParameters overload. A band_q of 0 makes Q infinite and alpha 0. A frequency of 0
        // makes both Q and W 0, so alpha is NaN.
        Q = 1.0 * frequency / band_q * 2.0;
        alpha = Math.sin(W) / Q;

        // bypass shifts the type out of range so the pass-through default branch is used
        switch (type + (bypass ? 10 : 0)) {
            // Peak boosts or cuts around W, with A multiplying alpha in the numerator and dividing
            // it in the denominator.
            case TYPE_PEAK:
                b0 = (1 + alpha * A);
                b1 = (-2 * Math.cos(W));
                b2 = (1 - alpha * A);
                a0 = (1 + alpha / A);
                a1 = b1;
                a2 = (1 - alpha / A);
                break;
            // Shelves use beta = √A in the 2·beta·alpha term. C1 and C2 hold A+1 and A−1 so each
            // is computed once.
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
            // For the low-pass, b0+b1+b2 and a0+a1+a2 both equal 2(1 − cos W), so the gain at DC
            // is exactly 1, both before and after normalising.
            case TYPE_LOW_PASS:
                b0 = ((1 - Math.cos(W)) / 2);
                b1 = (1 - Math.cos(W));
                b2 = ((1 - Math.cos(W)) / 2);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;
            // For the high-pass, b0 − b1 + b2 and a0 − a1 + a2 both equal 2(1 + cos W) at the
            // Nyquist frequency, giving unity gain there.
            case TYPE_HIGH_PASS:
                b0 = (1 + Math.cos(W)) / 2;
                b1 = -(1 + Math.cos(W));
                b2 = (1 + Math.cos(W)) / 2;
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            // For the band-pass, b1 is 0 and b2 = −b0, so the numerator is zero at both DC and the
            // Nyquist frequency.
            case TYPE_BAND_PASS:
                b0 = alpha;
                b1 = (0);
                b2 = (-alpha);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            // For the notch, the numerator 1 − 2cos W·z⁻¹ + z⁻² has its zeros on the unit circle
            // at ±W, which cancels that frequency.
            case TYPE_NOTCH:
                b0 = (1);
                b1 = (-2 * Math.cos(W));
                b2 = (1);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            // For the all-pass, the numerator is the denominator in reverse order, so the
            // magnitude stays 1 and only the phase changes.
            case TYPE_ALL_PASS:
                b0 = (1 - alpha);
                b1 = (-2 * Math.cos(W));
                b2 = (1 + alpha);
                a0 = (1 + alpha);
                a1 = (-2 * Math.cos(W));
                a2 = (1 - alpha);
                break;

            // Reached when bypass pushes the type to 10 or more, or for any unknown type; output
            // then equals input.
            default:
                b0 = 1;
                b1 = 0;
                b2 = 0;
                a0 = 1;
                a1 = 0;
                a2 = 0;
                break;
        }


        // Dividing by a0 leaves A0 at exactly 1 and scales the other five coefficients to match.
        coefficient.setB0(b0 / a0);
        coefficient.setB1(b1 / a0);
        coefficient.setB2(b2 / a0);
        coefficient.setA0(a0 / a0);
        coefficient.setA1(a1 / a0);
        coefficient.setA2(a2 / a0);

        return coefficient;
    }

    /**
     * Floating-point variant with no bypass flag; any type outside 0–7 yields pass-through.
     */
    public static Coefficient getSectionsMatrix(double gain, double frequency, double band_q, int type, int samplingRate) {

        Coefficient coefficient = new Coefficient();

        double Fc, Q;
        double A, W, alpha, beta, b0, b1, b2, a0, a1, a2, C1, C2;

        A = Math.pow(10, gain / 40.0);
        beta = Math.sqrt(A);
        Fc = 2.0 * frequency / samplingRate;

        W = Math.PI * Fc;
        // Here band_q is the Q itself, so alpha equals sin W / (2 · band_q). For example, band_q
        // 0.707 at W ≈ 0.131 gives alpha ≈ 0.0923. A band_q of 0 makes alpha infinite.
        Q = band_q * 2.0;
        alpha = Math.sin(W) / Q;

        switch (type) {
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

            default:
                b0 = 1;
                b1 = 0;
                b2 = 0;
                a0 = 1;
                a1 = 0;
                a2 = 0;
                break;
        }


        coefficient.setB0(b0 / a0);
        coefficient.setB1(b1 / a0);
        coefficient.setB2(b2 / a0);
        coefficient.setA0(a0 / a0);
        coefficient.setA1(a1 / a0);
        coefficient.setA2(a2 / a0);

        return coefficient;
    }

    /**
     * Applies the same formulas using an EQParameters instance and the sampling rate fS. Unlike
     * the version in EQParameters, this one prints nothing.
     */
    public static Coefficient getSectionsMatrix(EQParameters eqParameters, int fS) {
        double Fc, GAIN, Q;
        int BqType;
        double A, W, alpha, beta, b0, b1, b2, a0, a1, a2;

        Fc = eqParameters.mFrequency * 2 / fS;
        // Bypass only zeroes the gain and does not shift the type. A bypassed peak or shelf
        // therefore becomes flat, while a bypassed low-pass, high-pass, band-pass, notch or
        // all-pass still applies its full response.
        GAIN = eqParameters.mByPass ? 0 : eqParameters.mGain;
        Q = eqParameters.mQValue;
        BqType = eqParameters.mType;
        A = Math.pow(10, GAIN / 40.0);
        W = Math.PI * Fc;
        beta = Math.sqrt(A);
        alpha = Math.sin(W) / (2 * Q);

        switch (BqType) {
            case TYPE_PEAK:
                b0 = (1 + alpha * A);
                b1 = (-2 * Math.cos(W));
                b2 = (1 - alpha * A);
                a0 = (1 + alpha / A);
                a1 = b1;
                a2 = (1 - alpha / A);
                break;

            case TYPE_LOW_SHELF:
                // abc caches 2·beta·alpha, which appears in four of the six low-shelf terms.
                double abc = 2 * beta * alpha;
                b0 = A * ((A + 1) - (A - 1) * Math.cos(W) + abc);
                b1 = 2 * A * ((A - 1) - (A + 1) * Math.cos(W));
                b2 = A * ((A + 1) - (A - 1) * Math.cos(W) - abc);
                a0 = (A + 1) + (A - 1) * Math.cos(W) + abc;
                a1 = -2 * ((A - 1) + (A + 1) * Math.cos(W));
                a2 = (A + 1) + (A - 1) * Math.cos(W) - abc;
                break;

            case TYPE_HIGH_SHELF:
                b0 = A * ((A + 1) + (A - 1) * Math.cos(W) + 2 * beta * alpha);
                b1 = -2 * A * ((A - 1) + (A + 1) * Math.cos(W));
                b2 = A * ((A + 1) + (A - 1) * Math.cos(W) - 2 * beta * alpha);
                a0 = (A + 1) - (A - 1) * Math.cos(W) + 2 * beta * alpha;
                a1 = 2 * ((A - 1) - (A + 1) * Math.cos(W));
                a2 = (A + 1) - (A - 1) * Math.cos(W) - 2 * beta * alpha;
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

        coefficient.setB0(b0 / a0);
        coefficient.setB1(b1 / a0);
        coefficient.setB2(b2 / a0);
        coefficient.setA0(a0 / a0);
        coefficient.setA1(a1 / a0);
        coefficient.setA2(a2 / a0);

        return coefficient;
    }
}
