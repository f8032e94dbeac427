/*
 * Builds one POST upload of a test session record to the platform's insertUploadData2 endpoint and
 * stores the reply's data string in UploadTestingDataResponse. initProject fills every public
 * field at once, using a single random grade for all scores, fixed sample sensor strings and a
 * fixed extraJson block. getParamMap and getPostBody then read those fields to build the same
 * payload, once as a string map and once as JSON text. Each builder nests the sensor strings and
 * an exData object of int scores inside a data object that is sent as a string. The fields are
 * plain public state, so they must be set, by initProject or by the caller, before either builder
 * runs.
 */
package cn.talvizo.psychology.network.request;

import android.text.TextUtils;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTestingDataRequest2 extends BaseRequest<UploadTestingDataResponse> {

    /**
     * Shared by initProject for updateTime, startTime and endTime, matching the format the field
     * comments give for those fields.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public String equipment;// 设备名称（TEST）
    /**
     * Sent under the key Location_id; initProject sets it to an empty string rather than leaving
     * it null.
     */
    public String locationId;
    public String deviceType;//  设备类型（string）
    public String deviceId;// 设备id（string）
    public String userId;// 用户ID（string）
    public String updateTime;//项目更新时间（yyyy/MM/dd  HH:mm:ss）
    public String serialNumProject;// 项目编号（先不用传）（string）
    public String projectClass;// 项目分类，如压测（string）
    public String projectName;// 项目名称,如集训营测试(string)
    public String startTime;// 开始时间（yyyy/MM/dd  HH:mm:ss）
    public String endTime;// 结束时间（yyyy/MM/dd  HH:mm:ss）
    public String finishMark;// 是否完成 1/0（int）
    /**
     * Copied into the data object as sensorData1 to sensorData9 only when the array has exactly
     * nine entries; a null array or any other length sends no sensor keys at all.
     */
    public String[] sensorData;// 传感器数据（9组）
    /**
     * Base JSON text of the data object. When it is null or empty the builders start from an empty
     * object, and the sensor and exData keys are added on top of whatever it holds, replacing any
     * keys of the same name.
     */
    public String extraJson;
    /**
     * These int scores are not sent at the top level; they are collected into a nested exData
     * object inside data, under snake_case keys such as end_score and heart_rate.
     */
    public int endScore; // 压力结果评分（int）
    public int stabilization;// 稳定指数-自主神经活性（结果评分）（int）
    public int stressIndex;//压力指数（结果评分）（int）
    public int relaxIndex;//放松指数（结果评分）（int）
    public int heartRate;//平均心率（结果评分）（int）
    public int psi;//躯体压力指数PSI（结果评分）（int）
    public int msi;//精神压力指数MSI（结果评分）（int）
    public int ansBalance;//自主神经平衡性（结果评分）（int）
    public int ansActive;//自主神经活性（结果评分）（int）
    public int resistance;//抗压能力（结果评分）（int）
    public int validHrv;//有效性（结果评分）（int）
    public String reportType;// stresstest=测压

    /**
     * Overwrites every field, so call it before building the payload and change any field that
     * should differ afterwards; name becomes both projectClass and projectName.
     */
    public final void initProject(String name) {
        // nextInt(70) yields 0 to 69, so grade falls in 30..99; for example, a draw of 45 gives
        // 75, and that one value is then copied into all eleven score fields.
        int grade =  30 + new Random().nextInt(70);
        equipment = Engine.REPORT_TYPE_TEST;
        locationId = "";
        deviceType = "JXB";
        // Device and user ids are read from the TalvizoContext singleton at call time, so a later
        // change there is not reflected unless initProject runs again.
        deviceId = TalvizoContext.getInstance().getDeviceId();
        userId = TalvizoContext.getInstance().getUserId();
        // updateTime and startTime are both set 32 minutes (32*60*1000 = 1,920,000 ms) before now,
        // while endTime is now, giving a 32-minute session span.
        updateTime = DATE_FORMAT.format(new Date(System.currentTimeMillis() - 32 * 60 * 1000));
        serialNumProject = "";
        projectClass = name;
        projectName = name;
        startTime = DATE_FORMAT.format(new Date(System.currentTimeMillis() - 32 * 60 * 1000));
        endTime = DATE_FORMAT.format(new Date());
        // Sent as the string "1", which the field comment defines as completed.
        finishMark = "1";

        endScore = grade;
        stabilization = grade;
        stressIndex = grade;
        relaxIndex = grade;
        heartRate = grade;
        psi = grade;
        msi = grade;
        ansBalance = grade;
        ansActive = grade;
        resistance = grade;
        validHrv = grade;
        reportType = "stresstest";

        // Exactly nine entries, matching the length check in both builders; any other count drops
        // every sensor key from the payload.
        sensorData = new String[]{
                "1bc7d|94\n1dbbd|83\n1fafd|54\n21a3d|80\n2397d|66",
                "13b5|755\n1694|735\n196e|730\n1bc6|600\n1e5a|660\n20c6|620",
                "17a57|16\n1a5fe|16\n1c354|17\n1dd1c|16\n1f95f|13\n212a0|10\n22b3c|10\n2433d|10",
                "9a60|30\nb9a0|30\nd8e0|7\nf820|0\n11760|1\n136a0|14\n155e0|23\n17520|14",
                "175ac|0|100|100|0|-100|7827|13364|11|174|11|461|335|203|5113|30|2023|1708|1430|1|8|13\n" +
                        "19668|0|100|100|0|-100|7830|13079|11|170|11|461|335|203|5113|30|2023|1708|1430|1|8|13\n" +
                        "1b990|0|100|0|0|0|7828|13097|12|169|33|230|326|442|7408|10|2970|2493|1310|1|5|13",
                "1c378|12\n1f99e|25\n22bb7|37\n261df|50\n27ca0|37\n29756|25",
                "25c6|8984\n5032|9316\n5b3b|9141\n67b6|8824\n78a5|8605\n8be7|8433\n9902|8275\na62c|8151",
                "1dbbd|83\n1fafd|54\n21a3d|80\n2397d|66\n258bd|82\n277fd|62\n2973d|81",
                "0|-1000"
        };
        // Parsed by both builders as the starting data object, so it must stay valid JSON. If
        // parsing throws JSONException, getParamMap sends data as an empty string and getPostBody
        // leaves the data key out.
        extraJson = "{\n" +
                "        \"stress_index\":\"19.37\",\n" +
                "        \"stress_result\":\"偏低\",\n" +
                "        \"stress_index_level\":\"1\",\n" +
                "        \"stress_index_name\":\"压力指数\",\n" +
                "        \"stress_index_range\":[\n" +
                "            0,\n" +
                "            20,\n" +
                "            70,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"stress_index_direction\":\"2\",\n" +
                "        \"resistance\":\"96.75\",\n" +
                "        \"resistance_result\":\"偏高\",\n" +
                "        \"resistance_level\":\"3\",\n" +
                "        \"resistance_name\":\"抗压能力\",\n" +
                "        \"resistance_range\":[\n" +
                "            0,\n" +
                "            30,\n" +
                "            80,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"resistance_direction\":\"0\",\n" +
                "        \"tired_index\":\"34.68\",\n" +
                "        \"tired_result\":\"正常\",\n" +
                "        \"tired_index_level\":\"2\",\n" +
                "        \"tired_index_name\":\"疲劳指数\",\n" +
                "        \"tired_index_range\":[\n" +
                "            0,\n" +
                "            20,\n" +
                "            65,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"tired_index_direction\":\"2\",\n" +
                "        \"stab_index\":\"74.95\",\n" +
                "        \"stab_reslut\":\"一般\",\n" +
                "        \"stab_index_level\":\"2\",\n" +
                "        \"stab_index_name\":\"稳定指数\",\n" +
                "        \"stab_index_range\":[\n" +
                "            0,\n" +
                "            50,\n" +
                "            75,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"stab_index_direction\":\"0\",\n" +
                "        \"relax_index\":\"36.0\",\n" +
                "        \"relax_result\":\"差\",\n" +
                "        \"relax_index_level\":\"1\",\n" +
                "        \"relax_index_name\":\"放松指数\",\n" +
                "        \"relax_index_range\":[\n" +
                "            0,\n" +
                "            50,\n" +
                "            75,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"relax_index_direction\":\"0\",\n" +
                "        \"PSI\":\"10.33\",\n" +
                "        \"PSI_result\":\"偏低\",\n" +
                "        \"PSI_level\":\"1\",\n" +
                "        \"PSI_name\":\"躯体压力指数\",\n" +
                "        \"PSI_range\":[\n" +
                "            0,\n" +
                "            20,\n" +
                "            70,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"PSI_direction\":\"2\",\n" +
                "        \"MSI\":\"37.2\",\n" +
                "        \"MSI_result\":\"正常\",\n" +
                "        \"MSI_level\":\"2\",\n" +
                "        \"MSI_name\":\"精神压力指数\",\n" +
                "        \"MSI_range\":[\n" +
                "            0,\n" +
                "            20,\n" +
                "            70,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"MSI_direction\":\"0\",\n" +
                "        \"ANS_balance\":\"61.26\",\n" +
                "        \"balance_result\":\"正常\",\n" +
                "        \"ANS_balance_level\":\"2\",\n" +
                "        \"ANS_balance_name\":\"自主神经平衡性\",\n" +
                "        \"ANS_balance_range\":[\n" +
                "            0,\n" +
                "            30,\n" +
                "            70,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"ANS_balance_direction\":\"1\",\n" +
                "        \"ANS_active\":\"100.0\",\n" +
                "        \"active_result\":\"偏高\",\n" +
                "        \"ANS_active_level\":\"3\",\n" +
                "        \"ANS_active_name\":\"自主神经活性\",\n" +
                "        \"ANS_active_range\":[\n" +
                "            0,\n" +
                "            40,\n" +
                "            80,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"ANS_active_direction\":\"0\",\n" +
                "        \"HR\":\"76.64\",\n" +
                "        \"HR_result\":\"正常\",\n" +
                "        \"HR_level\":\"2\",\n" +
                "        \"HR_name\":\"平均心率\",\n" +
                "        \"HR_range\":[\n" +
                "            20,\n" +
                "            60,\n" +
                "            100,\n" +
                "            180\n" +
                "        ],\n" +
                "        \"HR_direction\":\"1\",\n" +
                "        \"valid_hrv\":\"22.18\",\n" +
                "        \"valid_result\":\"无效\",\n" +
                "        \"valid_hrv_level\":\"1\",\n" +
                "        \"valid_hrv_name\":\"有效性\",\n" +
                "        \"valid_hrv_range\":[\n" +
                "            0,\n" +
                "            60,\n" +
                "            80,\n" +
                "            100\n" +
                "        ],\n" +
                "        \"valid_hrv_direction\":\"0\",\n" +
                "        \"result\":\"压力水平 低\"}";
    }

    @Override
    protected String getUrl() {
        // The SDK token is appended as a query parameter each time the URL is built, so
        // TalvizoContext must already hold it.
        return Constants.platformHost + "/uploaddata/2.0/insertUploadData2?token=" + TalvizoContext.getInstance().getSdkToken();
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public Map<String, String> getParamMap() {
        // The top-level keys use the server's exact spelling (Location_id, Star_time, Finish_mark)
        // and must stay identical to those in getPostBody. HashMap accepts nulls, so an unset
        // field goes in as a null value.
        Map<String, String> params = new HashMap<>();
        params.put("equipment", equipment);// 设备名称（TEST）
        params.put("Location_id", locationId);// 地区id
        params.put("Device_type", deviceType);// 设备类型（string）
        params.put("Device_id", deviceId);// 设备id（string）
        params.put("userId", userId);// 用户ID（string）
        params.put("updatetime", updateTime);//项目更新时间（yyyy/MM/dd  HH:mm:ss）
        params.put("serialNum_project", serialNumProject);// 项目编号（先不用传）（string）
        params.put("project_class", projectClass);// 项目分类，如压测（string）
        params.put("project_name", projectName);// 项目名称,如集训营测试(string)
        params.put("Star_time", startTime);// 开始时间（yyyy/MM/dd  HH:mm:ss）
        params.put("end_time", endTime);// 结束时间（yyyy/MM/dd  HH:mm:ss）
        params.put("Finish_mark", finishMark);// 是否完成 1/0（int）
        // Starts null so that, if parsing extraJson throws, data stays null and the data param
        // becomes an empty string.
        JSONObject data = null;
        try {
            data = TextUtils.isEmpty(extraJson) ? new JSONObject() : new JSONObject(extraJson);
            // Index i goes to key sensorData(i+1); the all-or-nothing check avoids sending a
            // partial set.
            if (null != sensorData && sensorData.length == 9) {
                data.put("sensorData1", sensorData[0]);
                data.put("sensorData2", sensorData[1]);
                data.put("sensorData3", sensorData[2]);
                data.put("sensorData4", sensorData[3]);
                data.put("sensorData5", sensorData[4]);
                data.put("sensorData6", sensorData[5]);
                data.put("sensorData7", sensorData[6]);
                data.put("sensorData8", sensorData[7]);
                data.put("sensorData9", sensorData[8]);

            }
            // exData is its own nested object, so its keys such as stress_index and resistance do
            // not clash with same-named keys that extraJson already puts at the data level.
            JSONObject exData = new JSONObject();
            exData.put("end_score", endScore);
            exData.put("stabilization", stabilization);
            exData.put("stress_index", stressIndex);
            exData.put("relax_index", relaxIndex);
            exData.put("heart_rate", heartRate);
            exData.put("PSI", psi);
            exData.put("MSI", msi);
            exData.put("ANS_balance", ansBalance);
            exData.put("ANS_active", ansActive);
            exData.put("resistance", resistance);
            exData.put("valid_hrv", validHrv);
            exData.put("report_type", reportType);
            data.put("exData", exData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // data is flattened to JSON text, so the server receives a string value, not a nested
        // object.
        params.put("data", data == null ? "" : data.toString());// 其他数据（需要有压力结果评分、放松指数、压力指数等数据）
        return params;
    }

    @Override
    public String getPostBody() {
        // Builds the same keys as getParamMap, but as one JSON text. Unlike the map,
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("equipment", equipment);// 设备名称（TEST）
            jsonObject.put("Location_id", locationId);// 地区id
            jsonObject.put("Device_type", deviceType);// 设备类型（string）
            jsonObject.put("Device_id", deviceId);// 设备id（string）
            jsonObject.put("userId", userId);// 用户ID（string）
            jsonObject.put("updatetime", updateTime);//项目更新时间（yyyy/MM/dd  HH:mm:ss）
            jsonObject.put("serialNum_project", serialNumProject);// 项目编号（先不用传）（string）
            jsonObject.put("project_class", projectClass);// 项目分类，如压测（string）
            jsonObject.put("project_name", projectName);// 项目名称,如集训营测试(string)
            jsonObject.put("Star_time", startTime);// 开始时间（yyyy/MM/dd  HH:mm:ss）
            jsonObject.put("end_time", endTime);// 结束时间（yyyy/MM/dd  HH:mm:ss）
            jsonObject.put("Finish_mark", finishMark);// 是否完成 1/0（int）
            JSONObject data;
            // A malformed extraJson throws here and jumps to the catch, so the body keeps the
            // top-level fields already put but has no data key.
            if (TextUtils.isEmpty(extraJson)) {
                data = new JSONObject();
            } else {
                data = new JSONObject(extraJson);
            }
            if (null != sensorData && sensorData.length == 9) {
                data.put("sensorData1", sensorData[0]);
                data.put("sensorData2", sensorData[1]);
                data.put("sensorData3", sensorData[2]);
                data.put("sensorData4", sensorData[3]);
                data.put("sensorData5", sensorData[4]);
                data.put("sensorData6", sensorData[5]);
                data.put("sensorData7", sensorData[6]);
                data.put("sensorData8", sensorData[7]);
                data.put("sensorData9", sensorData[8]);
            }
            JSONObject exData = new JSONObject();
            exData.put("end_score", endScore);
            exData.put("stabilization", stabilization);
            exData.put("stress_index", stressIndex);
            exData.put("relax_index", relaxIndex);
            exData.put("heart_rate", heartRate);
            exData.put("PSI", psi);
            exData.put("MSI", msi);
            exData.put("ANS_balance", ansBalance);
            exData.put("ANS_active", ansActive);
            exData.put("resistance", resistance);
            exData.put("valid_hrv", validHrv);
            exData.put("report_type", reportType);
            data.put("exData", exData);
            // As in getParamMap, data is stored as its string form rather than as a nested
            // JSONObject.
            jsonObject.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {
        // Only a 200 code reads the reply, and getString throws JSONException to the caller when
        // the data key is missing. Other codes leave response.data unchanged, which the response
        // class starts as an empty string.
        if (code == HttpURLConnection.HTTP_OK) {
            response.data = data.getString("data");
        }
    }

}
