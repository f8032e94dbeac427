/*
 * Holds nine int HRV measures and a five-entry array, all read-only from Java; Engine passes a new
 * one to native getHrvData and then to onHrvData.
 */
package cn.talvizo.psychology.mind.engine;

public class HrvValue {
    private int rrSum;
    private int nn50;
    private int nn100;
    private int rmssd;
    private int rrRange;

    private int heartRate;

    private int sdnn;

    private int rrMax;
    private int rrMin;
    /**
     * getIarsData returns this array itself, so a caller's changes show in the object.
     */
    private int[] iarsData = new int[5];


    public int[] getIarsData() {
        return iarsData;
    }

    public int getRrSum() {
        return rrSum;
    }

    public int getSdnn() {
        return sdnn;
    }

    public int getRmssd() {
        return rmssd;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getNn50() {
        return nn50;
    }

    public int getNn100() {
        return nn100;
    }

    public int getRrMax() {
        return rrMax;
    }

    public int getRrMin() {
        return rrMin;
    }

    public int getRrRange() {
        return rrRange;
    }
}
