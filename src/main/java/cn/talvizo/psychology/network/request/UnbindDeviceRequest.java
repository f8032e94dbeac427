/*
 * Removes a device binding on the platform host by POST. The instance id and the current user id
 * go as form parameters, and the SDK token goes in the URL query. A successful reply marks the
 * response as unbound.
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

public class UnbindDeviceRequest extends BaseRequest<UnbindDeviceResponse>
{
    public int instId;

    public UnbindDeviceRequest(int instId)
    {
        // The id is also stored on the response so the caller can tell which binding the result
        // belongs to.
        response.id = instId;
        this.instId = instId;
    }

    @Override
    protected void parseData(JSONObject data)
    {
        if (response.errorCode == HttpURLConnection.HTTP_OK)
        {
            response.unbound = true;
        }
    }

    @Override
    protected String getUrl()
    {
        String userId = TalvizoContext.getInstance().getSdkToken();
        // The token is concatenated into the query without URL encoding.
        return Constants.platformHost + "/sdk/1.0/api/user/removeBinding?token=" + userId;
    }

    @Override
    public Map<String, String> getParamMap()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", TalvizoContext.getInstance().getUserId());
        // Parameters are sent through getParamMap instead of a JSON body, with instId as a decimal
        // string, e.g. 7 becomes "7".
        params.put("instId", String.valueOf(instId));

        return params;
    }

    @Override
    protected int getMethod()
    {
        return Request.Method.POST;
    }
}
