/*
 * Fetches video lists with a GET to Constants.videoListUrl. When code is 200, it uses Gson to turn
 * data.play and data.trailer into the response's plays and trailers lists.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.bean.Video;
import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频列表
 */
public class GetVideoListRequest extends BaseRequest<GetVideoListResponse> {

    @Override
    protected void parseData(JSONObject jo) throws JSONException {
        if (code == HttpURLConnection.HTTP_OK) {
            Gson gson = new Gson();
            // Each array is turned back into text so Gson can read it. The anonymous TypeToken
            // keeps the List<Video> element type that erasure would otherwise lose. A missing play
            // or trailer array throws JSONException.
            response.plays = gson.fromJson(jo.getJSONObject("data").getJSONArray("play").toString(), new TypeToken<List<Video>>(){}.getType());
            response.trailers = gson.fromJson(jo.getJSONObject("data").getJSONArray("trailer").toString(), new TypeToken<List<Video>>(){}.getType());
        }
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {

        return Constants.videoListUrl;
    }

}
