/*
 * Removes a WeChat binding by GET, with the id as the last path segment of the remove-bind URL.
 * For example, id "abc" gives weixinRemoveBindUrl + "/abc". The reply body is not parsed.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import org.json.JSONObject;

public class RemoveFollowerRequest extends BaseRequest<RemoveFollowerResponse>
{
    public RemoveFollowerRequest(String id)
    {
        wechatId = id;
    }

    private String wechatId;

    @Override
    protected void parseData(JSONObject data)
    {

    }

    @Override
    protected String getUrl()
    {
        return Constants.weixinRemoveBindUrl + "/" + wechatId;
    }

    @Override
    protected int getMethod()
    {
        return Request.Method.GET;
    }
}
