/*
 * Downloads stored training results for a user. Callers set userId, programType, timestamp and
 * size, and getPostBody POSTs them to Constants.downDataUrl while logging the URL and body. On
 * HTTP 200, parseData walks the data array and hands each element to parseTrainingResult. That
 * method maps the record's header fields, its start and end times and its nested data block onto a
 * TrainingResult.
 */
package cn.talvizo.psychology.network.request;

import android.util.Log;

import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求后台推送的历史数据的网络请求
 */
public class HistoryDataRequest extends BaseRequest<HistoryDataResponse> {

    /**
     * These four fields are read only by getPostBody, so they must be set before the request is
     * sent.
     */
    public String userId;
    public String programType;
    public long timestamp;
    public int size;

    /**
     * 请求后台推送的历史数据的网络请求
     */
    public HistoryDataRequest() {
    }

    @Override
    protected void parseData(JSONObject jo) throws JSONException {
        // response.results is replaced only on 200, and any other code leaves it unassigned.
        if (response.errorCode == HttpURLConnection.HTTP_OK) {
            response.results = new ArrayList<>();
            JSONArray array = jo.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                // Any exception while parsing one element, including a missing nested data block,
                // drops only that element, so the list can be shorter than the array.
                try {
                    JSONObject item = array.getJSONObject(i);
                    TrainingResult trainingResult = parseTrainingResult(item);
                    response.results.add(trainingResult);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reads top-level fields such as programName, total_score and Device_id from jo, and
     * measurements such as stress, relax and heartRate from its nested data object.
     */
    private static TrainingResult parseTrainingResult(JSONObject jo) throws JSONException {
        // SimpleDateFormat is not thread-safe, so a new instance is made on every call. It reads
        // times in the yyyy-MM-dd HH:mm:ss pattern in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        TrainingResult result = new TrainingResult();
        result.setProgramName(getStringValue(jo, "programName"));
        result.setProgramType(getStringValue(jo, "programType"));
        result.setUserId(getStringValue(jo, "userId"));
        result.setTotalScore(getIntValue(jo, "total_score"));
        result.setTotalScoreResult(getIntValue(jo, "total_score_result"));
        result.setDeviceId(getStringValue(jo, "Device_id"));
        result.setFinishFlag(getIntValue(jo, "finishFlag"));

        // getJSONObject throws if data is absent, and the caller's catch turns that into skipping
        // this record.
        JSONObject data = jo.getJSONObject("data");
        // A bad or missing time is swallowed and leaves that time unset. Because startTime is
        // parsed first, a failure there also leaves endTime unset.
        try {
            Date startTime = sdf.parse(jo.getString("startTime"));
            result.setStartTime(startTime.getTime());
            Date endTime = sdf.parse(jo.getString("endTime"));
            result.setEndTime(endTime.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {

        }

        result.setHrvValid(getIntValue(data, "hrv_valid"));
        result.setMentalStressIndex(getIntValue(data, "mentalStressIndex")); // 精神压力
        result.setPhysicalStressIndex(getIntValue(data, "physicalStressIndex")); // 身体压力
        result.setAutonomicNervesBalance(getIntValue(data, "autonomicNervesBalance")); // 自主平衡神经
        result.setAutonomicNervesActive(getIntValue(data, "autonomicNervesActive")); // 自主神经活动
        result.setPhysicalStressLevel(getStringValue(data, "physicalStressLevel")); // 身体压力级别
        result.setMentalStressLevel(getStringValue(data, "mentalStressLevel")); // 精神压力级别
        result.setAutoNervesBalanceLevel(getStringValue(data, "autoNervesBalanceLevel")); // 自主神经平衡程度
        result.setAutoNervesActiveLevel(getStringValue(data, "autoNervesActiveLevel")); // 自主神经活动程度
        result.setProgressScore(getStringValue(data, "progressScore")); // 训练分数

        result.setStress(getIntValue(data, "stress")); // 压力值
        result.setScore(getIntValue(data, "score")); // 专注力得分(精神得分)
        result.setStability(getIntValue(data, "stability")); // 冷静(专注力)
        result.setStabilityResult(getStringValue(data, "stability_result")); // 冷静--对应结果
        result.setScoreResult(getStringValue(data, "score_result")); // 专注力得分--对应的结果
        result.setRelax(getIntValue(data, "relax")); // 放松值
        result.setHrResult(getStringValue(data, "HR_result")); // 心率评估
        result.setRelaxResult(getStringValue(data, "relax_result")); //放松---评估结果
        result.setStressLevel(getStringValue(data, "stress_result")); //压力值--评估等级
        result.setResistance(getIntValue(data, "resistance")); //抗压能力
        result.setHeartRate(getIntValue(data, "heartRate")); // 心率
        result.setResult(getStringValue(data, "result")); // 检测结果--评估结果
        result.setResistanceResult(getStringValue(data, "resistance_result")); //抗压能力评估
        // Presence is tested with the key sensorData, but the nine values are read from
        // sensorData1 to sensorData9, so index 0 comes from sensorData1 and index 8 from
        // sensorData9.
        if (data.has("sensorData")) {
            String[] sensorData = new String[9];
            for (int i = 0; i < 9; i++) {
                sensorData[i] = getStringValue(data, "sensorData" + (i + 1));
            }
            result.setSensorData(sensorData);
        }
        return result;
    }

    @Override
    protected int getMethod() {
        Log.e(TAG, "getMethod: ---> POST ");
        return Request.Method.POST;
    }

    /**
     * 获取URL地址
     *
     * @return URL地址
     */
    @Override
    protected String getUrl() {

        Log.e(TAG, "getUrl: ---> " + Constants.downDataUrl);

        return Constants.downDataUrl;
    }

    @Override
    public String getPostBody() {

        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", userId);
            // timestamp and size go into the body as JSON numbers, not as text.
            jo.put("timestamp", timestamp);
            jo.put("size", size);

            jo.put("user_id", userId);
            jo.put("program_type", programType);

            Log.e(TAG, "getPostBody: --> " + jo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.w(TAG, "getPostBody: params ---> " + jo.toString() );

        return jo.toString();
    }
}
