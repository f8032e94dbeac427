/*
 * Binds the current user to a third-party platform instance. It POSTs the user id and phone from
 * TalvizoContext, the given serial number and instId to the activation path, with the SDK token in
 * the query string. The constructor copies instId into the response id up front, so a reply can be
 * matched to its platform even though parseData sets nothing but success.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户绑定第三方平台的网络请求
 */
public class BindingPlatformRequest extends BaseRequest<BindingPlatformResponse> {
    public String serialNum;
    public int instId;

    /**
     * 用户绑定第三方平台的网络请求
     * @param serialNum serialNum
     * @param instId 第三方平台Id
     */
    public BindingPlatformRequest(String serialNum, int instId) {
        this.serialNum = serialNum;
        this.instId = instId;
        response.id = instId;
    }

    @Override
    protected void parseData(JSONObject jo) {
        // Error code 100014 counts as success alongside HTTP 200, and any other code leaves
        // success false.
        if (response.errorCode == HttpURLConnection.HTTP_OK || response.errorCode == 100014) {
            response.success = true;
        }
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        return Constants.platformHost + "/sdk/1.0/api/user/activation?token=" + TalvizoContext.getInstance().getSdkToken();
    }

    @Override
    public Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", TalvizoContext.getInstance().getUserId());
        map.put("serialNum", serialNum);
        map.put("userPhone", TalvizoContext.getInstance().getUserPhone());
        map.put("instId", String.valueOf(instId));
        return map;
    }

}
