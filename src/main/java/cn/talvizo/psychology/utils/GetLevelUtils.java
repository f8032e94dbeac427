/*
 * Maps a float score to one of four ordered bands, returned as a name, a code string "1" to "4" or
 * an int 1 to 4. Each method except getGradeText uses its own three cut points and indexes into
 * the parallel static tables, where index i means the same band in every table. Every test is a
 * strict greater-than, run from the highest cut down. So a value equal to a cut falls into the
 * lower band, and NaN or anything at or below the lowest cut gets index 0.
 */
package cn.talvizo.psychology.utils;

public class GetLevelUtils {

    private static  String [] levelTexts = {"低","适中","高","很高"};

    private static String [] gradeTexts = {"差","一般","好","非常好"};

    private static String [] levelCodes = {"1","2","3","4"};

    private static int [] levelValues = {1,2,3,4};

    private static String [] levelNames = {"低","中","高","很高"};

    private static String[] reportLevelNames = {"低", "中", "高", "很高"};

    /**
     * Cuts are at 35, 50 and 75. For example, 50 stays in index 1 because the test is > 50, while
     * 50.1 moves to index 2. getLevelValue uses the same cuts, so the two always agree on the
     * band.
     */
    public static String getLevelName(float value){
        if(value> 75){
            return levelNames[3];
        }else if(value > 50){
            return levelNames[2];
        }else if(value > 35){
            return levelNames[1];
        }else{
            return levelNames[0];
        }
    }

    public static int getLevelValue(float value){
        if(value> 75){
            return levelValues[3];
        }else if(value > 50){
            return levelValues[2];
        }else if(value > 35){
            return levelValues[1];
        }else{
            return levelValues[0];
        }
    }

    /**
     * Cuts here are 25, 45 and 65, lower than in getLevelName. So 70 gives index 3 here but index
     * 2 in getLevelName, while 60 gives index 2 in both.
     */
    public static String getScoreLevelName(float value){
        if (value > 65) {
            return levelNames[3];
        }else if(value > 45){
            return levelNames[2];
        }else if(value > 25){
            return levelNames[1];
        }else{
            return levelNames[0];
        }
    }

    /**
     * Cuts are at 64, 90 and 120, so "4" needs a value above 120. For example, 85 gives "2" and 95
     * gives "3".
     */
    public static String getLevelCode(float value){
        if (value > 120) {
            return levelCodes[3];
        }else if (value > 90) {
            return  levelCodes[2];
        }else if (value > 64) {
            return  levelCodes[1];
        }
        return levelCodes[0];
    }

    public static String getLevelCodeByRange(float value){
        if (value > 75) {
            return levelCodes[3];
        }else if (value > 55) {
            return  levelCodes[2];
        }else if (value > 35) {
            return  levelCodes[1];
        }
        return levelCodes[0];
    }

    public static String getLevelCodeByPercent(float value){
        if (value > 80) {
            return levelCodes[3];
        }else if (value > 65) {
            return  levelCodes[2];
        }else if (value > 50) {
            return  levelCodes[1];
        }
        return levelCodes[0];
    }

    /**
     * getReportLevelValue shares these 29/59/79 cuts, so 79 itself is index 2 in both.
     */
    public static String getReportLevelName(float value) {
        if (value > 79) {
            return reportLevelNames[3];
        }else if (value > 59) {
            return  reportLevelNames[2];
        }else if (value > 29) {
            return  reportLevelNames[1];
        }
        return reportLevelNames[0];
    }

    public static int getReportLevelValue(float value) {
        if (value > 79) {
            return levelValues[3];
        }else if (value > 59) {
            return levelValues[2];
        }else if (value > 29) {
            return levelValues[1];
        }
        return  levelValues[0];
    }

    //大于99显示为高，大于59显示为正常，其他显示为低

    public  static String getGradeText(float value){
        if (value > 99){
            return "高";
        }else if(value > 59){
            return "正常";
        }else {
            return "低";
        }
    }

}
