/*
 * Turns lists of TrainingResult records into per-day averages and HistoryDataDetail rows.
 * averageScoreByDate first buckets results with groupByDate, then averageDayScore folds each
 * bucket into one float, scoring each result either from its own fields or with calcResultScore.
 * sortDateKeys orders the bucket keys numerically. toHistoryDetails maps each result one-to-one
 * into a display row that also carries calcResultScore. All methods are static and keep no state.
 */
package cn.talvizo.psychology.utils;

import cn.talvizo.psychology.bean.HistoryDataDetail;
import cn.talvizo.psychology.mind.engine.TrainingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTestingDataUtils {

    public static Map<String, List<TrainingResult>> groupByDate(List<TrainingResult> resultList) {
        Map<String, List<TrainingResult>> map = new HashMap<>();

        for (TrainingResult res : resultList) {
            // The key is characters 5 through 9 of the formatted start time, so results whose
            // formatted strings agree there share one list; each list keeps input order.
            String date = DateUtils.formatMinute(new Date(res.getStartTime())).substring(5, 10);
            if (map.containsKey(date)) {
                map.get(date).add(res);
            } else {
                List<TrainingResult> list = new ArrayList<>();
                list.add(res);
                map.put(date, list);
            }
        }

        return map;
    }

    public static Map<String, Float> averageScoreByDate(List<TrainingResult> resultList) {

        Map<String, Float> res = new HashMap<>();
        Map<String, List<TrainingResult>> resultsByDate = groupByDate(resultList);

        // Every bucket from groupByDate holds at least one result, so averageDayScore never
        // divides by zero here.
        for (String key : resultsByDate.keySet()) {
            res.put(key, averageDayScore(resultsByDate.get(key)));
        }

        return res;
    }

    private static float averageDayScore(List<TrainingResult> testingResultList) {
        float sum = 0;
        for (TrainingResult result : testingResultList) {
            // Results whose program name equals this literal are scored by mental stress index, or
            // by calcResultScore truncated to int when that index is zero or negative; all others
            // contribute getScore().
            if (result.getProgramName().equals("\u72b6\u6001\u68c0\u6d4b")) {
                if (result.getMentalStressIndex() <= 0) {
                    sum += (int) calcResultScore(result);
                } else {
                    sum += result.getMentalStressIndex();
                }
            } else {
                sum += result.getScore();
            }
        }
        // Float division: scores 80, 70 and 75 give 225 / 3 = 75.0.
        return sum / testingResultList.size();
    }

    /**
     * Stress and score arrive scaled by 100, and stress uses integer division. Example: stress
     * 4500 and score 2000 give 45, |45 - 30| = 15, 100 - 15 * 2.5 = 62.5, times 0.7 = 43.75, plus
     * (100 - 20) * 0.3 = 24, total 67.75. The stress term bottoms out at 0 once the distance
     * reaches 40.
     */
    public static float calcComprehensiveScore(int stress, int score) {
        return (float) ((100 - Math.min(40, Math.abs(stress / 100 - 30)) * 2.5) * 0.7 + (100 - score / 100f) * 0.3);
    }

    /**
     * Same formula on unscaled values, with resistance read from getScore(): stress 30 and
     * resistance 50 give 100 * 0.7 + 50 * 0.3 = 85.
     */
    private static float calcResultScore(TrainingResult result) {
        int stress = result.getStress();
        int resistance = result.getScore();
        return (float) ((100 - Math.min(40, Math.abs(stress - 30)) * 2.5) * 0.7 + (100 - resistance) * 0.3);
    }

    public static List<HistoryDataDetail> toHistoryDetails(List<TrainingResult> testingResultList) {
        List<HistoryDataDetail> resList = new ArrayList<>();
        for (TrainingResult result : testingResultList) {
            // Elapsed time is the difference of the millisecond timestamps divided by 1000 before
            // formatting; the third argument is calcResultScore cut to int.
            HistoryDataDetail historyDataDetail = new HistoryDataDetail(
                    DateUtils.formatMinute(new Date(result.getStartTime())),
                    DateUtils.formatDuration((result.getEndTime() - result.getStartTime()) / 1000),
                    (int) calcResultScore(result));

            historyDataDetail.heartRate = result.getHeartRate();
            historyDataDetail.resistance = result.getResistance();
            historyDataDetail.score = result.getScore();
            historyDataDetail.stress = result.getStress();
            historyDataDetail.hrvValidation = result.getHrvValid();
            historyDataDetail.mentalStress = result.getMentalStressIndex();
            historyDataDetail.physicalStress = result.getPhysicalStressIndex();
            historyDataDetail.autoNervesBalance = result.getAutonomicNervesBalance();
            historyDataDetail.autoNervesActive = result.getAutonomicNervesActive();
            historyDataDetail.progressScore = result.getProgressScore();
            resList.add(historyDataDetail);
        }
        return resList;
    }

    public static void sortDateKeys(List<String> keys) {
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Keys are compared as the integers left after removing dashes, e.g. "03-15"
                // becomes 315 and "12-01" becomes 1201; a key that is not numeric after that makes
                // parseInt throw NumberFormatException.
                if (Integer.parseInt(lhs.replace("-", "")) < Integer.parseInt(rhs.replace("-", "")))
                    return -1;
                else if (Integer.parseInt(lhs.replace("-", "")) == Integer.parseInt(rhs.replace("-", "")))
                    return 0;
                else if (Integer.parseInt(lhs.replace("-", "")) > Integer.parseInt(rhs.replace("-", "")))
                    return 1;
                return 0;
            }
        });
    }
}
