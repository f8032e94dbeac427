/*
 * Maps integer feature codes to screens and starts them from the given activity. Most codes open a
 * fixed activity, some with extras, and code 28 logs the user out. Codes 1, 2, 3, 6 and 7 go
 * through launchGame, which sends the user to a download screen when that code's resource list is
 * non-empty and otherwise starts the game activity with the path of the game's obb file. Unknown
 * codes do nothing.
 */
package cn.talvizo.psychology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.utils.FileUtils;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.download.ResourceUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class RunModule {

    /**
     * Every case returns right after starting its screen, so no case falls through. The activity
     * is both the launch context and, on logout, the screen that gets finished.
     */
    public static void openFeature(Activity activity, int requestCode) {
        if (activity == null) {
            throw new IllegalArgumentException("Please use non empty value.");
        }
        switch (requestCode) {
            case 20:
                activity.startActivity(new Intent(activity, BreathTrainActivity.class));
                return;

            case 21:
                activity.startActivity(new Intent(activity, VideoListActivity.class));
                return;

            case 22:
                activity.startActivity(new Intent(activity, NewHistoryDataActivity.class));
                return;

            case 23:
                activity.startActivity(new Intent(activity, MyFollowersActivity.class));
                return;
            case 24:
                activity.startActivity(new Intent(activity, AboutUsActivity.class));
                return;
            case 25:
                activity.startActivity(new Intent(activity, SystemInfoActivity.class));
                return;

            case 26:
                // The help page is a bundled asset, passed to WebViewActivity as the linkUrl
                // extra.
                Intent webViewIntent = new Intent(activity, WebViewActivity.class);
                webViewIntent.putExtra("linkUrl", "file:///android_asset/help/help.html");
                activity.startActivity(webViewIntent);
                return;

            // Logout. Shared state is reset and the current activity finished only when the
            // user is logged in. The login screen opens either way, so a logged-out caller stays in
            // the back stack below it.
            case 28:
                ToastUtils.showShortToast(activity, "退出");
                if (TalvizoContext.getInstance().isLoggedIn()) {
                    TalvizoContext.getInstance().setLoggedIn(false);
                    TalvizoContext.getInstance().reset();
                    DatabaseManager.getInstance(activity);
                    DatabaseManager.release();
                    activity.finish(); //关闭当前activity
                }
                activity.startActivity(new Intent(activity, LoginActivity.class)); //跳转到登录页面
                return;

            case 0:
                activity.startActivity(new Intent(activity, TestingActivity.class));
                return;

            case 4:
                // Codes 4 and 5 open the same music player and differ only in the from extra;
                // reload is false in both.
                Intent attentionIntent = new Intent(activity, MusicPlayActivity.class);
                attentionIntent.putExtra("from", 4);
                attentionIntent.putExtra("reload", false);
                activity.startActivity(attentionIntent);
                return;

            case 5:
                Intent relaxIntent = new Intent(activity, MusicPlayActivity.class);
                relaxIntent.putExtra("from", 5);
                relaxIntent.putExtra("reload", false);
                activity.startActivity(relaxIntent);
                return;

            case 7:
                // Each game case passes a fixed game name plus its own request code as the game
                // code. For example, code 2 gives the name bee and, with nothing left to download,
                // an obb file named game_bee.obb.
                launchGame(activity,
                        "wuziqi",
                        7);
                return;

            case 1:
                launchGame(activity,
                        "yoga",
                        1);
                return;

            case 2:
                launchGame(activity,
                        "bee",
                        2);
                return;

            case 3:
                launchGame(activity,
                        "hehua",
                        3);
                return;

            case 6:
                launchGame(activity,
                        "colorball",
                        6);
                return;

            default:
                return;
        }
    }

    /**
     * Throws on a null context or an empty name. When FileUtils returns no obb directory it shows
     * a toast and returns, so nothing is started.
     */
    private static void launchGame(Context context, String gameName, int gameCode) {
        if (context == null || TextUtils.isEmpty(gameName)) {
            throw new IllegalArgumentException("Please use non empty value.");
        }

        String obbDir = FileUtils.getObbDirPath(context);
        if (obbDir == null) {
            Toast.makeText(context.getApplicationContext(), R.string.hint_not_obb_dir, Toast.LENGTH_SHORT).show();
            return;
        }

        // This list alone decides the path: any entries send the user to DownloadActivity, and an
        // empty list launches the game.
        List<String> downloadList = ResourceUtils.getResourceList(context, gameCode);

        if (downloadList.size() > 0) {
            Intent intent = new Intent(context, DownloadActivity.class);
            // The cast to Serializable throws ClassCastException if the list type returned by
            // ResourceUtils does not implement it.
            intent.putExtra("download_list", (Serializable) downloadList);
            intent.putExtra("from", gameCode);
            context.startActivity(intent);
        } else {
            File dir = new File(obbDir);
            // The path is built as obbDir/game_<name>.obb, for example game_yoga.obb for code 1.
            File obb = new File(dir, "game_" + gameName + ".obb");
            Intent intent = new Intent(context, AppActivity.class);
            intent.putExtra("obb_path", obb.getAbsolutePath());
            intent.putExtra("game_name", gameName);
            // The game activity receives the absolute obb path, the game name and the code under
            // test_type.
            intent.putExtra("test_type", gameCode);
            context.startActivity(intent);
        }
    }
}
