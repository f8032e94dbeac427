/*
 * Static shortcuts that build a Toast and show it at once, with a short or long duration; the
 * auth-failure variant shows the string resource network_authfailureerror.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.widget.Toast;

import cn.talvizo.psychology.R;

public class ToastUtils {
	public static void showShortToast(Context context, CharSequence info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * An int here is read as a string resource id, not as text to display.
	 */
	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLongToast(Context context, CharSequence info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
	
	public static void showAuthFailureToast(Context context) {
		Toast.makeText(context, R.string.network_authfailureerror, Toast.LENGTH_LONG).show();
	}
	
}
