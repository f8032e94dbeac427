/*
 * Records a failed version request as an empty UpdateEvent, so checkCompleted sees this file as
 * answered. The event's null fileName then makes checkCompleted end the round with the
 * query-failed toast.
 */
package cn.talvizo.psychology.update;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FileErrorListener implements Response.ErrorListener {
    final UpdateChecker checker;
    final String fileName; final boolean showToast;


    FileErrorListener(UpdateChecker checker, String fileName, boolean showToast){
        this.checker = checker; this.fileName = fileName; this.showToast = showToast;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if(checker.pendingEvents != null)
            checker.pendingEvents.put(fileName, new UpdateEvent());

        checker.checkCompleted(checker.pendingEvents, showToast);

    }


}
