package cn.talvizo.psychology.utils;

import android.content.DialogInterface;
import android.util.Log;

/**
 * On dismiss this only writes a debug log; the stored listener is never called.
 */
final class PermissionsChecker$3 implements DialogInterface.OnDismissListener
{
    final PermissionsChecker.OnDialogMissListener listener;

    PermissionsChecker$3(PermissionsChecker.OnDialogMissListener listener)
    {
        this.listener = listener;
    }

    public final void onDismiss(DialogInterface dialog)
    {
        Log.d("XAdaX.Permissions", "onDismiss: ---> ");
    }
}
