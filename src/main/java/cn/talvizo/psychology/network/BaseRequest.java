/*
 * Forms the base of the app's API calls: subclasses give the URL, HTTP method, an optional JSON
 * body or form map, and parseData. request() wraps these in an AuthJsonObjectRequest, and
 * requestPlatform() in a form-encoded StringRequest. Both queue it through RequestManager under a
 * tag usable for cancel. The listeners fill one response object, created by reflection from the
 * type argument, and post it on the UiBus with result SUCCESS or ERROR, so subscribers receive it
 * rather than a return value.
 */
package cn.talvizo.psychology.network;

import android.util.Log;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.bus.UiBus;
import cn.talvizo.psychology.event.auth.AuthErrorEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

/**
 * 基本请求
 *
 */
public abstract class BaseRequest<T extends  BaseResponse> implements IVolleyWorker {

    protected String sdkCmd;
    protected static final String CMD_C2S_QUERY_AUTH = "C2S_QUERY_AUTH";
    protected static final String CMD_S2C_QUERY_AUTH_RESPONSE = "S2C_QUERY_AUTH_RESPONSE";
    /**
     * Holds the runtime subclass's simple name, which serves as the default queue tag. An
     * anonymous subclass has an empty simple name, and RequestManager.add then tags the request
     * RequestManager.
     */
    public final String TAG = this.getClass().getSimpleName();
    public String url;
    /**
     * code and errorMessage keep the errorCode and errorMessage fields of the last reply parsed by
     * this object.
     */
    public int code;
    public String errorMessage;
    /**
     * Looked up from the RoboGuice injector when the object is constructed, so TalvizoContext must
     * already hold a context by then.
     */
    public UiBus uiBus = RoboGuice.getInjector(TalvizoContext.getInstance().getContext()).getInstance(UiBus.class);
    /**
     * Made once per request object; every listener below fills in and posts this same instance, so
     * reusing the object for a second call overwrites the first result.
     */
    protected T response = createResponse();

