/*
 * Sends a Volley JSON request that parses a string body into a JSONObject before the request
 * exists and attaches the session cookie each time Volley asks for headers.
 */
package cn.talvizo.psychology.network;

import android.util.Log;

import cn.talvizo.psychology.TalvizoContext;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加请求头
 *
 */
public class AuthJsonObjectRequest extends JsonObjectRequest {


    public AuthJsonObjectRequest(int method, String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, toJson(body), listener, errorListener);
    }

    /**
     * The body as the JSONObject that JsonObjectRequest sends; null sends none.
     */
    private static JSONObject toJson(String body) {
        try {
            // A null body gives a request without one; malformed JSON fails here, so the
            // constructor throws and no request is built or queued.
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> headers = new HashMap<>();
        // Headers are rebuilt on every call, so the session id sent is whatever TalvizoContext
        // holds when Volley reads them.
        headers.put("Cookie", "PRESSROUTERPHPSESSID=" + TalvizoContext.getInstance().getSessionId());
        Log.w("AuthJsonObjectRequest", "getHeaders: ---> Cookie : header set");
        return headers;
    }
}
