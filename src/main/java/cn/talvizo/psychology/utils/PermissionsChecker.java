/*
 * Static helpers for Android permission and location checks, plus small dialog listeners.
 * lacksPermissions and isLocationEnabled answer questions without side effects.
 * openLocationSettings starts the system location settings screen. The listener classes connect
 * dialog buttons and dismissal either to that action or to a log line.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * 权限检查
 */

public class PermissionsChecker {

    /**
     * 判断权限集合
     *
     * @param permissions 申请的权限  (需要过滤的权限)
     * @return 缺少任一权限时返回true
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Stops at the first denied permission; with no permissions passed the loop does not run
        // and the result is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocationEnabled(Context context) {
        // Below API 23 the providers are not checked and the answer is true; from API 23 on, true
        // needs the GPS or network provider to be enabled, and a null LocationManager gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isGpsProvider || isNetWorkProvider) {
                    return true;
                }
            }
            return false;

        }
        return true;
    }


    /**
     * 启动位置设置
     */
    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is needed when context is not an Activity, since starting an activity from such
        // a context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static final class OpenLocationSettingsListener implements DialogInterface.OnClickListener
    {
        /**
         * No constructor sets this field, so the creator must assign it before a click, as onClick
         * passes it straight on.
         */
        Context context;

        public final void onClick(DialogInterface dialog, int which)
        {
            PermissionsChecker.openLocationSettings(this.context);
        }
    }

    static final class NoActionListener implements DialogInterface.OnClickListener
    {
        public final void onClick(DialogInterface dialog, int which)
        {
        }
    }

    static final class LoggingDismissListener implements DialogInterface.OnDismissListener
    {
        final PermissionsChecker.OnDialogMissListener listener;

        LoggingDismissListener(PermissionsChecker.OnDialogMissListener listener)
        {
            this.listener = listener;
        }

        public final void onDismiss(DialogInterface dialog)
        {
            Log.d("XAdaX.Permissions", "onDismiss: ---> ");
        }
    }

    public interface OnDialogMissListener {

    }
}
