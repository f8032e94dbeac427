/*
 * Posts an answer to a WeChat follower. The id and the boolean reply flag given to the constructor
 * become a JSON body, and the reply body is ignored, so only the base response status comes back.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyFollowerRequest extends BaseRequest<ReplyFollowerResponse>
{
    String wechatId;
    boolean reply;

    public ReplyFollowerRequest(String weChatId, boolean shouldReply)
    {
        wechatId = weChatId;
        reply = shouldReply;
    }


    @Override
    protected void parseData(JSONObject data)
    {
    }

    @Override
    protected String getUrl()
    {
        return Constants.weixinReplyBindUrl;
    }

    @Override
    public String getPostBody()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("wechat_id", wechatId);
            // Sent as a JSON boolean rather than a string, e.g. {"wechat_id":"abc","reply":true}.
            object.put("reply", reply);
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
