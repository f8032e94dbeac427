/*
 * Asks for an SMS verification code by POSTing the phone field to Constants.smsCodeUrl. Set phone
 * before sending. parseData reads nothing, so the response carries no parsed fields.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码的网络请求
 */
public class GetSmsCodeRequest extends BaseRequest<GetSmsCodeResponse> {
    public String phone;


    @Override
    protected void parseData(JSONObject jo) {

    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        return Constants.smsCodeUrl;
    }

    @Override
    public String getPostBody() {
        JSONObject jo = new JSONObject();
        try {
            // With phone null, JSONObject.put removes the key, so the body becomes {}.
            jo.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
