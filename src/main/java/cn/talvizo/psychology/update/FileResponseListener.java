/*
 * Turns a version-check JSON reply into an UpdateEvent for one file. It stores that event in the
 * checker's pendingEvents and asks the checker whether every file has now answered.
 */
package cn.talvizo.psychology.update;

import com.android.volley.Response;

import java.net.HttpURLConnection;
import org.json.JSONException;
import org.json.JSONObject;

class FileResponseListener implements Response.Listener<JSONObject> {
    final UpdateChecker checker;
    final String fileName; final boolean showToast;


    FileResponseListener(UpdateChecker checker, String fileName, boolean showToast){
        this.checker = checker; this.fileName = fileName; this.showToast = showToast;
    }

    @Override
    public void onResponse(JSONObject responseObj) {

        UpdateEvent event = new UpdateEvent();
        try {
            // Returning here still runs the finally block. A non-200 errorCode, like a
            // JSONException, stores an event whose fileName is null, which checkCompleted reports
            // as a failed query.
            if (responseObj.getInt("errorCode") != HttpURLConnection.HTTP_OK) {
                return;
            }
            JSONObject data = responseObj.getJSONObject("data");
            int version = data.getInt("version");
            event.url = data.getString("url");
            event.force = data.getInt("force");
            event.info = data.getString("info");
            event.version = version;
            event.fileName = fileName;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on a rejected reply and on a parse failure alike, so every response
            // fills its slot and can complete the round.
            checker.pendingEvents.put(fileName, event);
            checker.checkCompleted(checker.pendingEvents, showToast);
        }

    }

}
