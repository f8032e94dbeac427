/*
 * Asks the server for a playable video by GET and, on success, fills the response with the stream
 * URL and the numeric library id.
 */
package cn.talvizo.psychology.network.request;

import cn.talvizo.psychology.network.BaseRequest;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoRequest extends BaseRequest<PlayVideoResponse>
{
    public PlayVideoRequest(String id)
    {
        videoId = id;
    }

    /**
     * Appended straight to Constants.videoUrl with no separator or encoding, e.g. id "42" gives
     * videoUrl + "42".
     */
    String videoId;

    @Override
    protected void parseData(JSONObject data) throws JSONException
    {
        // Parses only when the inherited code equals HTTP_OK; url and lib_id are then required
        // keys.
        if (code == HttpURLConnection.HTTP_OK)
        {
            JSONObject object = data.getJSONObject("data");
            response.url = object.getString("url");
            response.libId = object.getInt("lib_id");
        }
    }

    @Override
    protected String getUrl()
    {
        return Constants.videoUrl + videoId;
    }

    @Override
    protected int getMethod()
    {
        return Request.Method.GET;
    }
}
