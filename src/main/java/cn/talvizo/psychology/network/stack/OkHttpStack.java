/*
 * Runs Volley requests through OkHttp. executeRequest copies the shared client with the request's
 * timeout and rebuilds the request with its headers, method and body. It then runs the call
 * synchronously and hands Volley the status, every header line and the fully read body.
 */
package cn.talvizo.psychology.network.stack;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley's HTTP stack over OkHttp: each Volley request is sent with the client given, under the
 * request's own timeout.
 */
public class OkHttpStack extends BaseHttpStack {

    /** Volley's Request.Method codes, in order. */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /**
     * Shared base client; it is never changed, since each request works on a copy.
     */
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The copy keeps these per-request timeouts out of the shared client and out of other
        // requests running at the same time; getTimeoutMs 5000 gives connect, read and write their
        // own 5000 ms limit each.
        OkHttpClient requestClient = client.clone();
        int timeout = request.getTimeoutMs();
        requestClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        requestClient.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        requestClient.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        // The request's own headers go first and additionalHeaders after; addHeader keeps both
        // values when a name appears twice.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Volley's method code indexes METHODS, so code 1 selects "POST".
        String method = METHODS[request.getMethod()];
        byte[] body = request.getBody();
        RequestBody requestBody = null;
        // Only these methods carry a body. A null body is sent as zero bytes because OkHttp
        // refuses these methods without one. Other methods get no body even when getBody returns
        // one.
        if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")) {
            requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
        }
        builder.method(method, requestBody);

        Response response = requestClient.newCall(builder.build()).execute();
        // Each response header line becomes its own Header, so repeated names stay separate.
        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }
        // The whole body is read into memory before returning.
        byte[] content = response.body().bytes();
        return new HttpResponse(response.code(), headers, content);
    }
}
