/*
 * Holds one stored test or training result as a plain mutable record: an id, a timestamp and its
 * text form, an integer type, an upload flag and a free-form data string, each of which may be
 * null. TestingResultDao reads and writes every field through the getters and setters, and fills
 * the id after an insert. Alongside sit static tables of display names for program types and
 * programs, and a lookup from program name to its position in PSY_PROGRAM_NAME_NAMES.
 */
package cn.talvizo.psychology;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Entity mapped to table "TESTING_RESULT".
 */
public class TestingResult {

    private Long id;
    private Date testingTime;
    private String simpleTestingTime;
    private Integer testType;
    private Boolean isUpload;
    private String data;

    public static final String[] PSY_PROGRAM_TYPES_NAMES = { "状态检测","快速减压", "应激训练", "精力再生", "改善睡眠" };
    public static final String[] PSY_PROGRAM_NAME_NAMES = { "状态检测","心灵瑜伽", "静修舒眠", "静修养生", "25分钟改善睡眠", "15分钟精力再生" };
    public static final int[] PSY_PROGRAM_TYPES_IDS = { 0,1, 2, 3, 4, 5 };

    /**
     * Filled once by the static block below. Its keys are the six entries of
     * PSY_PROGRAM_NAME_NAMES and its values are their array positions, so a lookup returns 0 to 5,
     * and a name not in the array gives null. The map is public and can be changed by any caller.
     */
    public static Map<String, Integer> programs = new HashMap<>();

    static {
        programs.put(PSY_PROGRAM_NAME_NAMES[0], 0);
        programs.put(PSY_PROGRAM_NAME_NAMES[1], 1);
        programs.put(PSY_PROGRAM_NAME_NAMES[2], 2);
        programs.put(PSY_PROGRAM_NAME_NAMES[3], 3);
        programs.put(PSY_PROGRAM_NAME_NAMES[4], 4);
        programs.put(PSY_PROGRAM_NAME_NAMES[5], 5);
    }

    public TestingResult() {
    }

    /**
     * Key-only constructor; every other field stays null until it is set.
     */
    public TestingResult(Long id) {
        this.id = id;
    }

    public TestingResult(Long id, Date testingTime, String simpleTestingTime, Integer testType, Boolean isUpload, String data) {
        this.id = id;
        this.testingTime = testingTime;
        this.simpleTestingTime = simpleTestingTime;
        this.testType = testType;
        this.isUpload = isUpload;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getTestingTime() {
        return testingTime;
    }

    public void setTestingTime(Date testingTime) {
        this.testingTime = testingTime;
    }

    public String getSimpleTestingTime() {
        return simpleTestingTime;
    }

    public void setSimpleTestingTime(String simpleTestingTime) {
        this.simpleTestingTime = simpleTestingTime;
    }

    public Integer getTestType() {
        return testType;
    }

    public void setTestType(Integer testType) {
        this.testType = testType;
    }

    public Boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        this.isUpload = isUpload;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string of all six fields, each preceded by " ; name : ", with
        // null fields printed as "null".
        return " ; id : " + id +
                " ; testingTime : " + testingTime +
                " ; simpleTestTime : " + simpleTestingTime +
                " ; testType : " + testType +
                " ; isUpLoad : " + isUpload +
                " ; data : " + data;
    }
}
