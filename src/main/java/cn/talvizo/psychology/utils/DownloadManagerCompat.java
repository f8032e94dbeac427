/*
 * Hands a download to the system DownloadManager, saved under the app's external Downloads folder
 * by the URI's last path segment. It then polls the download's row every 500 ms on the main thread
 * and turns status and byte counts into listener calls. The running set links enqueue, poll and
 * remove: a poll that finds its id gone stops without calling anything. A download that gains no
 * bytes for 30 s is removed and reported as timed out.
 */
package cn.talvizo.psychology.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a file through the system's DownloadManager and reports its course to a listener on
 * the main thread. enqueue answers -1 when the system will not take the download.
 */
public class DownloadManagerCompat {

    public interface DownloadListener {
        void onStarted(long id);

        void onProgress(int progress, int total);

        /** url: where the file now is (a file or content URI). */
        void onSuccess(String url);

        /** No byte came for TIMEOUT_MS; the download is removed. */
        void onTimeout();

        void onFailure();
    }

    public static class Request {
        final Uri uri;
        final DownloadListener listener;
        boolean visibleInDownloadsUi;
        boolean showNotification;
        boolean allowScanning;

        public Request(Uri uri, DownloadListener listener) {
            this.uri = uri;
            this.listener = listener;
        }

        public Request setVisibleInDownloadsUi() {
            visibleInDownloadsUi = true;
            return this;
        }

        public Request setShowNotification() {
            showNotification = true;
            return this;
        }

        public Request setAllowScanning() {
            allowScanning = true;
            return this;
        }
    }

    private static final long POLL_MS = 500;
    private static final long TIMEOUT_MS = 30 * 1000;
    /**
     * Built once with the application context, so holding it does not keep an activity alive.
     */
    private static DownloadManagerCompat instance;

    private final Context context;
    private final DownloadManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ids still being polled; an id leaves on success, failure, timeout, a vanished row or remove.
     */
    private final Set<Long> running = new HashSet<>();

    private DownloadManagerCompat(Context context) {
        this.context = context;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized DownloadManagerCompat getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerCompat(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the system id, or -1 when the system throws while taking the request, in which case
     * no listener method is called. onStarted runs on the caller's thread and all later calls run
     * on the main thread.
     */
    public long enqueue(Request request) {
        long id;
        try {
            DownloadManager.Request download = new DownloadManager.Request(request.uri);
            download.setVisibleInDownloadsUi(request.visibleInDownloadsUi);
            if (request.showNotification) {
                download.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            if (request.allowScanning) {
                download.allowScanningByMediaScanner();
            }
            download.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, request.uri.getLastPathSegment());
            id = manager.enqueue(download);
        } catch (RuntimeException e) {
            // no download service, or it is switched off
            e.printStackTrace();
            return -1;
        }
        running.add(id);
        request.listener.onStarted(id);
        // lastBytes of -1 makes the first reading count as progress, and the idle clock starts at
        // enqueue time.
        poll(id, request.listener, -1, SystemClock.uptimeMillis());
        return id;
    }

    /**
     * Stops polling and cancels the system download; the pending poll then finds the id missing
     * and exits, so no listener call follows.
     */
    public void remove(long id) {
        running.remove(id);
        manager.remove(id);
    }

    private void poll(final long id, final DownloadListener listener, final long lastBytes, final long lastChange) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!running.contains(id)) {
                    return;
                }
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                // A missing row means the system no longer has this download, which is reported as
                // a failure.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    running.remove(id);
                    listener.onFailure();
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                cursor.close();
                long now = SystemClock.uptimeMillis();
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    running.remove(id);
                    listener.onSuccess(localUri);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    running.remove(id);
                    listener.onFailure();
                } else if (bytes == lastBytes && now - lastChange >= TIMEOUT_MS) {
                    remove(id);
                    listener.onTimeout();
                } else {
                    // total is -1 while the system does not know the size; lastChange moves to now
                    // only when the byte count changed.
                    listener.onProgress((int) bytes, (int) total);
                    poll(id, listener, bytes, bytes == lastBytes ? lastChange : now);
                }
            }
        }, POLL_MS);
    }
}
