/*
 * Handles a single-app version reply. It logs the response and ignores any errorCode other than
 * 200. It posts an UpdateEvent on the checker's UI bus when the server version is newer than the
 * installed one.
 */
package cn.talvizo.psychology.update;

import android.util.Log;
import android.widget.Toast;

import cn.talvizo.psychology.R;

import com.android.volley.Response;

import java.net.HttpURLConnection;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckListener implements Response.Listener<JSONObject> {

    UpdateChecker checker; boolean showToast;

    @Override
    public void onResponse(JSONObject res) {
        try {

            Log.d("usertrack", "update:" + res.toString());
            if (res.getInt("errorCode") != HttpURLConnection.HTTP_OK) {
                return;
            }

            JSONObject data = res.getJSONObject("data");
            int version = data.getInt("version");

            // Only a strictly greater version counts: server 12 against installed 12 goes to the
            // else branch, which shows the new_version toast when showToast is set.
            if (version > checker.versionCode) {
                UpdateEvent event = new UpdateEvent();
                event.url = data.getString("url");
                event.force = data.getInt("force");
                event.info = data.getString("info");
                // version and fileName stay unset on this event, so only url, force and info reach
                // handleUpdateEvent.
                checker.uiBus.post(event);
            } else {
                if (showToast)
                    Toast.makeText(checker.context, checker.context.getString(R.string.new_version), Toast.LENGTH_SHORT)
                            .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
