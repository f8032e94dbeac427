package cn.talvizo.psychology.utils;

import android.content.DialogInterface;

/**
 * Button handler with no action of its own.
 */
final class PermissionsChecker$2 implements DialogInterface.OnClickListener
{
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
