/*
 * Volley error listener that discards every failure, for requests whose errors need no handling.
 */
package cn.talvizo.psychology.update;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class EmptyErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {

    }


}
