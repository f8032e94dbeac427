/*
 * Shows update prompts on an Activity and drives the download that follows. UpdateEvent and
 * GameAppUpdate arrive through Otto @Subscribe methods, so the handler must be registered on the
 * bus UpdateChecker posts to. handleUpdateEvent stores the event and opens a dialog whose buttons
 * call back into onClick, which queues a DownloadManagerCompat download. DownloadCallback then
 * drives the progress dialog and finally calls installApk. handleGameAndObb instead shows a
 * file-selection dialog whose buttons hand off to DownloadClickListener or CancelClickListener.
 */
package cn.talvizo.psychology.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.bean.GameAppUpdate;
import cn.talvizo.psychology.utils.DownloadManagerCompat;
import cn.talvizo.psychology.utils.FileProvider7;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateEventHandler implements DialogInterface.OnClickListener {

    final Activity activity;

    public UpdateEventHandler(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // pendingEvent must already be set by handleUpdateEvent; an empty url makes the update
        // button do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(pendingEvent.url)) {
            final UpdateEvent event = pendingEvent;
            final DownloadManagerCompat.Request request = new DownloadManagerCompat.Request(Uri.parse(event.url),
                    new DownloadCallback(this)).setVisibleInDownloadsUi().setShowNotification().setAllowScanning();
            // The request's callbacks go to DownloadCallback, which reports back to this handler's
            // progress dialog.
            long id = DownloadManagerCompat.getInstance(activity).enqueue(request);
            // fall back to the browser when the download could not be enqueued
            if (id < 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(event.url));
                activity.startActivity(intent);
            }
        }
        // With force equal to 1, declining finishes the activity; any other value just lets the
        // dialog close.
        if (which == DialogInterface.BUTTON_NEGATIVE && pendingEvent.force == 1) {
            activity.finish();
        }
    }

    /**
     * Launches the system installer for the APK at pathToApk. A null or empty path, or a missing
     * file, gives the long not-found toast. Otherwise the file is exposed through FileProvider7
     * with the APK MIME type, and any exception while starting the installer gives the short
     * failure toast.
     */
    public static void installApk(final Context context, String pathToApk) {
        File file = null;
        if (!TextUtils.isEmpty(pathToApk)) {
            file = new File(pathToApk);
        }

        if (file != null && file.exists()) {
            try {
                Intent installer = new Intent();
                installer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installer.setAction(Intent.ACTION_VIEW);
                String type = "application/vnd.android.package-archive";
                FileProvider7.setDataAndTypeCompat(installer, type, FileProvider7.getUriForFile(context, file));
                context.startActivity(installer);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "对不起，安装失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "对不起，找不到安装文件，请到官网下载最新版本~", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Latest event shown by handleUpdateEvent. onClick reads it, so a newer event replaces the one
     * an older dialog that is still open refers to.
     */
    private UpdateEvent pendingEvent;

    @Subscribe
    public void handleUpdateEvent(UpdateEvent event) {
        pendingEvent = event;

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setPositiveButton(R.string.dialog_button_update_download, this);
        mBuilder.setTitle(R.string.dialog_title_update);
        mBuilder.setNegativeButton(R.string.dialog_button_cancel, this);
        // Cancelling with back or an outside touch fires neither button, so even a force 1 event
        // leaves the activity open.
        mBuilder.setCancelable(true);

        AlertDialog dialog = mBuilder.create();

        String content = event.info;
        TextView textView = (TextView) LayoutInflater.from(dialog.getContext()).inflate(R.layout.update_dialog_textview, null);
        // info is parsed as HTML; empty info leaves the text blank.
        textView.setText(TextUtils.isEmpty(content) ? null : Html.fromHtml(content));

        dialog.setView(textView);
        dialog.show();
    }

    /**
     * Created by showDownloadProgress and cleared by dismissProgress. updateProgress uses it
     * without a null check, so progress may only arrive after showDownloadProgress.
     */
    ProgressDialog progressDialog;

    public final void showDownloadProgress(final long downloadId) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // An outside touch cannot cancel, but back still can, which makes ProgressCancelListener
        // remove the download.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this, downloadId));
        progressDialog.setTitle("升级");
        progressDialog.show();
    }

    public final void updateProgress(int progress, int total) {
        // A total of 0 or less, such as one under 1024 before DownloadCallback's division,
        // switches to an indeterminate bar and leaves max and progress as they were.
        if (total <= 0) {
            progressDialog.setIndeterminate(true);
            return;
        } else {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(total);
            progressDialog.setProgress(progress);
        }
    }

    void dismissProgress() {
        // Only a dialog that is still showing is dismissed and released; one already closed keeps
        // its reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Subscribe
    public void handleGameAndObb(GameAppUpdate update) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View selectUpdateView = inflater.inflate(R.layout.dialog_select_update, null);
        LinearLayout linearLayout = (LinearLayout) selectUpdateView.findViewById(R.id.dialog_linear_layout);
        Button btnCancel = (Button) linearLayout.findViewById(R.id.btn_cancel);
        Button btnDownload = (Button) linearLayout.findViewById(R.id.btn_download);

        final List<String> downloadList = new ArrayList<>();
        // Only the file names are passed on; DownloadClickListener uses them both to delete
        // resources and to request the downloads.
        for (UpdateEvent event : update.mList) {
            downloadList.add(event.fileName);
        }

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setCancelable(true);
        // The layout's own buttons replace builder buttons, so their click listeners must close
        // the dialog themselves.
        final AlertDialog dialog = mBuilder.create();

        btnDownload.setOnClickListener(new DownloadClickListener(this, downloadList, dialog));
        btnCancel.setOnClickListener(new CancelClickListener(this, dialog));
        dialog.setView(selectUpdateView);
        dialog.show();

    }
}
