package cn.talvizo.psychology.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Button handler that opens location settings; context must be set before a click.
 */
final class PermissionsChecker$1 implements DialogInterface.OnClickListener
{
    Context context;

    public final void onClick(DialogInterface dialog, int which)
    {
        PermissionsChecker.openLocationSettings(this.context);
    }
}
