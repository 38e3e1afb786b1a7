/*
 * Computes the frequency response of second-order filter sections, and of cascades of them, for
 * drawing magnitude curves. getFrequencyW evaluates one section at angular frequency w on the unit
 * circle, and its list overload multiplies the results of each section. getAmplitude and getPhase
 * turn the complex result into a magnitude and an angle. The getFrequencyN overloads sample that
 * magnitude in decibels, either on a grid of n-1 evenly spaced points (the same grid getW returns)
 * or at caller-given frequencies normalised by n.
 */
package com.valnera.app.dsp.equtils;

import java.util.List;

public class FrequencyResponse {


    public static double getFrequencyZ(Coefficient coefficient, double w) {
        // Takes w as a real number in place of a complex z, so w^-1 and w^-2 are plain powers and
        // the result is a real ratio, not a point on the unit circle.
        return (coefficient.getB0() + coefficient.getB1() * Math.pow(w, -1) + coefficient.getB2() * Math.pow(w, -2)) /
                (coefficient.getA0() + coefficient.getA1() * Math.pow(w, -1) + coefficient.getA2() * Math.pow(w, -2));
    }

    public static Complex getFrequencyW(Coefficient coefficient, double w) {
        // z is e^-jw, so z and z·z stand for z^-1 and z^-2, and the ratio below is (b0 + b1 z^-1 +
        // b2 z^-2) / (a0 + a1 z^-1 + a2 z^-2).
        Complex z = new Complex(Math.cos(w), -Math.sin(w));
        Complex f = (z.mul(z).mul(coefficient.getB2()).add(z.mul(coefficient.getB1())).add(coefficient.getB0())).div(z.mul(z).mul(coefficient.getA2()).add(z.mul(coefficient.getA1())).add(coefficient.getA0()));
        return f;
    }

    public static Complex getFrequencyW(List<Coefficient> listCoefficient, double w) {
        // Cascaded sections multiply their responses; get(0) means the list must not be empty.
        Complex f = getFrequencyW(listCoefficient.get(0), w);
        for (int i = 1; i < listCoefficient.size(); i++) {
            f = f.mul(getFrequencyW(listCoefficient.get(i), w));
        }
        return f;
    }


    public static double getAmplitude(Complex f) {
        return Math.sqrt(Math.pow(f.getReal(), 2) + Math.pow(f.getImage(), 2));
    }

    public static double getPhase(Complex f) {

        return Math.atan2(f.getImage(), f.getReal());
    }


    public static double[] getFrequencyN(Coefficient coefficient, int n) {
        double[] a = new double[n - 1];

        // The grid is w = πi/n for i = 1..n-1, which skips 0 and π; n = 4 gives π/4, π/2 and 3π/4.
        // A magnitude of zero gives -Infinity dB.
        for (int i = 1; i < n; i++) {
            a[i - 1] = 20 * Math.log10(Math.abs(FrequencyResponse.getAmplitude(FrequencyResponse.getFrequencyW(coefficient, (Math.PI / n) * i))));
        }

        return a;
    }

    public static double[] getW(int n) {
        double[] a = new double[n - 1];
        for (int i = 1; i < n; i++) {
            a[i - 1] = i * (Math.PI / n);
        }
        return a;
    }

    public static double[] getFrequencyN(List<Coefficient> listCoefficient, int n) {
        double[] a = new double[n - 1];
        for (int i = 1; i < n; i++) {
            a[i - 1] = 20 * Math.log10(Math.abs(FrequencyResponse.getAmplitude(FrequencyResponse.getFrequencyW(listCoefficient, (Math.PI / n) * i))));
        }
        return a;
    }

    public static double[] getFrequencyN(Coefficient coefficient, int n, double[] arrayFrequency) {
        double[] a = new double[arrayFrequency.length];
        for (int i = 0; i < arrayFrequency.length; i++) {
            // Each frequency f is mapped to w = 2πf/n, so n acts as the sample rate: f = 1000 with
            // n = 48000 gives w ≈ 0.131 rad.
            a[i] = 20 * Math.log10(Math.abs(FrequencyResponse.getAmplitude(FrequencyResponse.getFrequencyW(coefficient, (2 * Math.PI) * arrayFrequency[i] / n))));
        }
        return a;
    }

    public static float[] getFrequencyN(List<Coefficient> listCoefficient, int n, double[] arrayFrequency) {
        float[] a = new float[arrayFrequency.length];
        for (int i = 0; i < arrayFrequency.length; i++) {
            a[i] = (float) (20 * Math.log10(Math.abs(FrequencyResponse.getAmplitude(FrequencyResponse.getFrequencyW(listCoefficient, (2 * Math.PI) * arrayFrequency[i] / n)))));
        }
        return a;
    }
}
