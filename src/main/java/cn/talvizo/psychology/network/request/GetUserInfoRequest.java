package cn.talvizo.psychology.network.request;

import android.text.TextUtils;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息的网络请求
 */
public class GetUserInfoRequest extends BaseRequest<GetUserInfoResponse> {

    /**
     * 获取用户信息的网络请求
     */
    public GetUserInfoRequest() {

    }

    @Override
    protected void parseData(JSONObject jo) throws JSONException {
        JSONObject c = jo.getJSONObject("data");
        if (response.errorCode == HttpURLConnection.HTTP_OK) {
            response.name = c.getString("name");
            response.gender = c.getString("gender");
            response.birthday = c.getString("birthday");
            response.phoneNum = c.getString("phone_num");
            response.email = c.getString("email");
            if (TextUtils.equals(response.email, "null")) {
                response.email = "";
            }
        }
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        String userId = TalvizoContext.getInstance().getCity();
        return Constants.basicInfoUrl + userId;
    }
}
