/*
 * Holds one private constant: a file path built under the device's external storage directory.
 */
package cn.talvizo.psychology.breath.util;

import android.os.Environment;

public class Util {

	private static final String logFilePath = Environment.getExternalStorageDirectory()+"/xyLog/"+"cn.talvizo.jxb_new"
					+ ".debug";

}
