/*
 * Fetches the current user's profile with a GET to Constants.basicInfoUrl followed by the user id
 * from TalvizoContext. On HTTP 200 it copies name, gender, birthday, phone_num and email from data
 * into the response.
 */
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
        // data is read before the code is checked, so a reply without data throws whatever its
        // error code is.
        JSONObject data = jo.getJSONObject("data");
        if (response.errorCode == HttpURLConnection.HTTP_OK) {
            response.name = data.getString("name");
            response.gender = data.getString("gender");
            response.birthday = data.getString("birthday");
            response.phoneNum = data.getString("phone_num");
            response.email = data.getString("email");
            // getString renders a JSON null as the text "null", so this check makes an email sent
            // either as null or as "null" end up as an empty value.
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
        String userId = TalvizoContext.getInstance().getUserId();
        return Constants.basicInfoUrl + userId;
    }
}
