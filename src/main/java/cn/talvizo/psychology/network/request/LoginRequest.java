/*
 * Builds a login call. getPostBody turns the username, password and device id into a JSON body,
 * which is sent by POST to the login URL. On success, parseData copies the user's profile and
 * session fields from the reply's "data" object into a LoginResponse. The caller must set username
 * and password before the request is sent.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest<LoginResponse>
{
    public String username;
    public String password;

    @Override
    protected void parseData(JSONObject data) throws JSONException
    {
        // Parses only a successful status; on any other code the response fields keep their
        // defaults. Each getter throws JSONException if its key is missing, so every listed key is
        // required.
        if (response.errorCode == HttpURLConnection.HTTP_OK)
        {
            JSONObject object = data.getJSONObject("data");
            response.name = object.getString("name");
            response.username = object.getString("username");
            response.sessionId = object.getString("session_id");
            response.userId = object.getString("user_id");
            response.image = object.getString("image");
            // The reply carries no password, so the value the caller sent is copied across for
            // later reuse.
            response.password = password;
            response.serialNum = object.getString("serial_num");
            response.isVip = object.getBoolean("is_vip");
            response.age = object.getInt("age");
            response.gender = object.getString("gender");
        }
    }

    @Override
    protected int getMethod()
    {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl()
    {
        return Constants.loginUrl;
    }

    @Override
    public String getPostBody()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("username", username);
            object.put("password", password);
            // serial_num is the device id taken from the shared context and sent along with the
            // credentials.
            object.put("serial_num", TalvizoContext.getInstance().getDeviceId());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }
}
