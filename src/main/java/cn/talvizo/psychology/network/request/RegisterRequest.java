/*
 * Submits a new account by POST. The caller sets the public fields beforehand, and getPostBody
 * turns them into a JSON body. On success, parseData reads back the confirmed username and pairs
 * it with the password held locally.
 */
package cn.talvizo.psychology.network.request;

import android.text.TextUtils;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest<RegisterResponse>
{
    public String username;
    public String name;
    public String password;
    public String passwordAgain;
    public String phoneNum;
    public String gender;
    public String birthday;
    public String email;
    public String picture;

    @Override
    protected void parseData(JSONObject data) throws JSONException
    {
        // Parses only on HTTP_OK; the reply must then contain data.username, or a JSONException is
        // thrown.
        if (response.errorCode == HttpURLConnection.HTTP_OK)
        {
            JSONObject object = data.getJSONObject("data");
            response.username = object.getString("username");
            // The password is not read from the reply; the submitted value is copied so the caller
            // can log in with it.
            response.password = password;
        }
    }

    @Override
    protected String getUrl()
    {
        return Constants.registerUrl;
    }

    @Override
    public String getPostBody()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("username", username);
            object.put("name", name);
            object.put("password", password);
            // Both password copies are sent exactly as given; this class does not compare them.
            object.put("password_again", passwordAgain);
            object.put("phone_num", phoneNum);
            object.put("gender", gender);
            object.put("birthday", birthday);
            // email and picture are optional and are left out when null or empty. The other fields
            // are always put, and a null value simply leaves its key out of the org.json object.
            if (!TextUtils.isEmpty(email))
            {
                object.put("email", email);
            }
            if (!TextUtils.isEmpty(picture))
            {
                object.put("picture", picture);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected int getMethod()
    {
        return Request.Method.POST;
    }
}
