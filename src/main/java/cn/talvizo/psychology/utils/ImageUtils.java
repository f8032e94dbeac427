/*
 * Turns an image Uri into a filesystem path. A file Uri gives its scheme-specific part directly. A
 * content Uri is first looked up in the MediaStore DATA column. If that yields nothing and
 * external storage is mounted, the stream is copied to a file under the external data directory
 * and that file's path is returned. Any other scheme, or a failed copy, gives null.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import org.apache.commons.io.IOUtils;

public class ImageUtils {
	public final static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	
	public static String resolveImagePath(Context context, Uri uri) {
		String path = null;
		String scheme = uri.getScheme();
		if (scheme.equals("file")) {
			path = uri.getSchemeSpecificPart();
		} else if (scheme.equals("content")) {
			String[] mediaColumns = { MediaStore.MediaColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, mediaColumns, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		
			if (TextUtils.isEmpty(path) && FileUtils.isExternalStorageMounted()) {
				InputStream input = null;
				FileOutputStream output = null;
				File dest = null;
				try {
					path = FileUtils.getExternalDataDirPath(context) + "/images/";
					input = context.getContentResolver().openInputStream(uri);
					// The file is named by hashing the Uri's string, and an existing file of that
					// name is returned without copying again.
					dest = new File(path, HashUtils.hash(uri.toString()));
					path = path + dest.getName();
					
					if (!dest.exists()) {
						if (!dest.getParentFile().exists()) {
							FileUtils.createParentDirs(dest.getPath());
						}
						dest.createNewFile();
						output = new FileOutputStream(dest);
						IOUtils.copy(input, output);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// no path on failure, and a copy begun is not kept to be reused
					path = null;
					if (dest != null) {
						dest.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
					path = null;
					dest.delete();
				} finally {
					if (input != null) {
						IOUtils.closeQuietly(input);
					}
					if (output != null) {
						IOUtils.closeQuietly(output);
					}
				}
			}
		}
		return path;
	}
}
