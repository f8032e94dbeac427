/*
 * Relays download callbacks to an UpdateEventHandler. A start opens the progress dialog and
 * progress updates it. Every final outcome closes the dialog first, then either installs the
 * downloaded file or shows a toast.
 */
package cn.talvizo.psychology.update;

import android.net.Uri;
import android.widget.Toast;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.utils.DownloadManagerCompat;
import cn.talvizo.psychology.utils.ImageUtils;

class DownloadCallback implements DownloadManagerCompat.DownloadListener {

    DownloadCallback(UpdateEventHandler handler) {
        this.handler = handler;
    }

    final UpdateEventHandler handler;

    @Override
    public final void onStarted(long id) {
        handler.showDownloadProgress(id);
    }

    @Override
    public final void onProgress(int progress, int total) {
        // Both counts are integer-divided by 1024, so 5000 of 10240 shows as 4 of 10. A total
        // under 1024 becomes 0, which updateProgress shows as an indeterminate bar.
        handler.updateProgress(progress / 1024, total / 1024);
    }

    @Override
    public final void onSuccess(String url) {
        handler.dismissProgress();
        // A null url passes a null path, which installApk answers with its file-not-found toast.
        UpdateEventHandler.installApk(handler.activity, url == null ? null : ImageUtils.resolveImagePath(handler.activity, Uri.parse(url)));
    }

    @Override
    public final void onTimeout() {
        handler.dismissProgress();
        Toast.makeText(handler.activity, R.string.download_timeout, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailure() {
        handler.dismissProgress();
        Toast.makeText(handler.activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
    }
}
