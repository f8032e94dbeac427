/*
 * Sends a GET to the logout URL with no body. The reply content is ignored, so only the inherited
 * base response status reaches the caller.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import org.json.JSONObject;

public class LogoutRequest extends BaseRequest<LogoutResponse>
{

    @Override
    protected void parseData(JSONObject data)
    {

    }

    @Override
    protected String getUrl()
    {
        return Constants.logoutUrl;
    }

    @Override
    protected int getMethod()
    {
        return Request.Method.GET;
    }
}