    /**
     * 触发
     *
     * @return
     */
    public Response.Listener<JSONObject> getSuccessLis() {
        // A server-side error code does not count as failure here: errorCode and errorMessage are
        // copied onto the response and it is still posted as SUCCESS, so subscribers must check
        // errorCode themselves.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // optInt and optString do not throw, so missing fields fall back to their
                    // defaults instead of reaching the catch.
                    code = jsonObject.optInt("errorCode");
                    errorMessage = jsonObject.optString("errorMessage");
                    response.errorCode = code;
                    response.errorMessage = errorMessage;

                    // parseData runs before result is set, so a JSONException from a subclass
                    // skips the success post and ends in the catch below.
                    parseData(jsonObject);
                    if (response != null) {
                        response.result = BaseResponse.Result.SUCCESS;
                        uiBus.post(response);
                        /** 调试输出 **/
                        Log.d(TAG, "TEST:[D]:postSuccess jsonObject:" + uiBus + response);
                    }
                } catch (JSONException e) {
                    // The exception is wrapped as a ParseError so the shared message lookup below
                    // can be used; on this path the network_parseerror text is the one chosen.
                    VolleyError error = new ParseError(e);
                    error.printStackTrace();
                    Log.e(TAG, "postError: ---> " + error.networkResponse + " ; " + error.getNetworkTimeMs());
                    Log.e(TAG, "postError: ---> " + error);
                    String errorMsg;
                    if (error instanceof AuthFailureError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_authfailureerror);
                        AuthErrorEvent authErrorEvent = new AuthErrorEvent(errorMsg);
                    } else if (error instanceof TimeoutError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_time_out);
                    } else if (error instanceof ServerError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_servererror);
                    } else if (error instanceof NoConnectionError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_noconnectionerror);
                    } else if (error instanceof ParseError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_parseerror);
                    } else {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_unknow);
                    }
                    // The server's errorMessage copied earlier is replaced by the localized text.
                    response.result = BaseResponse.Result.ERROR;
                    response.errorMessage = errorMsg;
                    uiBus.post(response);
                }

            }
        };
    }
    /**
     * 触发
     *
     * @return
     */
    public Response.Listener<String> getStringSuccessLis() {
        // Does the same as getSuccessLis for the form-post path, except that the raw reply is
        // parsed into JSON first, so a reply that is not JSON ends in the ParseError branch.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    code = jsonObject.optInt("errorCode");
                    errorMessage = jsonObject.optString("errorMessage");
                    response.errorCode = code;
                    response.errorMessage = errorMessage;

                    parseData(jsonObject);
                    if (response != null) {
                        response.result = BaseResponse.Result.SUCCESS;
                        uiBus.post(response);
                        /** 调试输出 **/
                        Log.d(TAG, "TEST:[D]:postSuccess jsonObject:" + uiBus + response);
                    }
                } catch (JSONException e) {
                    VolleyError error = new ParseError(e);
                    error.printStackTrace();
                    Log.e(TAG, "postError: ---> " + error.networkResponse + " ; " + error.getNetworkTimeMs());
                    Log.e(TAG, "postError: ---> " + error);
                    String errorMsg;
                    if (error instanceof AuthFailureError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_authfailureerror);
                        AuthErrorEvent authErrorEvent = new AuthErrorEvent(errorMsg);
                    } else if (error instanceof TimeoutError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_time_out);
                    } else if (error instanceof ServerError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_servererror);
                    } else if (error instanceof NoConnectionError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_noconnectionerror);
                    } else if (error instanceof ParseError) {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_parseerror);
                    } else {
                        errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_unknow);
                    }
                    response.result = BaseResponse.Result.ERROR;
                    response.errorMessage = errorMsg;
                    uiBus.post(response);
                }
            }
        };
    }

    /**
     * 异常
     *
     * @return
     */
    public Response.ErrorListener getErrorLis() {
        // Transport and HTTP failures are mapped to a localized message by VolleyError subtype;
        // the first matching instanceof decides the text.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "postError: ---> " + error.networkResponse + " ; " + error.getNetworkTimeMs());
                Log.e(TAG, "postError: ---> " + error);
                String errorMsg;
                if (error instanceof AuthFailureError) {
                    errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_authfailureerror);
                    // Auth failures also post a separate AuthErrorEvent, before the failed
                    // response is posted.
                    uiBus.post(new AuthErrorEvent(errorMsg));
                } else if (error instanceof TimeoutError) {
                    errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_time_out);
                } else if (error instanceof ServerError) {
                    errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_servererror);
                } else if (error instanceof NoConnectionError) {
                    errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_noconnectionerror);
                } else if (error instanceof ParseError) {
                    errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_parseerror);
                } else {
                    errorMsg = TalvizoContext.getInstance().getStringById(R.string.network_unknow);
                }

                // ERROR and the localized text overwrite whatever the response held from an
                // earlier reply on this object.
                response.result = BaseResponse.Result.ERROR;
                response.errorMessage = errorMsg;
                uiBus.post(response);
            }
        };
    }

    /**
     * 初始化response
     *
     * @return
     */
    private T createResponse() {
        T response = null;
        // T is read from the direct superclass's type argument, so the class must extend
        // BaseRequest<SomeResponse> itself; one level further down getGenericSuperclass returns a
        // plain Class and this cast throws ClassCastException.
        Class c = (Class) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // Needs an accessible no-arg constructor on the response type; if instantiation fails,
            // the trace is printed and null is returned, leaving response null.
            response = (T) c.newInstance();

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return response;

    }

    /**
     * 同步请求
     *
     * @param future
     * @param listener
     * @return
     */
    public Request<JSONObject> getSyncRequest(RequestFuture<JSONObject> future, Response.ErrorListener listener) {

        // Here the future receives the parsed JSON directly, so neither parseData nor the UiBus
        // post runs; the caller reads the result from the future.
        return new AuthJsonObjectRequest(getMethod(), getUrl(), getPostBody(), future, listener);
    }

    /**
     * 获取请求TAG
     *
     * @return
     */
    public String getTag() {
        return TAG;
    }

    /**
     * 获取重试规则
     *
     * @return
     */
    public RetryPolicy getRetryPolicy() {
        // Uses a 5000 ms timeout and zero retries, so each request is sent once and gives a
        // TimeoutError after about five seconds with no reply.
        return new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }


    /**
     * 返回request
     *
     * @return
     */
    protected Request getVolleyRequest() {
        return new AuthJsonObjectRequest(getMethod(), getUrl(), getPostBody(), getSuccessLis(), getErrorLis());
    }

    /**
     * 返回request
     *
     * @return
     */
    protected Request getPlatformRequest(final Map<String, String> map) {
        // getParams sends the map as a form body, and a null map sends none. getHeaders returns an
        // empty map, so unlike AuthJsonObjectRequest no session cookie is attached.
        return new StringRequest(getMethod(), getUrl(), getStringSuccessLis(), getErrorLis()) {

            @Override
            protected Map<String, String> getParams() {
                return map;
            }

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * 解析返回报文
     *
     * @param jsonObject
     * @throws JSONException
     */
    protected abstract void parseData(JSONObject jsonObject) throws JSONException;

    /**
     * Removes every queued request with this tag from the shared queue; if nothing has been queued
     * yet, RequestManager does nothing.
     */
    public void cancel(String tag) {
        RequestManager.getInstance(TalvizoContext.getInstance().getContext());
        RequestManager.cancel(tag);
    }

    /**
     * 请求
     *
     * @param tag
     * @return
     */
    public void request(String tag) {
        Request request = getVolleyRequest();
        // Logging is skipped when there is no body to print.
        if (getPostBody() != null) {
            try {
                Log.e(getTag(), " body:" + new String(request.getBody()));
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }
        // getRetryPolicy builds a new policy on each call, so a subclass can override it to change
        // the timeout or retries for its own request.
        request.setRetryPolicy(getRetryPolicy());
        Log.d(getTag(), " retry policy:" + getRetryPolicy().getClass().getSimpleName());
        // getInstance records the application context, which RequestManager.add needs to build the
        // queue on first use.
        RequestManager.getInstance(TalvizoContext.getInstance().getContext());
        RequestManager.add(request, tag);
    }

    public void requestPlatform(String tag) {


        // Form fields come from getParamMap, so subclasses using this path override it.
        Request request = getPlatformRequest(getParamMap());
        request.setRetryPolicy(getRetryPolicy());
        Log.d(getTag(), " retry policy:" + getRetryPolicy().getClass().getSimpleName());
        RequestManager.getInstance(TalvizoContext.getInstance().getContext());
        RequestManager.add(request, tag);
    }

    public void requestPlatform() {
        // Tags the request with the class's simple name, so cancel(getTag()) from the same class
        // removes it.
        requestPlatform(getTag());
    }

    /**
     * 请求
     */
    public void request() {
        // Same default tag as requestPlatform(), the class's simple name.
        request(getTag());

    }

    /**
     * 获取请求链接
     *
     * @return
     */
    protected abstract String getUrl();

    /****
     * 获取请求方式
     *
     * @return
     */
    protected abstract int getMethod();

    /**
     * Null by default, meaning no JSON body; an override must return valid JSON text, or the
     * AuthJsonObjectRequest constructor throws IllegalArgumentException.
     */
    public String getPostBody() {
        return null;
    }

    /**
     * 请求参数
     */
    public Map<String,String> getParamMap() {
        return null;
    }

    public boolean isQueueRequest() {
        return false;
    }

    public boolean useOwnController() {
        return false;
    }

    /**
     * Returns defaultValue when the key is missing or its value cannot be read as a string; the
     * exception is swallowed on purpose.
     */
    protected static String getStringValue(JSONObject jsonObj, String defaultValue, String key) {
        String value = defaultValue;
        try {
            value = jsonObj.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * getInt accepts numbers and numeric strings; for example "12" gives 12, while a missing key
     * or "abc" gives defaultValue.
     */
    protected static int getIntValue(JSONObject jsonObj, int defaultValue, String key) {
        int value = defaultValue;
        try {
            value = jsonObj.getInt(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Works like getIntValue but reads a long; the default is widened from int.
     */
    protected static long getLongValue(JSONObject jsonObj, int defaultValue, String key) {
        long value = defaultValue;
        try {
            value = jsonObj.getLong(key);
        } catch (JSONException e) {
        }
        return value;
    }


    /**
     * Uses 0 as the default when the key is missing or unreadable.
     */
    protected static long getLongValue(JSONObject jsonObj, String key) {
        return getLongValue(jsonObj, 0, key);
    }

    protected static int getIntValue(JSONObject jsonObj, String key) {
        return getIntValue(jsonObj, 0, key);
    }

    /**
     * Uses an empty string as the default when the key is missing or unreadable.
     */
    protected static String getStringValue(JSONObject jsonObj, String key) {
        return getStringValue(jsonObj, "", key);
    }

}
