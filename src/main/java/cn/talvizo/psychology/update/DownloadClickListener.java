/*
 * Starts fetching the selected update files. It deletes the existing local resources for the
 * listed names, closes the selection dialog, then opens DownloadActivity with the list.
 */
package cn.talvizo.psychology.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cn.talvizo.psychology.DownloadActivity;
import cn.talvizo.psychology.utils.download.ResourceUtils;

import java.io.Serializable;
import java.util.List;

class DownloadClickListener implements View.OnClickListener {
    final UpdateEventHandler handler;
    final List<String> downloadList;
    final AlertDialog dialog;


    DownloadClickListener(UpdateEventHandler handler, List<String> downloadList, AlertDialog dialog) {
        this.handler = handler;
        this.downloadList = downloadList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final Activity activity = handler.activity;

        ResourceUtils.deleteResources(activity, downloadList);

        Intent intent = new Intent(activity, DownloadActivity.class);
        // The cast needs the list to be Serializable; handleGameAndObb passes an ArrayList, which
        // is.
        intent.putExtra("download_list", (Serializable) downloadList);
        intent.putExtra("from", 8);
        // The dialog is closed before the new activity starts, and a null dialog is simply
        // skipped.
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.startActivity(intent);
    }
}
