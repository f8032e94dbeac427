/*
 * Removes the running download from DownloadManagerCompat when the user cancels the progress
 * dialog. The id is the one given to showDownloadProgress when that download started.
 */
package cn.talvizo.psychology.update;

import android.content.DialogInterface;

import cn.talvizo.psychology.utils.DownloadManagerCompat;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final UpdateEventHandler handler;

    ProgressCancelListener(UpdateEventHandler handler, long downloadId) {
        this.handler = handler; this.downloadId = downloadId;
    }

    final long downloadId;

    @Override
    public void onCancel(DialogInterface dialog) {
        DownloadManagerCompat.getInstance(handler.activity).remove(downloadId);
    }
}
