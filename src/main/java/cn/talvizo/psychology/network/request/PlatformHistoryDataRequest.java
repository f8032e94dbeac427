/*
 * Asks the platform for a user's uploaded training records of one program and turns the reply into
 * TrainingResult objects. The URL carries the SDK token, getParamMap supplies user, page size and
 * program name for a POST, and parseData fills response.results one record at a time.
 * parseTrainingResult picks between two record layouts for each record. With server set, it reads
 * the shape the server sends; with server false, it reads a flat layout whose times are already
 * milliseconds. Every parse writes into one fresh TrainingResult, and the start time is always set
 * before the minute text derived from it.
 */
package cn.talvizo.psychology.network.request;

import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;
import cn.talvizo.psychology.utils.DateUtils;

import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHistoryDataRequest extends BaseRequest<PlatformHistoryDataResponse>
{
    public String userId;

    /**
     * Sent as rows, while pages is always sent as "0".
     */
    public int rowCount;

    public String programName;

    @Override
    protected void parseData(JSONObject data) throws JSONException
    {
        Log.d(TAG, ":[D]:parseData :" + data);
        // Only a reply whose errorCode is 200 gets a new result list; otherwise results is left as
        // it was and the body is not read.
        if (response.errorCode == HttpURLConnection.HTTP_OK )
        {
            response.results = new ArrayList<TrainingResult>();

            // A missing "data" array throws JSONException out of parseData before any record is
            // added.
            JSONArray array = data.getJSONArray("data");
            for(int i = 0; i < array.length(); i++)
            {
                // Each record is parsed in its own try, so one that fails is printed and left out
                // while the rest still reach the list. An example is a server record without its
                // nested "data" object.
                try
                {
                    JSONObject dataObj = array.getJSONObject(i);
                    TrainingResult result = parseTrainingResult(dataObj, true );

                    response.results.add(result);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String getUrl()
    {
        // The token goes straight into the query string; the remaining parameters come from
        // getParamMap.
        String token = TalvizoContext.getInstance().getSdkToken();
        String url = Constants.platformHost + "/uploaddata/1.0/getUploadDataListAll?token=" + token;
        return url;
    }

    @Override
    public Map<String, String> getParamMap()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // pages is fixed and rows is rowCount as decimal text, so rowCount 20 sends rows=20.
        params.put("pages", "0");
        params.put("rows", String.valueOf(rowCount));
        params.put("programName", programName);

        return params;
    }

    @Override
    public String getPostBody()
    {
        // This request builds no raw body: calling getPostBody always throws, so its fields leave
        // only through getUrl and getParamMap.
        throw new RuntimeException("Need use platform way");
    }

    @Override
    protected int getMethod()
    {
        return Request.Method.POST;
    }

    /**
     * Builds one TrainingResult from a record. With server true, ids and times sit at the top
     * level and the measures sit in a nested "data" object. With server false, every field is at
     * the top level. Records with a non-empty equipment go to parseAltTrainingResult whatever
     * server is.
     */
    public static TrainingResult parseTrainingResult(JSONObject data, boolean server) throws JSONException
    {
        String equipment = getStringValue(data, "equipment");
        if( !TextUtils.isEmpty(equipment) )
        {
            // records that name their equipment use the alternate layout
            return parseAltTrainingResult(data, server);
        }

        TrainingResult result = new TrainingResult();
        result.setProgramName(getStringValue(data, "programName"));
        result.setProgramType(getStringValue(data, "programType"));
        result.setUserId(getStringValue(data, "userId"));
        result.setTotalScore(getIntValue(data, "total_score"));
        result.setTotalScoreResult(getIntValue(data, "total_score_result"));
        result.setDeviceId(getStringValue(data, "Device_id"));
        result.setFinishFlag(getIntValue(data, "finishFlag"));

        if( server )
        {
            // The nested object is required: getJSONObject throws JSONException when "data" is
            // missing or not an object.
            JSONObject exObject = data.getJSONObject("data");
            // Server times count seconds, so 1500000000 becomes 1500000000000 ms; when that
            // reading is 0, the same field is parsed as date-time text instead.
            long longTime = getLongValue(data, "startTime")*1000;
            result.setStartTime(longTime == 0 ? DateUtils.parseDateTime(data.getString("startTime"), false) : longTime);
            longTime = getLongValue(data, "endTime")*1000;
            result.setEndTime(longTime == 0 ? DateUtils.parseDateTime(data.getString("endTime"), false) : longTime);

            // Read from the nested object under hrv_valid, unlike the local key hrvValid.
            result.setHrvValid(getIntValue(exObject, "hrv_valid"));

            // From here on every read goes to the nested object for server records and to the top
            // level for local ones, so one set of keys serves both.
            data = exObject;
        } else
        {
            // Local times are already milliseconds; getLong throws JSONException when a field is
            // missing or not numeric.
            result.setStartTime(data.getLong("startTime"));
            result.setEndTime(data.getLong("endTime"));
            result.setHrvValid(getIntValue(data, "hrvValid"));
        }

        result.setReportType(getStringValue(data, "reportType"));

        // Comes after both branches so the minute text always matches the start time just set.
        result.setStartTimeStr(DateUtils.formatMinute(new Date(result.getStartTime())));

        result.setMentalStressIndex(getIntValue(data, "mentalStressIndex"));

        result.setPhysicalStressIndex(getIntValue(data, "physicalStressIndex"));

        result.setAutonomicNervesBalance(getIntValue(data, "autonomicNervesBalance"));
        result.setAutonomicNervesActive(getIntValue(data, "autonomicNervesActive"));
        result.setPhysicalStressLevel(getStringValue(data, "physicalStressLevel"));
        result.setMentalStressLevel(getStringValue(data, "mentalStressLevel"));
        result.setAutoNervesBalanceLevel(getStringValue(data, "autoNervesBalanceLevel"));
        result.setAutoNervesActiveLevel(getStringValue(data, "autoNervesActiveLevel"));
        result.setProgressScore(getStringValue(data, "progressScore"));

        result.setStress(getIntValue(data, "stress"));
        result.setScore(getIntValue(data, "score"));
        result.setStability(getIntValue(data, "stability"));
        result.setStabilityResult(getStringValue(data, "stability_result"));
        result.setScoreResult(getStringValue(data, "score_result"));
        result.setRelax(getIntValue(data, "relax"));
        result.setHrResult(getStringValue(data, "HR_result"));
        result.setRelaxResult(getStringValue(data, "relax_result"));
        result.setStressLevel(getStringValue(data, "stress_result"));
        result.setResistance(getIntValue(data, "resistance"));
        result.setHeartRate(getIntValue(data, "heartRate"));
        result.setResult(getStringValue(data, "result"));
        result.setResistanceResult(getStringValue(data, "resistance_result"));
        // server records hold the numbered fields sensorData1 to sensorData9
        if( data.has(server ? "sensorData1" : "sensorData") )
        {
            if(server)
            {
                // Only the presence of sensorData1 decides whether the array is built; field n
                // lands in slot n-1.
                String[] sensorData = new String[9];
                for (int i = 0; i < sensorData.length; i++)
                {
                    sensorData[i] =  getStringValue(data, "sensorData" + (i + 1))  ;
                }

                result.setSensorData(sensorData);
            } else
            {
                // The local array needs at least 9 items, since JSONArray.get throws JSONException
                // past its end. Items after the ninth are ignored, and each item is kept as its
                // toString text.
                JSONArray sensorArray = data.getJSONArray("sensorData");
                String[] sensorData = new String[9];
                for (int i = 0; i < sensorData.length; i++)
                {
                    sensorData[i] = sensorArray.get(i).toString();
                }

                result.setSensorData(sensorData);
            }
        }

        return result;
    }

    /**
     * Parses records that name their equipment. Server records use their own keys (project_name,
     * Star_time, Finish_mark and so on). They read "data" as text and parse it into a separate
     * object whose exData holds the measures. Local records use the flat keys of
     * parseTrainingResult plus programReport.
     */
    private static TrainingResult parseAltTrainingResult(JSONObject data, boolean server) throws JSONException
    {
        TrainingResult result = new TrainingResult();
        if( server )
        {
            result.setProgramName(getStringValue(data, "project_name"));
            result.setProgramType(getStringValue(data, "project_class"));
            result.setUserId(getStringValue(data, "userId"));
            result.setDeviceId(getStringValue(data, "Device_id"));
            result.setFinishFlag(getIntValue(data, "Finish_mark"));

            // Each time string is tried with parseDateTime(…, true) and, when that returns 0, with
            // parseDateTime(…, false); the second result is kept even if it is 0 too.
            String startTime = data.getString("Star_time");
            long timestamp = DateUtils.parseDateTime(startTime, true);
            if( timestamp == 0 )
            {
                timestamp = DateUtils.parseDateTime(startTime, false);
            }
            result.setStartTime(timestamp);

            startTime = data.getString("end_time");
            timestamp = DateUtils.parseDateTime(startTime, true);
            if( timestamp == 0 )
            {
                timestamp = DateUtils.parseDateTime(startTime, false);
            }
            result.setEndTime(timestamp);

            // Parsing the text yields a separate object, so the removals below change only this
            // copy and not the record passed in.
            String dataString = data.getString("data");

            JSONObject dataObject = new JSONObject(dataString);
            result.setResult(getStringValue(dataObject, "result"));
            // result is read first and then taken out, and the sensor fields go next, so the
            // stored report holds only the remaining fields, exData among them.
            dataObject.remove("result");

            if (dataObject.has("sensorData1"))
            {
                dataObject.remove("sensorData1");
            }
            if (dataObject.has("sensorData2"))
            {
                dataObject.remove("sensorData2");
            }
            if (dataObject.has("sensorData3"))
            {
                dataObject.remove("sensorData3");
            }
            if (dataObject.has("sensorData4"))
            {
                dataObject.remove("sensorData4");
            }
            if (dataObject.has("sensorData5"))
            {
                dataObject.remove("sensorData5");
            }
            if (dataObject.has("sensorData6"))
            {
                dataObject.remove("sensorData6");
            }
            if (dataObject.has("sensorData7"))
            {
                dataObject.remove("sensorData7");
            }
            if (dataObject.has("sensorData8"))
            {
                dataObject.remove("sensorData8");
            }
            if (dataObject.has("sensorData9"))
            {
                dataObject.remove("sensorData9");
            }


            result.setProgramReport(dataObject.toString());

            // exData must be an object inside the data text; getJSONObject throws JSONException
            // otherwise, which fails the whole record.
            data = dataObject.getJSONObject("exData");

            // This branch sets no sensor data, HRV flag, level texts or totals, so those stay as a
            // new TrainingResult holds them.
            result.setMentalStressIndex(getIntValue(data, "MSI"));

            result.setPhysicalStressIndex(getIntValue(data, "PSI"));

            result.setAutonomicNervesBalance(getIntValue(data, "ANS_balance"));
            result.setAutonomicNervesActive(getIntValue(data, "ANS_active"));

            result.setStress(getIntValue(data, "stress_index"));
            result.setScore(getIntValue(data, "end_score"));
            result.setStability(getIntValue(data, "stabilization"));
            result.setRelax(getIntValue(data, "relax_index"));
            result.setHeartRate(getIntValue(data, "heart_rate"));
            result.setResistance(getIntValue(data, "resistance"));
        } else
        {
            result.setProgramName(getStringValue(data, "programName"));
            result.setProgramType(getStringValue(data, "programType"));
            result.setUserId(getStringValue(data, "userId"));
            result.setTotalScore(getIntValue(data, "total_score"));
            result.setTotalScoreResult(getIntValue(data, "total_score_result"));
            result.setDeviceId(getStringValue(data, "Device_id"));
            result.setFinishFlag(getIntValue(data, "finishFlag"));
            // Milliseconds here, as in the flat local layout.
            result.setStartTime(data.getLong("startTime"));
            result.setEndTime(data.getLong("endTime"));
            result.setHrvValid(getIntValue(data, "hrvValid"));
            result.setMentalStressIndex(getIntValue(data, "mentalStressIndex"));

            result.setPhysicalStressIndex(getIntValue(data, "physicalStressIndex"));

            result.setAutonomicNervesBalance(getIntValue(data, "autonomicNervesBalance"));
            result.setAutonomicNervesActive(getIntValue(data, "autonomicNervesActive"));
            result.setPhysicalStressLevel(getStringValue(data, "physicalStressLevel"));
            result.setMentalStressLevel(getStringValue(data, "mentalStressLevel"));
            result.setAutoNervesBalanceLevel(getStringValue(data, "autoNervesBalanceLevel"));
            result.setAutoNervesActiveLevel(getStringValue(data, "autoNervesActiveLevel"));
            result.setProgressScore(getStringValue(data, "progressScore"));

            result.setStress(getIntValue(data, "stress"));
            result.setScore(getIntValue(data, "score"));
            result.setStability(getIntValue(data, "stability"));
            result.setStabilityResult(getStringValue(data, "stability_result"));
            result.setScoreResult(getStringValue(data, "score_result"));
            result.setRelax(getIntValue(data, "relax"));
            result.setHrResult(getStringValue(data, "HR_result"));
            result.setRelaxResult(getStringValue(data, "relax_result"));
            result.setStressLevel(getStringValue(data, "stress_result"));
            result.setResistance(getIntValue(data, "resistance"));
            result.setHeartRate(getIntValue(data, "heartRate"));
            result.setResult(getStringValue(data, "result"));
            result.setResistanceResult(getStringValue(data, "resistance_result"));
            result.setProgramReport(getStringValue(data, "programReport"));

            // Same rule as the flat layout: at least 9 items, each kept as text.
            if (data.has("sensorData"))
            {
                JSONArray array = data.getJSONArray("sensorData");
                String[] sensorData = new String[9];
                for (int i = 0; i < sensorData.length; i++)
                {
                    sensorData[i] = array.get(i).toString();
                }

                result.setSensorData(sensorData);
            }
        }
        // Set last, after both branches, so the minute text matches whichever start time was
        // parsed.
        result.setStartTimeStr(DateUtils.formatMinute(new Date(result.getStartTime())));

        return result;
    }
}
