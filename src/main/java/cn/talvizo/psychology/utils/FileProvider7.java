/*
 * Builds file URIs that other apps can open and grants them access, choosing by SDK level: on API
 * 24 and above it uses a FileProvider content URI with read/write grants, below that a plain file
 * URI with no grants. getUriForFile supplies the URI, setDataAndTypeCompat puts it on an Intent,
 * and grantUriPermissionsForIntent grants it to every activity that resolves that Intent.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.List;

public class FileProvider7 {

    /**
     * 获取文件Uri，7.0+ 通过 FileProvider 获取
     * @param file
     * @return
     */
    public static Uri getUriForFile(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its configured paths, or FileProvider throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "cn.talvizo.psychology_jyb", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Log.d("XADAX.FileProvider7", "getUriForFile: ---> " + uri);
        return uri;
    }

    /**
     * 调用 setDataAndType() 设置 Data 和 Type，7.0+ 同时添加 Uri 读/写授权标记
     * @param intent
     * @param type
     * @param uri
     */
    public static void setDataAndTypeCompat(Intent intent, String type, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0+
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
            // Write access is granted along with read, so the receiving app may also modify the
            // file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, type);
        } else {
            intent.setDataAndType(uri, type);
        }
    }

    /**
     * 7.0+ 对所有能处理该 Intent 的应用授予 Uri 的读/写权限
     * @param context
     * @param intent
     * @param uri
     */
    public static void grantUriPermissionsForIntent(Context context, Intent intent, Uri uri) {
        // The query matches against the intent's action, data and type, so set them, for example
        // with setDataAndTypeCompat, before calling this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0+
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }
}
