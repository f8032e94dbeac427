/*
 * Uploads one testing session's report by POST to the upload URL. The caller fills the public
 * fields first. getPostBody maps them onto the server's mixed-case keys, adds a fixed device type
 * and the current user id from the shared context, and nests reportData under "data". On success,
 * parseData keeps the reply's "data" value as a string in the response.
 */
package cn.talvizo.psychology.network.request;

import android.util.Log;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTestingDataRequest extends BaseRequest<UploadTestingDataResponse>
{
    public String deviceId;
    public String updateTime;
    public String moduleName;
    public String programType;
    public String programName;
    public String startTime;
    public String endTime;
    public String finishFlag;
    public String totalScore;
    public String totalScoreResult;
    /**
     * Sent as a nested JSON object rather than a string, so its fields appear directly inside the
     * body.
     */
    public JSONObject reportData;
    public String reportType;
    public String uploadState;
    public String reportState;

    @Override
    protected void parseData(JSONObject data) throws JSONException
    {
        // Parses only when the inherited code is HTTP_OK. "data" must then exist, and getString
        // returns a nested object or array as its JSON text.
        if( code == HttpURLConnection.HTTP_OK)
        {
            response.data = data.getString("data");
        }
    }

    @Override
    protected String getUrl()
    {
        // Logs the target URL at error level every time the URL is requested.
        Log.e(TAG, "getUrl: ---> " + Constants.uploadDataUrl);
        return Constants.uploadDataUrl;
    }

    @Override
    protected int getMethod()
    {
        Log.e(TAG, "getMethod: ---> POST " + Constants.uploadDataUrl);
        return Request.Method.POST;
    }

    @Override
    public String getPostBody()
    {
        JSONObject object = new JSONObject();
        try
        {
            // The device type is a fixed literal, not taken from any field.
            object.put("Device_type", "QSK");
            object.put("Device_id", deviceId);
            // The user id is read from the context when the body is built, not when the fields are
            // set.
            object.put("userId",  TalvizoContext.getInstance().getUserId());
            object.put("updatetime", updateTime);
            object.put("Modulename", moduleName);
            object.put("programType", programType);
            object.put("programName", programName);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            object.put("finishFlag", finishFlag);
            object.put("total_score", totalScore);
            object.put("total_score_result", totalScoreResult);
            // reportData is put as an object, so a null value drops the "data" key from the body.
            object.put("data", reportData);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }
}
