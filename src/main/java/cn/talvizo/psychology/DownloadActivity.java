/*
 * Downloads a queue of file names, passed in the "download_list" extra, one at a time, then sends
 * the user onward based on the "from" extra. startDownload always works on the head of the queue.
 * Game .obb files and the APK first fetch a JSON descriptor through Volley to learn the real URL
 * and version, while other names are fetched directly from the resource host. startFileDownload
 * runs a DownloadTask whose listener renames the .tmp file, records versions, removes the head and
 * calls startDownload again. failedTimes and reconnectCount are shared by the error listener, the
 * stall callback and the pause button to cap retries, and cellular downloads need the user to
 * accept a dialog first.
 */
package cn.talvizo.psychology;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.network.RequestManager;
import cn.talvizo.psychology.update.UpdateChecker;
import cn.talvizo.psychology.update.UpdateEventHandler;
import cn.talvizo.psychology.utils.Constants;
import cn.talvizo.psychology.utils.FileUtils;
import cn.talvizo.psychology.utils.MathUtils;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.Util;
import cn.talvizo.psychology.utils.download.DownloadTask;
import cn.talvizo.psychology.utils.download.ResourceUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;

import java.io.File;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class DownloadActivity extends BaseActivity implements View.OnClickListener, IPositiveButtonDialogListener {
    public static final String TAG = "DownloadActivity";
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.iv_download_icon)
    ImageView ivDownloadIcon;
    @InjectView(R.id.tv_download_reconnect_hint)
    TextView tvReconnectHint;
    @InjectView(R.id.tv_download_title)
    TextView tvDownloadTitle;
    @InjectView(R.id.progress_data)
    TextView progressData;
    @InjectView(R.id.progress_percent)
    TextView progressPercent;
    @InjectView(R.id.tv_download_count)
    TextView tvDownloadCount;
    @InjectView(R.id.progress_bar)
    ProgressBar progressBar;
    @InjectView(R.id.start_or_pause)
    ImageView startOrPause;
    @InjectView(R.id.btn_download_finish)
    Button btnFinish;
    @InjectView(R.id.btn_download_open)
    Button btnOpen;
    /**
     * Count of consecutive failed descriptor requests; the third failure in a row stops retrying,
     * and a good response or a tap on the pause button resets it.
     */
    int failedTimes = 0;
    /**
     * Queue size at creation; it stays fixed while downloadList shrinks, so it is the total shown
     * in the counter text.
     */
    int fileCount;
    /**
     * 1-based position shown to the user; incremented only when a completed file leaves more
     * entries in the queue.
     */
    int currentIndex = 1;
    /**
     * Work queue of file names; element 0 is always the file in progress and is removed only when
     * its download completes.
     */
    List<String> downloadList;
    private String apkPath = null;
    private int fromType;
    /**
     * Set once the user accepts the cellular-data dialog, after which checkNetwork starts
     * downloads without checking the network type.
     */
    private boolean dataConfirmed = false;
    /**
     * Read by the finish button: when false, the task is also moved to the back after finishing.
     */
    private boolean moveToBackOnFinish = true;
    /**
     * The running download thread; replaced on every startFileDownload call and cancelled on
     * stall, pause, finish or destroy.
     */
    DownloadTask downloadTask;
    /**
     * Number of automatic restarts after stalls; capped at 5 by onStall and cleared when progress
     * resumes or the user taps the button.
     */
    int reconnectCount = 0;
    /**
     * Guards the one-time creation of the mind and game folders and their asset copies, so later
     * resource files skip that work.
     */
    boolean resourcesInitialized = false;
    /**
     * Set when the APK finishes downloading, so an empty queue with from equal to 8 runs the
     * installer instead of the completion screen.
     */
    boolean apkDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Keeps the screen on so the device doesn't sleep during a long transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The list is used as the mutable work queue; the extra must be present, since size() is
        // called on it right away.
        downloadList = (List<String>) getIntent().getSerializableExtra("download_list");
        fromType = getIntent().getIntExtra("from", -1);
        fileCount = downloadList.size();
        // Fixed APK target in internal storage; startDownload deletes any old copy before
        // fetching, and the installer reads from here.
        apkPath = getFilesDir() + "/psychology_jyb.apk";
        toolbar.setTitle(R.string.back);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        setSupportActionBar(toolbar);
        progressBar.setProgress(0);
        btnFinish.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        progressPercent.setText(0 + "%");
        // Shows the total and the current 1-based index, each padded to width 2; for 3 files it
        // starts with 3 and 1.
        tvDownloadCount.setText(String.format("共%2d个文件，当前为第%2d个。", fileCount, currentIndex));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        startOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activated means a download is running, so tapping cancels it; otherwise the tap
                // restarts through checkNetwork, so the cellular check applies again.
                if (startOrPause.isActivated()) {
                    if (downloadTask != null)
                        downloadTask.cancel();
                    startOrPause.setActivated(false);
                } else {
                    checkNetwork(DownloadActivity.this);
                }
                // A manual tap clears the stall counter and hint, so automatic restarts start
                // fresh at the next stall.
                if (reconnectCount != 0 || (tvReconnectHint != null && !tvReconnectHint.getText().equals(""))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reconnectCount = 0;
                            tvReconnectHint.setText("");
                        }
                    });
                }
                // Also resets the descriptor failure counter, giving the next run three fresh
                // attempts.
                if (tvReconnectHint != null && failedTimes > 0) {
                    failedTimes = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvReconnectHint.setText("");
                        }
                    });
                }
            }
        });
        // Starts the first download right away, subject to the network check.
        checkNetwork(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only when the activity is really finishing, so a transfer keeps running while
        // the screen is merely in the background.
        if (isFinishing() && downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers destruction that did not pass the finishing branch of onPause, so the download
        // thread does not outlive the activity.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }


    private void checkNetwork(AppCompatActivity activity) {
        // Wi-Fi or earlier consent starts at once, cellular asks first, and any other state only
        // shows a no-network toast.
        if (Util.Network.getNetworkType(activity) == Util.Network.WIFI || dataConfirmed) {
            startDownload();
        } else if (Util.Network.getNetworkType(activity) == Util.Network.MOBILE) {
            // Looks up the dialog by tag so repeated start taps don't stack a second copy while
            // one is showing.
            SimpleDialogFragment fragment = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("data_download");
            if (fragment == null) {
                // Request code 1100 is the value onPositiveButtonClicked checks to know this
                // dialog was accepted.
                SimpleDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
                        .setMessage(R.string.data_download)
                        .setPositiveButtonText(R.string.dialog_button_download)
                        .setNegativeButtonText(R.string.cancel)
                        .setRequestCode(1100)
                        .setTag("data_download")
                        .show();
            } else {
                Log.d(TAG, "show boolean : " + fragment.getShowsDialog());
            }
        } else {
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    public final void startDownload() {
        if (downloadList == null)
            return;
        // An empty queue means every file is done; the from value then decides where the user goes
        // next.
        if (downloadList.size() == 0) {
            // From 8: install the APK if it was fetched; otherwise show the completion screen with
            // its finish and open buttons and bring the task to the front.
            if (fromType == 8) {
                if (apkDownloaded) {
                    UpdateEventHandler.installApk(this, apkPath);
                    finish();
                } else {
                    Log.i(TAG, "download app: ---> no apk to install");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDownloadCount.setText(String.format("共%2d个文件，已完成。", fileCount));
                            tvDownloadTitle.setText(getString(R.string.download_title_successful));
                            ivDownloadIcon.setSelected(true);
                            btnFinish.setVisibility(View.VISIBLE);
                            btnOpen.setVisibility(View.VISIBLE);
                            startOrPause.setVisibility(View.INVISIBLE);
                        }
                    });
                    moveToBackOnFinish = isAppInForeground();
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                    }
                }
                return;
            }
            // From 4 or 5: register the category as active and reopen MusicPlayActivity with
            // reload set.
            if (fromType == 5 || fromType == 4) {
                ResourceUtils.getActiveCategories().add(fromType);
                Intent intent = new Intent(this, MusicPlayActivity.class);
                intent.putExtra("from", fromType);
                intent.putExtra("reload", true);
                startActivity(intent);
                finish();
                return;
            }
            // Every other from value launches the game activity; 1, 2 and 3 choose the game name
            // and obb file, and any other value passes empty names.
            Intent intent = new Intent(this, AppActivity.class);
            String obbFileName = "";
            String gameName = "";
            switch (fromType) {
                case 1:
                    gameName = "yoga";
                    obbFileName = "game_yoga.obb";
                    break;
                case 2:
                    gameName = "bee";
                    obbFileName = "game_bee.obb";
                    break;
                case 3:
                    gameName = "hehua";
                    obbFileName = "game_hehua.obb";
                    break;
                default:
                    break;
            }
            String obbFilePath = FileUtils.getObbDirPath(this);
            // Without an obb directory there is no path to hand to the game, so the activity stays
            // open and shows a hint.
            if (obbFilePath == null) {
                Toast.makeText(this, R.string.hint_not_obb_dir, Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("obb_path", obbFilePath + obbFileName);
            intent.putExtra("game_name", gameName);
            intent.putExtra("test_type", fromType);
            startActivity(intent);
            finish();
            return;
        }
        // Maps the queue head to a route: the three game .obb names get their version-descriptor
        // URL, the APK name gets "app_file", any other name gets "res_file", and an empty name
        // gets "" so nothing starts.
        String fileName = downloadList.get(0);
        String url = TextUtils.isEmpty(fileName) ? "" : (fileName.equals("game_yoga.obb")) ? Constants.resourceHost + "/app/version/yoga"
                : (fileName.equals("game_bee.obb")) ? Constants.resourceHost + "/app/version/bee"
                : (fileName.equals("game_hehua.obb")) ? Constants.resourceHost + "/app/version/hehua"
                : (fileName.equals("psychology_jyb.apk")) ? "app_file" : "res_file";
        // Marks the button as running before any request, so a tap during the descriptor fetch
        // cancels instead of starting a second download.
        startOrPause.setActivated(true);
        if ("res_file".equals(url)) {
            // Before the first resource file, ensures the base folder and its mind and game
            // subfolders exist, and copies mind.pk and game.pk from assets when they are absent.
            if (!resourcesInitialized) {
                resourcesInitialized = true;
                final String baseUrl = TalvizoContext.getInstance().getBaseUrl();
                File externalFilesDir = new File(baseUrl);
                if (!externalFilesDir.exists()) {
                    externalFilesDir.mkdirs();
                }
                final File mindPath = new File(externalFilesDir, "mind");
                if (!mindPath.exists()) {
                    mindPath.mkdir();
                }
                final File gamePath = new File(externalFilesDir, "game");
                if (!gamePath.exists()) {
                    gamePath.mkdir();
                }
                if (!FileUtils.fileExists(mindPath.getAbsolutePath() + "/mind.pk")) {
                    FileUtils.copyAssetToDir(this, mindPath.getAbsolutePath(), "mind.pk");
                }
                if (!FileUtils.fileExists(gamePath.getAbsolutePath() + "/game.pk")) {
                    FileUtils.copyAssetToDir(this, gamePath.getAbsolutePath(), "game.pk");
                }
            }
            // Resource files are fetched by name straight from the resource host into mind/ with a
            // .tmp suffix; because isResourceFile is true, no version is stored on completion.
            startFileDownload(Constants.resourceHost + "/api/test/appupdate/" + fileName, fileName, TalvizoContext.getInstance().getBaseUrl() + "mind/" + fileName + ".tmp", true, 1);
        } else if ("app_file".equals(url)) {
            // Removes any earlier APK so an old or partial file is never installed, and creates
            // the parent folder if needed.
            File file = new File(apkPath);
            if (file.exists()) {
                file.delete();
            }
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // The APK descriptor comes from the APK host, and its listener downloads straight to
            // apkPath with no .tmp suffix, so the rename on completion leaves the path unchanged.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Constants.apkHost + "/app/version/psychology_jyb", null,
                    createFileInfoListener(apkPath, fileName), createErrorListener());
            RequestManager.getInstance(this);
            RequestManager.add(request);
        } else if (!TextUtils.isEmpty(url)) {
            // Game files go into the obb directory with a .tmp suffix until they are complete.
            String obbDirPath = FileUtils.getObbDirPath(this);
            if (TextUtils.isEmpty(obbDirPath)) {
                Toast.makeText(this, R.string.hint_not_obb_dir, Toast.LENGTH_SHORT).show();
                return;
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    createFileInfoListener(obbDirPath + fileName + ".tmp", fileName), createErrorListener());
            RequestManager.getInstance(this);
            RequestManager.add(request);
        }
    }

    /**
     * Handles the JSON descriptor: an errorCode other than 200 goes through the error path and
     * counts as a failed attempt, otherwise data.url and data.version feed startFileDownload.
     */
    private Response.Listener<JSONObject> createFileInfoListener(final String filePath, final String fileName) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("usertrack", "update:" + response.toString());
                    int errorCode = response.getInt("errorCode");
                    if (errorCode != 200) {
                        Log.i(TAG, "code != 200 onResponse: ---> need reconnect");
                        // A new listener instance still shares the failedTimes field, so the count
                        // carries across attempts.
                        createErrorListener().onErrorResponse(new VolleyError(response.toString()));
                    } else {
                        JSONObject data = response.getJSONObject("data");
                        String url = data.getString("url");
                        Log.i(TAG, "getFileInfoSuccess : ---> + url : " + url);
                        startFileDownload(url, fileName, filePath, false, data.getInt("version"));
                        // A good descriptor clears the failure count and the timeout hint.
                        if (tvReconnectHint != null && failedTimes > 0) {
                            failedTimes = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvReconnectHint.setText("");
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Maps a game file name to its version preference key; any other name, such as the APK,
     * returns "", which onComplete uses to tell the APK apart from games.
     */
    static String getVersionKeyForFile(String fileName) {
        switch (fileName) {
            case "game_yoga.obb":
                return UpdateChecker.gameVersionKeys[0];
            case "game_bee.obb":
                return UpdateChecker.gameVersionKeys[1];
            case "game_hehua.obb":
                return UpdateChecker.gameVersionKeys[2];
            default:
                return "";
        }
    }

    /**
     * Maps a game file name to the number startDownload uses for that game; it is called only
     * after getVersionKeyForFile returned a non-empty key, so other names never reach the throw.
     */
    static int getFileType(String fileName) {
        switch (fileName) {
            case "game_yoga.obb":
                return 1;
            case "game_bee.obb":
                return 2;
            case "game_hehua.obb":
                return 3;
        }
        throw new IllegalArgumentException("illegal fileName");
    }

    /**
     * Creates a new DownloadTask that writes to tmpPath and wires up its callbacks; callbacks that
     * touch views post that work with runOnUiThread.
     */
    final void startFileDownload(final String url, final String fileName,
                                 final String tmpPath, final boolean isResourceFile, final int version) {
        downloadTask = new DownloadTask(url, tmpPath);
        downloadTask.setListener(new DownloadTask.DownloadListener() {
            @Override
            public final void onComplete() {
                // Strips ".tmp" to get the final name, e.g. ".../mind/a.png.tmp" becomes
                // ".../mind/a.png"; replace acts on every occurrence.
                final String filePath = tmpPath.replace(".tmp", "");
                FileUtils.renameFile(tmpPath, filePath);
                // Only descriptor-based downloads record state: games save their version and mark
                // their category active, and the APK sets apkDownloaded.
                if (!isResourceFile) {
                    if (!TextUtils.isEmpty(getVersionKeyForFile(fileName))) {
                        SPUtil.setIntPreference(DownloadActivity.this,
                                getVersionKeyForFile(fileName), version);
                        ResourceUtils.getActiveCategories().add(getFileType(fileName));
                    } else {
                        apkDownloaded = true;
                    }
                }
                // The finished head leaves the queue here, so the next startDownload call picks up
                // the next file.
                downloadTask.cancel();
                downloadList.remove(0);
                if (downloadList.size() > 0) {
                    currentIndex++;
                    DownloadActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tvDownloadCount != null) {
                                tvDownloadCount.setText(String.format("共%2d个文件，当前为第%2d个。",
                                        fileCount, currentIndex));
                            }
                        }
                    });
                }
                // The next step is posted to the UI thread because startDownload touches views; if
                // the queue is now empty, it does the final routing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDownload();
                    }
                });
            }

            @Override
            public final void onProgress(final int downloadSize, final int fileSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A negative size means the total is unknown, so the display is left as it
                        // is.
                        if (fileSize < 0) {
                            return;
                        }
                        // Sizes are shown in megabytes to one decimal: 5,242,880 of 10,485,760
                        // bytes shows "5.0M/10.0M" and 50%.
                        float downloadSizeMB = downloadSize / 1024f / 1024f;
                        float fileSizeMB = fileSize / 1024f / 1024f;
                        downloadSizeMB = MathUtils.round(downloadSizeMB, 1);
                        fileSizeMB = MathUtils.round(fileSizeMB, 1);
                        progressData.setText(downloadSizeMB + "M/" + fileSizeMB + "M");
                        // Dividing in double keeps the fraction, which int division would drop to
                        // 0; the cast then truncates, so 99.9 shows as 99.
                        int progress = (int) ((double) downloadSize / (double) fileSize * 100);
                        progressBar.setProgress(progress);
                        progressPercent.setText(progress + "%");
                    }
                });
            }

            @Override
            public final void onFileSize(int fileSize) {
                Log.d("usertrack", "onDownloadFileSize -> " + fileSize);
            }

            @Override
            public final void onError() {
                // Errors only show a toast and interrupt the task; unlike onStall, no restart is
                // scheduled here.
                DownloadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadActivity.this, "网络异常，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                        if (downloadList != null) {
                            downloadTask.interrupt();
                        }
                    }
                });
            }

            @Override
            public final void onStall() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After five automatic restarts, the next stall gives up: it shows the
                        // failure hint and marks the button stopped, so the user must tap to
                        // retry.
                        if (reconnectCount == 5) {
                            tvReconnectHint.setText(getResources().getString(R.string.connect_fail));
                            if (downloadTask != null) {
                                startOrPause.setActivated(false);
                                downloadTask.cancel();
                            }
                        } else {
                            // Otherwise counts the restart, cancels the stuck task and re-enters
                            // startDownload, which begins again with the same queue head.
                            reconnectCount++;
                            if (downloadTask != null) {
                                downloadTask.cancel();
                            }
                            tvReconnectHint.setText(getResources().getString(R.string.reconnect_hint_1)
                                    + reconnectCount + getResources().getString(R.string.reconnect_hint_2));
                            startDownload();
                        }
                    }
                });
            }

            @Override
            public final void onProgressResumed() {
                // The first real progress after a restart clears the stall counter and the hint.
                if (reconnectCount != 0 || (tvReconnectHint != null && !tvReconnectHint.getText().equals(""))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reconnectCount = 0;
                            tvReconnectHint.setText("");
                        }
                    });
                }
            }
        });
        // The task is new on every call, so this starts it unless it is already running.
        if (!downloadTask.isAlive()) {
            downloadTask.start();
        }
    }


    /**
     * The first two consecutive descriptor failures each retry startDownload; the third shows the
     * timeout hint, stops the button and resets the counter to 0, so a manual retry again gets
     * three attempts.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w(TAG, "getGameFileInfoFail onErrorResponse: failedTimes : ---> " + failedTimes);
                failedTimes++;
                if (failedTimes < 3) {
                    startDownload();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvReconnectHint.setText(getResources().getString(R.string.download_timeout));
                        startOrPause.setActivated(false);
                    }
                });
                failedTimes = 0;
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Both buttons close the activity; the finish button also sends the task to the back when
        // moveToBackOnFinish is false.
        switch (view.getId()) {
            case R.id.btn_download_open:
                finish();
                break;
            case R.id.btn_download_finish:
                finish();
                if (!moveToBackOnFinish) {
                    moveTaskToBack(true);
                }
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the data-download dialog's request code is handled; accepting it records consent
        // and starts the download at once.
        if (requestCode == 1100) {
            dataConfirmed = true;
            startDownload();
        }
    }

}
