/*
 * Serializable value holder for one training session's outcome: device, user and program identity,
 * timing, numeric measures, and text verdicts and reports for those measures. It has no logic of
 * its own; each field has a plain getter and setter, and toString gives a one-line dump of part of
 * the state. Nothing validates or links the fields, so a caller must fill each index, level and
 * result field itself and keep them consistent. Because it is Serializable with no declared
 * serialVersionUID, its stream form follows the field list, so adding, removing or retyping fields
 * breaks reading copies written before the change.
 */
package cn.talvizo.psychology.mind.engine;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 训练结果实体类
 */
public class TrainingResult implements Serializable {

    // 基本信息字段
    private String deviceId;
    private String userId;
    private String serialId;
    private String programType;
    private String programName;
    /**
     * startTime and endTime are plain longs with no unit or order enforced; nothing here checks
     * that endTime is not before startTime, or ties either one to startTimeStr.
     */
    private long startTime;

    private long endTime;
    /**
     * Public, unlike every other field, so it can be written directly as well as through
     * setStartTimeStr; it is held apart from startTime and never derived from it.
     */
    public String startTimeStr;
    /**
     * The int measures default to 0 when never set, so a 0 read back cannot be told apart from a
     * value that was never filled in.
     */
    private int score;              // 分数
    private int stability;          // 稳定度
    /**
     * Any int is stored as given; this class defines no allowed values for the flag.
     */
    private int finishFlag;         // 完成标志
    private int stress;             // 压力值
    private int relax;              // 放松度
    private int heartRate;          // 心率
    /**
     * Has a text counterpart in resistanceResult, but the two are set separately and neither
     * updates the other.
     */
    private int resistance;

    // 身心压力相关字段
    private int physicalStressIndex;    // 身体压力指数
    /**
     * Each numeric stress or nerve index here pairs by name with a level and a result string
     * further down. Each setter updates only its own field, so a caller changing an index must
     * also refresh the matching strings.
     */
    private String physicalStressResult;// 身体压力结果
    private int mentalStressIndex;      // 心理压力指数
    private int autonomicNervesBalance;// 自律神经平衡
    /**
     * Kept as an int rather than a boolean, and no range is checked on set.
     */
    private int hrvValid;               // HRV有效性
    private int autonomicNervesActive; // 自律神经活跃度

    // 结果文本字段
    private String resistanceResult;
    private String stressResult;
    private String relaxResult;
    private String result;

    private String scoreResult;
    private String stabilityResult;
    private String hrResult;
    /**
     * stressLevel sits alongside the numeric stress value; nothing computes it from stress or
     * keeps the two in step.
     */
    private String stressLevel;
    /**
     * totalScoreResult and totalScore are floats, unlike the int score; nothing derives either one
     * from the other or from score.
     */
    private float totalScoreResult;
    private float totalScore;
    /**
     * progressScore is held as text rather than a number, so no arithmetic or range check is
     * applied to it.
     */
    private String progressScore;

    // 报告类型
    private String reportType;

    // 系统报告
    private String programReport;

    // 身心压力等级和结果
    private String physicalStressLevel;
    /**
     * These level strings are separate from the numeric indices. toString prints all four levels
     * but none of their matching result strings.
     */
    private String mentalStressLevel;
    private String mentalStressResult;
    private String autoNervesBalanceLevel;
    private String autoNervesBalanceResult;
    private String autoNervesActiveLevel;
    private String autoNervesActiveResult;

    // 传感器数据数组
    private String[] sensorData;

    /**
     * The matching setter sits further down, after setProgramReport.
     */
    public String getStressResult() {
        return stressResult;
    }

    public String getProgressScore() {
        return progressScore;
    }

    public void setProgressScore(String progressScore) {
        this.progressScore = progressScore;
    }

    public String getResistanceResult() {
        return resistanceResult;
    }

