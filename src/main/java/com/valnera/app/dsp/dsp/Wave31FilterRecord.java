/*
 * Persists one of 31 filter bands through LitePal, keyed by a string index from "1" to "31". The
 * index constructor looks up the matching label with getPlStr and starts gain and qValue at 0. The
 * no-argument constructor leaves all four fields at their Java defaults.
 */
package com.valnera.app.dsp.dsp;

import org.litepal.crud.LitePalSupport;

public class Wave31FilterRecord extends LitePalSupport {
    public String indexNum;
    public String plString;
    public int gain;
    public int qValue;

    public Wave31FilterRecord(){

    }
    /**
     * indexNum must not be null, because switching on a null String throws NullPointerException
     * before any case is tried.
     */
    public Wave31FilterRecord(String indexNum){
        this.indexNum = indexNum;
        this.plString = getPlStr(indexNum);
        this.gain = 0;
        this.qValue = 0;
    }

    /**
     * Maps the index to its label by exact string comparison, rising from "20" for "1" to "20000"
     * for "31". For example, "18" returns "1000".
     */
    private String getPlStr(String indexNum){
        String result = "";
        switch (indexNum){
            case "1":
                result = "20";
                break;
            case "2":
                result = "25";
                break;
            case "3":
                result = "31";
                break;
            case "4":
                result = "40";
                break;
            case "5":
                result = "50";
                break;
            case "6":
                result = "63";
                break;
            case "7":
                result = "80";
                break;
            case "8":
                result = "100";
                break;
            case "9":
                result = "125";
                break;
            case "10":
                result = "160";
                break;
            case "11":
                result = "200";
                break;
            case "12":
                result = "250";
                break;
            case "13":
                result = "315";
                break;
            case "14":
                result = "400";
                break;
            case "15":
                result = "500";
                break;
            case "16":
                result = "630";
                break;
            case "17":
                result = "800";
                break;
            case "18":
                result = "1000";
                break;
            case "19":
                result = "1250";
                break;
            case "20":
                result = "1600";
                break;
            case "21":
                result = "2000";
                break;
            case "22":
                result = "2500";
                break;
            case "23":
                result = "3150";
                break;
            case "24":
                result = "4000";
                break;
            case "25":
                result = "5000";
                break;
            case "26":
                result = "6300";
                break;
            case "27":
                result = "8000";
                break;
            case "28":
                result = "10000";
                break;
            case "29":
                result = "12500";
                break;
            case "30":
                result = "16000";
                break;
            case "31":
                result = "20000";
                break;
            // Any other text, such as "0", "32" or "01" with a leading zero, matches no case, and
            // the method returns the empty string it started with.
            default:
        }
        return result;
    }
}
