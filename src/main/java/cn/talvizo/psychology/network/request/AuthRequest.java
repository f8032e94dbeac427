/*
 * Requests an SDK authorization token for an app id. The constructor fixes the command to
 * CMD_C2S_QUERY_AUTH and stores the app id. getParamMap sends that command and a JSON sdkContent
 * holding the app id as parameters of a POST to the platform host's authorize path. When the reply
 * comes back, parseData fills the inherited AuthResponse with the token, the auth result and the
 * expiry, but only if the error code is HTTP 200 and the reply's data names the matching response
 * command.
 */
package cn.talvizo.psychology.network.request;

import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;
import cn.talvizo.psychology.utils.DateUtils;
import cn.talvizo.psychology.utils.MyLog;

import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取授权码的网络请求
 */
public class AuthRequest extends BaseRequest<AuthResponse> {
    //appId
    public String appId;

    /**
     * 获取授权码的网络请求
     * @param appId appId
     */
    public AuthRequest(String appId) {
        // sdkCmd is an inherited field that getParamMap reads later, so it must be set here before
        // any parameters are built.
        sdkCmd = CMD_C2S_QUERY_AUTH;
        this.appId = appId;
    }

    @Override
    protected void parseData(JSONObject jo) throws JSONException {
        if (response.errorCode == HttpURLConnection.HTTP_OK) {
            JSONObject data = jo.getJSONObject("data");
            Log.d(TAG, "parseData: " + jo);
            if (CMD_S2C_QUERY_AUTH_RESPONSE.equals(getStringValue(data, "sdkCmd"))) {
                JSONObject sdkContent = data.getJSONObject("sdkContent");
                response.token = sdkContent.optString("token"); // 授权码
                // getInt throws if authResult is absent, while optString lets a missing token
                // through without an exception.
                response.authResult = sdkContent.getInt("authResult"); // 鉴权结果
                String date = sdkContent.optString("expireTime", "");
                long time = DateUtils.parseDateTime(date); // 过期时间
                // A zero result from DateUtils.parseDateTime is rejected with a JSONException
                // instead of being stored as the expiry, so token and authResult may already be
                // set when the parse fails.
                if (time != 0) {
                    response.expireTime = time;
                } else {
                    throw new JSONException("illegal expire time");
                }
            }
        }
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        String url;
        if (TextUtils.isEmpty("")) {
            url = Constants.platformHost + "/loginapi/1.0/sdk/authorize";
        } else {
            url = Constants.platformHost + "/loginapi/1.0/sdk/authorize?" + "token=" + "";
        }
        MyLog.debug(TAG, ":[D]:Url :" + url);
        return url;
    }

    @Override
    public Map<String, String> getParamMap() {
        // LinkedHashMap keeps sdkCmd ahead of sdkContent in insertion order when the map is
        // encoded.
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject jo = new JSONObject();

        try {
            jo.put("appId", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("sdkCmd", sdkCmd);
        map.put("sdkContent", jo.toString());
        return map;
    }

}