    public void setResistanceResult(String resistanceResult) {
        this.resistanceResult = resistanceResult;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public float getTotalScoreResult() {
        return totalScoreResult;
    }

    public void setTotalScoreResult(float totalScoreResult) {
        this.totalScoreResult = totalScoreResult;
    }

    public String getStabilityResult() {
        return stabilityResult;
    }

    public void setStabilityResult(String stabilityResult) {
        this.stabilityResult = stabilityResult;
    }

    public String getScoreResult() {
        return scoreResult;
    }

    public void setScoreResult(String scoreResult) {
        this.scoreResult = scoreResult;
    }

    public String getHrResult() {
        return hrResult;
    }

    public void setHrResult(String hrResult) {
        this.hrResult = hrResult;
    }

    public String getStressLevel() {
        return stressLevel;
    }

    public void setStressLevel(String stressLevel) {
        this.stressLevel = stressLevel;
    }

    public String getRelaxResult() {
        return relaxResult;
    }

    public void setRelaxResult(String relaxResult) {
        this.relaxResult = relaxResult;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getMentalStressIndex() {
        return mentalStressIndex;
    }

    public void setMentalStressIndex(int mentalStressIndex) {
        this.mentalStressIndex = mentalStressIndex;
    }

    public int getHrvValid() {
        return hrvValid;
    }

    public void setHrvValid(int hrvValid) {
        this.hrvValid = hrvValid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }


    /**
     * Returns the stored array itself, so a caller that changes its elements changes this result
     * as well.
     */
    public String[] getSensorData() {
        return sensorData;
    }

    /**
     * Keeps the caller's array reference rather than a copy. Null is accepted and is later printed
     * as null by toString.
     */
    public void setSensorData(String[] sensorData) {
        this.sensorData = sensorData;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getScore() {
        return score;
    }

    /**
     * Any int is accepted with no clamping, and totalScore and totalScoreResult are left
     * unchanged.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public int getStability() {
        return stability;
    }

    public void setStability(int stability) {
        this.stability = stability;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    /**
     * Reads the same stress field as getStress, with no separate value or conversion.
     */
    public int getRealStress() {
        return stress;
    }


    public int getRelax() {
        return relax;
    }

    public void setRelax(int relax) {
        this.relax = relax;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getPhysicalStressIndex() {
        return physicalStressIndex;
    }

    public void setPhysicalStressIndex(int physicalStressIndex) {
        this.physicalStressIndex = physicalStressIndex;
    }

    public String getPhysicalStressResult() {
        return physicalStressResult;
    }

    public void setPhysicalStressResult(String physicalStressResult) {
        this.physicalStressResult = physicalStressResult;
    }

    public int getAutonomicNervesBalance() {
        return autonomicNervesBalance;
    }

    public void setAutonomicNervesBalance(int autonomicNervesBalance) {
        this.autonomicNervesBalance = autonomicNervesBalance;
    }

    public int getAutonomicNervesActive() {
        return autonomicNervesActive;
    }

    public void setAutonomicNervesActive(int autonomicNervesActive) {
        this.autonomicNervesActive = autonomicNervesActive;
    }

    public int getResistance() {
        return resistance;
    }

    public void setResistance(int resistance) {
        this.resistance = resistance;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getProgramReport() {
        return programReport;
    }

    public void setProgramReport(String programReport) {
        this.programReport = programReport;
    }

    public void setStressResult(String stressResult) {
        this.stressResult = stressResult;
    }

    public String getPhysicalStressLevel() {
        return physicalStressLevel;
    }

    public void setPhysicalStressLevel(String physicalStressLevel) {
        this.physicalStressLevel = physicalStressLevel;
    }

    public String getMentalStressLevel() {
        return mentalStressLevel;
    }

    public void setMentalStressLevel(String mentalStressLevel) {
        this.mentalStressLevel = mentalStressLevel;
    }

    public String getMentalStressResult() {
        return mentalStressResult;
    }

    public void setMentalStressResult(String mentalStressResult) {
        this.mentalStressResult = mentalStressResult;
    }

    public String getAutoNervesBalanceLevel() {
        return autoNervesBalanceLevel;
    }

    public void setAutoNervesBalanceLevel(String autoNervesBalanceLevel) {
        this.autoNervesBalanceLevel = autoNervesBalanceLevel;
    }

    public String getAutoNervesBalanceResult() {
        return autoNervesBalanceResult;
    }

    public void setAutoNervesBalanceResult(String autoNervesBalanceResult) {
        this.autoNervesBalanceResult = autoNervesBalanceResult;
    }

    public String getAutoNervesActiveLevel() {
        return autoNervesActiveLevel;
    }

    public void setAutoNervesActiveLevel(String autoNervesActiveLevel) {
        this.autoNervesActiveLevel = autoNervesActiveLevel;
    }

    public String getAutoNervesActiveResult() {
        return autoNervesActiveResult;
    }

    public void setAutoNervesActiveResult(String autoNervesActiveResult) {
        this.autoNervesActiveResult = autoNervesActiveResult;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }




    @Override
    public String toString() {
        // Prints only part of the state. It leaves out deviceId, serialId, both times,
        // startTimeStr, stability, finishFlag, totalScoreResult and every text verdict except
        // relaxResult, result and resistanceResult. Null fields print as the word null. sensorData
        // goes through Arrays.toString, which joins the elements in brackets, for example [a, b],
        // or prints null for a null array.
        return "TrainingResult{" +
                "userId='" + userId + '\'' +
                ", totalScore=" + totalScore +
                ", stressLevel='" + stressLevel + '\'' +
                ", relaxResult='" + relaxResult + '\'' +
                ", result='" + result + '\'' +
                ", physicalStressLevel=" + physicalStressLevel + '\'' +
                ", mentalStressLevel=" + mentalStressLevel + '\'' +
                ", autoNervesBalanceLevel=" + autoNervesBalanceLevel + '\'' +
                ", autoNervesActiveLevel=" + autoNervesActiveLevel + '\'' +
                ", score=" + score +
                ", stress=" + stress +
                ", relax=" + relax +
                ", heartRate=" + heartRate +
                ", resistance=" + resistance +
                ", physicalStressIndex=" + physicalStressIndex +
                ", mentalStressIndex=" + mentalStressIndex +
                ", autonomicNervesBalance=" + autonomicNervesBalance +
                ", hrvValid=" + hrvValid +
                ", autonomicNervesActive=" + autonomicNervesActive +
                ", resistanceResult='" + resistanceResult + '\'' +
                ", programType= '" + programType + '\'' +
                ", reportType= '" + reportType + '\'' +
                ", programReport= '" + programReport + '\'' +
                ", programName= '" + programName + '\'' +
                ", progressScore= '" + progressScore + '\'' +
                ", sensorData= " + Arrays.toString(sensorData) +
                '}';
    }
}
