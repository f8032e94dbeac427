/*
 * Mutable record of one history entry with public fields: time and duration strings, scores, an
 * ordered score map, heart rate and several integer measures.
 */
package cn.talvizo.psychology.bean;

import java.util.LinkedHashMap;

public class HistoryDataDetail {

    public String time;
    public String duration;
    public int calculatedScore;
    public int score;
    public LinkedHashMap<Integer, Integer> mScoreMap;
    public int heartRate;
    public boolean isTest;
    public int percent;

    public int autoNervesBalance;
    public int mentalStress;
    public int physicalStress;
    public int relax;
    public int tired;
    public int autoNervesActive;
    public int stress;
    public int resistance;
    public int hrvValidation;
    public String progressScore;
    public int result;

    public HistoryDataDetail() {
    }

    /**
     * Stores its score argument in calculatedScore, leaving score and all other fields at Java
     * defaults.
     */
    public HistoryDataDetail(String time, String duration, int score) {
        this.time = time;
        this.duration = duration;
        this.calculatedScore = score;
    }
}
