/*
 * Updates the current user's profile by POSTing a JSON body to Constants.editUrl. Callers set the
 * public fields before sending. getPostBody always includes user_id from TalvizoContext, but it
 * adds name, gender, birthday, phone_num and email only when each field is non-empty. parseData
 * reads nothing from the reply.
 */
package cn.talvizo.psychology.network.request;

import android.text.TextUtils;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息的网络请求
 */
public class EditUserRequest extends BaseRequest<EditUserResponse> {
    public String name;
    public String gender;
    public String birthday;
    public String phoneNum;
    public String email;



    @Override
    protected void parseData(JSONObject jo) {

    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        return Constants.editUrl;
    }

    @Override
    public String getPostBody() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", TalvizoContext.getInstance().getUserId());
            // TextUtils.isEmpty treats both null and a zero-length value as empty, so neither one
            // is sent for any of these optional fields.
            if (!TextUtils.isEmpty(name)) {
                jo.put("name", name);
            }

            if (!TextUtils.isEmpty(gender)) {
                jo.put("gender", gender);
            }
            if (!TextUtils.isEmpty(birthday)) {
                jo.put("birthday", birthday);
            }
            if (!TextUtils.isEmpty(phoneNum)) {
                jo.put("phone_num", phoneNum);
            }
            if (!TextUtils.isEmpty(email)) {
                jo.put("email", email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }
}
