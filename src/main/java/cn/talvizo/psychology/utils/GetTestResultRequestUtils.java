/*
 * Turns a finished TrainingResult into one of two upload request types. Two of the three builders
 * also fill the static cachedResult with a copy whose metrics are divided by 100 and banded
 * through GetLevelUtils. Each builder reads the device serial number from Engine, stamps
 * updateTime from the current clock, copies program identity and times, and maps the metrics onto
 * request fields. buildTestingDataRequest then serialises its finished cached copy with toJson
 * into reportData, so the cached copy must be complete before that call.
 */
package cn.talvizo.psychology.utils;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest;
import cn.talvizo.psychology.network.request.UploadTestingDataRequest2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTestResultRequestUtils {

    /**
     * Holds the copy built by the latest buildUploadRequest2 or buildTestingDataRequest call. Each
     * of those replaces it with a fresh TrainingResult at the start, so fields they don't set keep
     * the new object's defaults and nothing from an earlier build carries over.
     */
    public static TrainingResult cachedResult;

    /**
     * Sends metrics divided by 100 and times multiplied by 1000, and mirrors the same scaled
     * values into cachedResult along with level codes and resultText. Unlike
     * buildTestingDataRequest, it sets reportType and programReport on the cached copy but no
     * total score.
     */
    public static UploadTestingDataRequest2 buildUploadRequest2(TrainingResult trainingResult, String resultText){
        UploadTestingDataRequest2 request = new UploadTestingDataRequest2();
        cachedResult = new TrainingResult();
        // equipment and reportType, set further down, both take getReportType. locationId,
        // deviceType and serialNumProject are sent as empty strings.
        request.equipment = trainingResult.getReportType();
        request.locationId = "";
        request.deviceType = "";
        // If reading the serial number throws EngineSensorException, only the stack trace is
        // printed. deviceId then keeps the value the new request started with, and the cached copy
        // takes that same value below.
        try{
            request.deviceId = Engine.getInstance().getDeviceUtils().getSerialNumber();
        } catch (EngineSensorException e) {
            e.printStackTrace();
        }
        request.userId = TalvizoContext.getInstance().getUserId();
        request.updateTime = DateUtils.formatDateTime(System.currentTimeMillis(), true);
        request.serialNumProject = "";
        request.projectClass = trainingResult.getProgramType();
        request.projectName = trainingResult.getProgramName();
        // Start and end times are multiplied by 1000 to match the millisecond input given to
        // formatDateTime for updateTime. The cached copy keeps the multiplied value too.
        request.startTime = DateUtils.formatDateTime(trainingResult.getStartTime() * 1000L, true);
        request.endTime = DateUtils.formatDateTime(trainingResult.getEndTime() * 1000L, true);
        request.finishMark = String.valueOf(trainingResult.getFinishFlag());
        request.extraJson = trainingResult.getProgramReport();
        request.sensorData = trainingResult.getSensorData();
        // Each metric is divided by 100 before sending; a raw score of 8500 is sent as 85.
        request.endScore = trainingResult.getScore() / 100;
        request.stabilization = trainingResult.getStability() / 100;
        request.stressIndex = trainingResult.getStress() / 100;
        request.relaxIndex = trainingResult.getRelax() / 100;
        request.heartRate = trainingResult.getHeartRate() / 100;
        request.psi = trainingResult.getPhysicalStressIndex() / 100;
        request.msi = trainingResult.getMentalStressIndex() / 100;
        request.ansBalance = trainingResult.getAutonomicNervesBalance() / 100;
        request.ansActive = trainingResult.getAutonomicNervesActive() / 100;
        request.resistance = trainingResult.getResistance() / 100;
        request.validHrv = trainingResult.getHrvValid() / 100;
        request.reportType = trainingResult.getReportType();

        // The cached copy takes deviceId, name and type from the request just built, so it matches
        // what is sent.
        cachedResult.setDeviceId(request.deviceId);
        cachedResult.setProgramName(request.projectName);
        cachedResult.setProgramType(request.projectClass);
        cachedResult.setReportType(trainingResult.getReportType());
        cachedResult.setStartTime(trainingResult.getStartTime() * 1000L);
        cachedResult.setEndTime(trainingResult.getEndTime() * 1000L);
        cachedResult.setFinishFlag(trainingResult.getFinishFlag());
        cachedResult.setMentalStressIndex(trainingResult.getMentalStressIndex() / 100);
        cachedResult.setPhysicalStressIndex(trainingResult.getPhysicalStressIndex() / 100);
        cachedResult.setAutonomicNervesBalance(trainingResult.getAutonomicNervesBalance() / 100);
        cachedResult.setAutonomicNervesActive(trainingResult.getAutonomicNervesActive() / 100);
        cachedResult.setProgressScore(trainingResult.getProgressScore());
        cachedResult.setPhysicalStressLevel(trainingResult.getPhysicalStressLevel());
        cachedResult.setPhysicalStressResult(trainingResult.getPhysicalStressResult());
        cachedResult.setMentalStressLevel(trainingResult.getMentalStressLevel());
        cachedResult.setMentalStressResult(trainingResult.getMentalStressResult());
        cachedResult.setAutoNervesBalanceLevel(trainingResult.getAutoNervesBalanceLevel());
        cachedResult.setAutoNervesBalanceResult(trainingResult.getAutoNervesBalanceResult());
        cachedResult.setAutoNervesActiveLevel(trainingResult.getAutoNervesActiveLevel());
        cachedResult.setAutoNervesActiveResult(trainingResult.getAutoNervesActiveResult());
        cachedResult.setHeartRate(trainingResult.getHeartRate() / 100);
        cachedResult.setRelax(trainingResult.getRelax() / 100);
        cachedResult.setResistance(trainingResult.getResistance() / 100);
        cachedResult.setStability(trainingResult.getStability() / 100);
        cachedResult.setStress(trainingResult.getStress() / 100);
        cachedResult.setScore(trainingResult.getScore() / 100);
        cachedResult.setHrvValid(trainingResult.getHrvValid() / 100);
        // Level codes come from the divided values using getLevelCode's 64/90/120 cuts. For
        // example, a raw heart rate of 7200 becomes 72, which is above 64 but not above 90, so it
        // gets code "2".
        cachedResult.setHrResult(GetLevelUtils.getLevelCode(trainingResult.getHeartRate() / 100));
        cachedResult.setRelaxResult(GetLevelUtils.getLevelCode(trainingResult.getRelax() / 100));
        cachedResult.setResistanceResult(GetLevelUtils.getLevelCode(trainingResult.getResistance() / 100));
        cachedResult.setStabilityResult(GetLevelUtils.getLevelCode(trainingResult.getStability() / 100));
        cachedResult.setStressLevel(GetLevelUtils.getLevelCode(trainingResult.getStress() / 100));
        cachedResult.setScoreResult(GetLevelUtils.getLevelCode(trainingResult.getScore() / 100));
        cachedResult.setProgramReport(trainingResult.getProgramReport());
        // resultText is stored only on the cached copy; this method sets no request field from it.
        cachedResult.setResult(resultText);
        cachedResult.setSensorData(trainingResult.getSensorData());
        return request;
    }

    /**
     * Unlike buildUploadRequest2, this sends the metrics unscaled and formats times with
     * formatDateTime without multiplying by 1000: the records it gets back from the phone's
     * database hold the cached copy's millisecond times. It does not touch cachedResult.
     */
    public static UploadTestingDataRequest2 buildUploadRequest(TrainingResult trainingResult){
        UploadTestingDataRequest2 request = new UploadTestingDataRequest2();
        // As in buildUploadRequest2, equipment and reportType both carry getReportType, and the
        // location, device type and project serial fields are empty strings.
        request.equipment = trainingResult.getReportType();
        request.locationId = "";
        request.deviceType = "";
        try{
            request.deviceId = Engine.getInstance().getDeviceUtils().getSerialNumber();
        } catch (EngineSensorException e) {
            e.printStackTrace();
        }
        request.userId = TalvizoContext.getInstance().getUserId();
        request.updateTime = DateUtils.formatDateTime(System.currentTimeMillis(),true);
        request.serialNumProject = "";
        request.projectClass = trainingResult.getProgramType();
        request.projectName = trainingResult.getProgramName();
        request.startTime = DateUtils.formatDateTime(trainingResult.getStartTime() ,true);
        request.endTime = DateUtils.formatDateTime(trainingResult.getEndTime() ,true);
        request.finishMark = String.valueOf(trainingResult.getFinishFlag());
        request.extraJson = trainingResult.getProgramReport();
        request.sensorData = trainingResult.getSensorData();
        // Metrics are copied as the argument holds them, with no division and no level banding.
        request.endScore = trainingResult.getScore();
        request.stabilization = trainingResult.getStability();
        request.stressIndex = trainingResult.getStress();
        request.relaxIndex = trainingResult.getRelax();
        request.heartRate = trainingResult.getHeartRate();
        request.psi = trainingResult.getPhysicalStressIndex();
        request.msi = trainingResult.getMentalStressIndex();
        request.ansBalance = trainingResult.getAutonomicNervesBalance();
        request.ansActive = trainingResult.getAutonomicNervesActive();
        request.resistance = trainingResult.getResistance();
        request.validHrv = trainingResult.getHrvValid();
        request.reportType = trainingResult.getReportType();
        return request;
    }

    /**
     * Fills the other request type. It sets no userId, puts the program name into both moduleName
     * and programName, and sends the score as a string total with a banded code. The individual
     * metrics are not request fields here; they reach the server inside reportData, the JSON of
     * the cached copy built in this method.
     */
    public static UploadTestingDataRequest buildTestingDataRequest(TrainingResult trainingResult, String resultText) {
        UploadTestingDataRequest request = new UploadTestingDataRequest();
        // Replaced before anything else, so that toJson at the end reads only values set during
        // this call.
        cachedResult = new TrainingResult();
        try {
            request.deviceId = Engine.getInstance().getDeviceUtils().getSerialNumber();
        } catch (EngineSensorException e) {
            e.printStackTrace();
        }
        request.updateTime = DateUtils.formatDateTime(System.currentTimeMillis(), true);
        request.moduleName = trainingResult.getProgramName();
        request.programName = trainingResult.getProgramName();
        request.programType = trainingResult.getProgramType();
        request.startTime = DateUtils.formatDateTime(trainingResult.getStartTime() * 1000L, true);
        request.endTime = DateUtils.formatDateTime(trainingResult.getEndTime() * 1000L, true);
        request.finishFlag = String.valueOf(trainingResult.getFinishFlag());
        // The division is done in float, so a raw 8567 becomes 85.67 before MathUtils.round with 2
        // is applied. Its string form is what the request sends and what the cached copy parses
        // back.
        float grade = MathUtils.round(trainingResult.getScore() / 100f, 2);
        request.totalScore = String.valueOf(grade);
        // calcComprehensiveScore receives the raw, unscaled stress and score, and its result is
        // banded by getLevelCodeByRange at 35/55/75.
        float comprehensiveScore = DownloadTestingDataUtils.calcComprehensiveScore(trainingResult.getStress(), trainingResult.getScore());
        // getLevelCodeByRange only ever returns one of "1" to "4", so Integer.valueOf on this
        // value further down cannot fail.
        request.totalScoreResult = GetLevelUtils.getLevelCodeByRange(comprehensiveScore);
        String[] sensorData = trainingResult.getSensorData();
        cachedResult.setDeviceId(request.deviceId);
        cachedResult.setProgramName(request.programName);
        cachedResult.setProgramType(request.programType);
        cachedResult.setStartTime(trainingResult.getStartTime() * 1000L);
        cachedResult.setEndTime(trainingResult.getEndTime() * 1000L);
        cachedResult.setFinishFlag(trainingResult.getFinishFlag());
        // Float.valueOf parses the exact string being sent, so the cached total matches the
        // request text.
        cachedResult.setTotalScore(Float.valueOf(request.totalScore));
        cachedResult.setTotalScoreResult(Integer.valueOf(request.totalScoreResult));
        cachedResult.setMentalStressIndex(trainingResult.getMentalStressIndex() / 100);
        cachedResult.setPhysicalStressIndex(trainingResult.getPhysicalStressIndex() / 100);
        cachedResult.setAutonomicNervesBalance(trainingResult.getAutonomicNervesBalance() / 100);
        cachedResult.setAutonomicNervesActive(trainingResult.getAutonomicNervesActive() / 100);
        cachedResult.setProgressScore(trainingResult.getProgressScore());
        cachedResult.setPhysicalStressLevel(trainingResult.getPhysicalStressLevel());
        cachedResult.setPhysicalStressResult(trainingResult.getPhysicalStressResult());
        cachedResult.setMentalStressLevel(trainingResult.getMentalStressLevel());
        cachedResult.setMentalStressResult(trainingResult.getMentalStressResult());
        cachedResult.setAutoNervesBalanceLevel(trainingResult.getAutoNervesBalanceLevel());
        cachedResult.setAutoNervesBalanceResult(trainingResult.getAutoNervesBalanceResult());
        cachedResult.setAutoNervesActiveLevel(trainingResult.getAutoNervesActiveLevel());
        cachedResult.setAutoNervesActiveResult(trainingResult.getAutoNervesActiveResult());
        cachedResult.setHeartRate(trainingResult.getHeartRate() / 100);
        cachedResult.setRelax(trainingResult.getRelax() / 100);
        cachedResult.setResistance(trainingResult.getResistance() / 100);
        cachedResult.setStability(trainingResult.getStability() / 100);
        cachedResult.setStress(trainingResult.getStress() / 100);
        cachedResult.setScore(trainingResult.getScore() / 100);
        cachedResult.setHrvValid(trainingResult.getHrvValid() / 100);
        // Same /100 scaling and getLevelCode banding as buildUploadRequest2, so cached copies from
        // either builder use the same units and codes.
        cachedResult.setHrResult(GetLevelUtils.getLevelCode(trainingResult.getHeartRate() / 100));
        cachedResult.setRelaxResult(GetLevelUtils.getLevelCode(trainingResult.getRelax() / 100));
        cachedResult.setResistanceResult(GetLevelUtils.getLevelCode(trainingResult.getResistance() / 100));
        cachedResult.setStabilityResult(GetLevelUtils.getLevelCode(trainingResult.getStability() / 100));
        cachedResult.setStressLevel(GetLevelUtils.getLevelCode(trainingResult.getStress() / 100));
        cachedResult.setScoreResult(GetLevelUtils.getLevelCode(trainingResult.getScore() / 100));
        cachedResult.setResult(resultText);
        cachedResult.setSensorData(sensorData);
        // Must stay last: toJson reads the cached copy, including the resultText and sensorData
        // set just above.
        request.reportData = toJson(cachedResult);
        return request;
    }

    /**
     * Flattens the cached fields into a JSONObject under fixed keys, spreading sensorData indexes
     * 0 to 8 over sensorData1 to sensorData9. The array needs at least nine entries; fewer throws
     * ArrayIndexOutOfBoundsException, which the JSONException catch does not cover. If a put
     * throws JSONException, the keys after it are skipped and the partly filled object is still
     * returned.
     */
    private static JSONObject toJson(TrainingResult trainingResult){
        JSONObject data = new JSONObject();

        try {
            data.put("heartRate", trainingResult.getHeartRate());
            data.put("relax", trainingResult.getRelax());
            data.put("resistance", trainingResult.getResistance());
            data.put("stability", trainingResult.getStability());
            data.put("stress", trainingResult.getStress());
            data.put("score", trainingResult.getScore());
            data.put("HR_result", trainingResult.getHrResult());
            data.put("relax_result", trainingResult.getRelaxResult());
            data.put("resistance_result", trainingResult.getResistanceResult());
            data.put("stability_result", trainingResult.getStabilityResult());
            // The stress band is read through getStressLevel, which the builders fill with a
            // getLevelCode result, and is written under stress_result.
            data.put("stress_result", trainingResult.getStressLevel());
            data.put("score_result", trainingResult.getScoreResult());
            data.put("hrv_valid", trainingResult.getHrvValid());
            data.put("physicalStressIndex", trainingResult.getPhysicalStressIndex());
            data.put("mentalStressIndex", trainingResult.getMentalStressIndex());
            data.put("autonomicNervesBalance", trainingResult.getAutonomicNervesBalance());
            data.put("autonomicNervesActive", trainingResult.getAutonomicNervesActive());
            data.put("physicalStressLevel", trainingResult.getPhysicalStressLevel());
            data.put("mentalStressLevel", trainingResult.getMentalStressLevel());
            data.put("autoNervesBalanceLevel", trainingResult.getAutoNervesBalanceLevel());
            data.put("autoNervesActiveLevel", trainingResult.getAutoNervesActiveLevel());
            data.put("result", trainingResult.getResult());
            data.put("sensorData1", trainingResult.getSensorData()[0]);
            data.put("sensorData2", trainingResult.getSensorData()[1]);
            data.put("sensorData3", trainingResult.getSensorData()[2]);
            data.put("sensorData4", trainingResult.getSensorData()[3]);
            data.put("sensorData5", trainingResult.getSensorData()[4]);
            data.put("sensorData6", trainingResult.getSensorData()[5]);
            data.put("sensorData7", trainingResult.getSensorData()[6]);
            data.put("sensorData8", trainingResult.getSensorData()[7]);
            data.put("sensorData9", trainingResult.getSensorData()[8]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

}
