/*
 * Persists one equalizer band through LitePal. A grade from 0 to 12 selects a fixed frequency
 * string from a table running from "50" to "12500". The channel is set to "51", and gain and
 * q_value are stored alongside. Both parameterised constructors fill frequency from the same
 * switch, so the grade-to-frequency table must be kept identical in both places.
 */
package com.valnera.app.dsp.dsp;

import org.litepal.crud.LitePalSupport;

public class BandRecord extends LitePalSupport {
    public int grade;
    public String frequency;
    public String channel;
    public int gain;
    public String q_value;

    /**
     * Leaves every field at its Java default: grade and gain are 0, and the three strings are
     * null.
     */
    public BandRecord() {

    }

    /**
     * Builds a band with neutral settings: gain 0 and q_value "120". Grade 7, for example, gets
     * frequency "1250".
     */
    public BandRecord(int grade){
        this.grade = grade;
        this.channel = "51";
        this.gain = 0;
        this.q_value = "120";
        switch (grade){
            case 0:
                frequency = "50";
                break;
            case 1:
                frequency = "80";
                break;
            case 2:
                frequency = "125";
                break;
            case 3:
                frequency = "200";
                break;
            case 4:
                frequency = "315";
                break;
            case 5:
                frequency = "500";
                break;
            case 6:
                frequency = "800";
                break;
            case 7:
                frequency = "1250";
                break;
            case 8:
                frequency = "2000";
                break;
            case 9:
                frequency = "3150";
                break;
            case 10:
                frequency = "5000";
                break;
            case 11:
                frequency = "8000";
                break;
            case 12:
                frequency = "12500";
                break;
            // A grade outside 0–12 matches no case, so frequency stays null while the other fields
            // are still set.
            default:
                break;
        }
    }

    /**
     * Uses the same table as the one-argument constructor, but q_value and gain come from the
     * caller unchanged. Grade 3 with "90" and -4 gives frequency "200", q_value "90" and gain -4.
     */
    public BandRecord(int grade, String q_value, int gain) {
        this.grade = grade;
        this.channel = "51";
        this.gain = gain;
        this.q_value = q_value;
        switch (grade){
            case 0:
                frequency = "50";
                break;
            case 1:
                frequency = "80";
                break;
            case 2:
                frequency = "125";
                break;
            case 3:
                frequency = "200";
                break;
            case 4:
                frequency = "315";
                break;
            case 5:
                frequency = "500";
                break;
            case 6:
                frequency = "800";
                break;
            case 7:
                frequency = "1250";
                break;
            case 8:
                frequency = "2000";
                break;
            case 9:
                frequency = "3150";
                break;
            case 10:
                frequency = "5000";
                break;
            case 11:
                frequency = "8000";
                break;
            case 12:
                frequency = "12500";
                break;
            default:
                break;
        }
    }
}
