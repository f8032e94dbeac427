/*
 * Registers a push device token for the current user by POST. The constructor captures the user id
 * from the shared context along with the token passed in, and getPostBody writes both into a JSON
 * body. The SerializedName annotations give Gson serialization the same key names. The reply body
 * is not parsed.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDeviceTokenRequest extends BaseRequest<SendDeviceTokenResponse> implements Serializable
{

    @SerializedName("user_id")
    public String userId;

    @SerializedName("device_token")
    public String deviceToken;

    public SendDeviceTokenRequest(String token)
    {
        // Read once at construction, so a request built earlier keeps the user id from that moment
        // even if the context changes before sending.
        userId = TalvizoContext.getInstance().getUserId();
        deviceToken = token;
    }

    @Override
    protected String getUrl()
    {
        return Constants.deviceTokenUrl;
    }

    @Override
    public String getPostBody()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("user_id", userId);
            object.put("device_token", deviceToken);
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

    @Override
    protected void parseData(JSONObject data)
    {

    }
}
