/*
 * Turns file names and Uris into things other apps and code can use: openFile picks a MIME type
 * from the name's extension and wraps the file in a view Intent, and getPath maps a file or
 * content Uri to a filesystem path.
 */
package com.talnotra.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件工具
 */
public class UFile {

	/**
	 * 用能打开该类型文件的程序打开文件，类型按扩展名判断
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		String name = file.getName();
		// With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole name
		// becomes the extension; for example "README" looks up "readme".
		String end = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		// An unknown extension falls back to a wildcard type so any app may still offer to open
		// the file.
		if (type == null)
			type = "*/*";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	/**
	 * 相册返回的Uri转成文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Gives null when the resolver returns no cursor or the cursor has no rows.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
