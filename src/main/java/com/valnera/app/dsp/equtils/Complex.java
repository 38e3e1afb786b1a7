/*
 * Represents a complex number as two doubles, with arithmetic that returns a new Complex for each
 * result and leaves both operands unchanged. The constructor and the operations are
 * package-private, so only code in this package can create values or do arithmetic.
 */
package com.valnera.app.dsp.equtils;

public class Complex{
    double real;
    double image;

    Complex(double real, double image){
        this.real = real;
        this.image = image;
    }

    public double getReal() {
        return real;
    }

    public void setReal(double real) {
        this.real = real;
    }

    public double getImage() {
        return image;
    }

    public void setImage(double image) {
        this.image = image;
    }

    Complex add(Complex Other){
        double ar = this.real, ai=this.image;
        double br = Other.getReal(), bi = Other.getImage();
        return new Complex((ar+br),(ai+bi));
    }

    Complex sub(Complex Other){
        double ar = this.real, ai=this.image;
        double br = Other.getReal(), bi = Other.getImage();
        return new Complex((ar-br),(ai-bi));
    }

    Complex mul(Complex Other){
        double ar = this.real, ai=this.image;
        double br = Other.getReal(), bi = Other.getImage();
        return new Complex((ar*br-ai*bi), (ai*br+ar*bi));
    }

    /**
     * Multiplies by the conjugate and divides by the squared magnitude of the divisor. For
     * (1+2i)/(3+4i), temp is 25 and the result is 0.44+0.08i. A zero divisor gives NaN parts.
     */
    Complex div(Complex Other){
        double ar = this.real, ai=this.image;
        double br = Other.getReal(), bi = Other.getImage();
        double temp;
        temp = br*br+bi*bi;
        return new Complex((ar*br+ai*bi)/temp, (ai*br -ar*bi)/temp);
    }

    Complex mul(double k){
        double ar = this.real, ai=this.image;
        return new Complex(ar*k,ai*k);
    }

    /**
     * Adds k to the real part only.
     */
    Complex add(double k){
        double ar = this.real, ai=this.image;
        return new Complex(ar+k, ai);
    }

    public void print(){
        if (image > 0){
            System.out.println(real+" + "+image+"i");
        } else if (image < 0){
            // A negative image carries its own minus sign as the separator, so real 1.0 and image
            // -2.0 print as "1.0-2.0i".
            System.out.println(""+real+image+"i");
        } else {
            System.out.println(real);
        }
    }

}
