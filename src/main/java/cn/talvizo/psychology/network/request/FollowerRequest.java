package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.bean.FollowerInfo;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询关注列表的网络请求
 */
public class FollowerRequest extends BaseRequest<FollowerResponse> {
    @Override
    protected void parseData(JSONObject jo) throws JSONException {
        if (response.errorCode == HttpURLConnection.HTTP_OK) {
            JSONArray a = jo.getJSONArray("data");
            response.followers = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject aa = a.getJSONObject(i);
                FollowerInfo followerInfo = new FollowerInfo();
                followerInfo.setIconUrl(aa.getString("headurl"));
                followerInfo.setName(aa.getString("nick_name"));
                followerInfo.setUserId(aa.getString("id"));
                followerInfo.setType(aa.getInt("state"));
                followerInfo.setTime(aa.getString("time_bind"));
                response.followers.add(followerInfo);
            }
        }
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        return Constants.weixinBindListUrl;
    }

}
