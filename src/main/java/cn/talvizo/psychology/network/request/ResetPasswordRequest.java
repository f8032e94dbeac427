/*
 * Posts a phone number, a code and a new password as a JSON body to the reset URL. The caller
 * fills the three public fields first. parseData reads nothing, so only the base response status
 * comes back.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends BaseRequest<ResetPasswordResponse>
{
    public String phone;
    public String code;
    public String password;

    @Override
    protected void parseData(JSONObject data)
    {

    }

    @Override
    protected String getUrl()
    {
        return Constants.resetPasswordUrl;
    }

    @Override
    public String getPostBody()
    {
        JSONObject object = new JSONObject();
        try
        {
            // Values are sent as given, and a field left null drops its key from the body.
            object.put("phone", phone);
            object.put("code", code);
            object.put("password", password);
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
