/*
 * Holds a working copy of a Wave31FilterRecord. The constructor copies the record's four public
 * fields through the setters; since they are ints and Strings, later changes to the item do not
 * reach the record. qValueStr is not filled by the constructor and stays null until setqValueStr
 * is called, and both public flags start false.
 */
package com.valnera.app.dsp.dsp;

public class Wave31FilterItem {

    private String indexNum;
    private String plString;
    private int gain;
    private int qValue;
    private String qValueStr;

    public boolean mGainFromUser = false;
    public boolean mGainMove = false;

    /**
     * record must not be null, because its fields are read directly.
     */
    public Wave31FilterItem(Wave31FilterRecord record){
        setIndexNum(record.indexNum);
        setPlString(record.plString);
        setGain(record.gain);
        setqValue(record.qValue);
    }

    public String getqValueStr(){
        return qValueStr;
    }
    public void setqValueStr(String qValueStr){
        this.qValueStr = qValueStr;
    }

    public String getIndexNum(){
        return indexNum;
    }
    public void setIndexNum(String indexNum){
        this.indexNum = indexNum;
    }

    public String getPlString(){
        return plString;
    }
    public void setPlString(String plString){
        this.plString = plString;
    }

    public int getGain() {
        return gain;
    }
    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getqValue() {
        return qValue;
    }
    public void setqValue(int qValue) {
        this.qValue = qValue;
    }
}
