/*
 * Loads the follower list with a GET to Constants.weixinBindListUrl and sends no parameters of its
 * own. On HTTP 200, parseData expects data to be a JSON array and maps each element to a
 * FollowerInfo in a fresh response.followers list.
 */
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
            JSONArray array = jo.getJSONArray("data");
            // The list is created before the loop, so a 200 reply with an empty array yields an
            // empty list, while any other code leaves followers unassigned.
            response.followers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Every key is read with getString or getInt, so one missing field throws and
                // aborts the whole list.
                JSONObject item = array.getJSONObject(i);
                FollowerInfo followerInfo = new FollowerInfo();
                followerInfo.setIconUrl(item.getString("headurl"));
                followerInfo.setName(item.getString("nick_name"));
                followerInfo.setUserId(item.getString("id"));
                followerInfo.setType(item.getInt("state"));
                followerInfo.setTime(item.getString("time_bind"));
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
