/*
 * Checks the server for a newer app package and reports the result through the UI bus. checkUpdate
 * registers each expected file in pendingEvents with a null placeholder and sends one request per
 * file. Each response or error listener replaces its placeholder and calls checkCompleted. Only
 * when no placeholder remains does checkCompleted compare the server versions with localVersions,
 * position by position. It then posts a GameAppUpdate or shows a toast.
 */
package cn.talvizo.psychology.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.bean.GameAppUpdate;
import cn.talvizo.psychology.bus.UiBus;
import cn.talvizo.psychology.network.RequestManager;
import cn.talvizo.psychology.utils.Constants;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

public class UpdateChecker {

    Context context;
    final int versionCode;
    private final String versionName;
    /**
     * Keyed by file name in insertion order; a null value means that file's reply is still
     * outstanding.
     */
    LinkedHashMap<String, UpdateEvent> pendingEvents;
    /**
     * Set once all replies are in, so later checkCompleted calls in the same round do nothing;
     * checkUpdate clears it for a new round.
     */
    boolean finished = false;
    final UiBus uiBus = RoboGuice.getInjector(TalvizoContext.getInstance().getContext())
            .getInstance(UiBus.class);
    /**
     * Installed versions in the same order as the keys of pendingEvents; checkCompleted pairs them
     * by position.
     */
    int localVersions[];




    static public String gameVersionKeys[] = {"game_yoga_version", "game_bee_version", "game_hehua_version"};

    public UpdateChecker(Context context){
        this.context = context.getApplicationContext();
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the installed version counts as 1, so any server version
        // above 1 is offered as an update.
        this.versionCode = pi == null ? 1 : pi.versionCode;
        this.versionName = pi == null ? "" : pi.versionName;

    }

    public final void checkUpdate(final boolean showToast){

        localVersions = new int[]{ versionCode};

        Log.w("UpdateChecker", "Number : " + Arrays.toString(localVersions));


        pendingEvents = new LinkedHashMap<>();
        // The null placeholder keeps the round open until this file's listener stores a result.
        pendingEvents.put("psychology_jyb.apk",  null);
        finished = false;

        // 网络检查 app 版本
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Constants.updateHost + "/app/version/psychology_jyb", null,
                new FileResponseListener(this, "psychology_jyb.apk", showToast),
                new FileErrorListener(this, "psychology_jyb.apk", showToast));
        RequestManager.getInstance(context);
        RequestManager.add(request);

    }

    void checkCompleted(Map<String, UpdateEvent> map, boolean showToast) {

        if (!finished) {

            if (map == null) {
                return;
            }

            // wait until every requested file has a result
            for (String key : map.keySet()) {
                if (map.get(key) == null) {
                    return;
                }
            }
            finished = true;

            List<UpdateEvent> list = null;
            int i = 0;


            for (String fileName : map.keySet()) {

                // An event without a fileName came from a failed or rejected request. One such
                // file ends the whole round with the query-fail toast, and finished stays true.
                if (map.get(fileName).fileName == null) {
                    if (showToast) {
                        Toast.makeText(context, context.getResources().getString(R.string.download_man_query_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                    return;
                }

                // Example: a server version of 12 against localVersions[0] of 11 adds the event to
                // the list; 11 or lower leaves it out.
                if (map.get(fileName).version > localVersions[i]) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(map.get(fileName));
                }

                if (++i >= map.size()) {
                    break;
                }


            }

            // A non-empty list is posted as one GameAppUpdate for handleGameAndObb. With nothing
            // newer, only the new_version toast appears, and only when showToast is set.
            if (list != null && list.size() > 0) {
                GameAppUpdate gameAppUpdate = new GameAppUpdate();
                gameAppUpdate.mList = list;
                uiBus.post(gameAppUpdate);
            } else {
                if (showToast) {
                    Toast.makeText(context, context.getString(R.string.new_version), Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

}
