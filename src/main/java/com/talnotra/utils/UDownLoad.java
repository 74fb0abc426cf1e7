/*
 * Downloads a URL into a folder named after the app on external storage. downloadFile prepares the
 * file and an optional progress dialog on the caller's thread, and a new thread streams the bytes.
 * Every dialog update and listener callback is posted to the main thread. A failed download
 * deletes the partial file and shows a toast instead of calling onDownComplete.
 */
package com.talnotra.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talnotra.sais.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 SD卡/应用名/文件名，进度和完成在界面线程回调
 */
public class UDownLoad {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public UDownLoad() {
	}

	/**
	 * @param showDialog 下载时显示进度对话框
	 * @param openFile 下载完成后打开文件
	 */
	public void downloadFile(final Context context, final String url, String fileName,
			boolean showDialog, final boolean openFile, final OnDownClickListener listener) {
		File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
		// If the folder cannot be created, opening the output stream fails and the download
		// reports failure.
		dir.mkdirs();
		final File file = new File(dir, fileName);
		final ProgressDialog dialog;
		// The dialog is built and shown directly here, so downloadFile must be called from the UI
		// thread when showDialog is true.
		if (showDialog) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage("正在下载...");
			dialog.setCancelable(false);
			dialog.show();
		} else {
			dialog = null;
		}
		new Thread() {
			public void run() {
				boolean ok = download(url, file, listener, dialog);
				if (!ok)
					file.delete();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null)
							dialog.dismiss();
						if (!ok) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// listener must not be null: it receives the saved path here and every
						// progress update.
						listener.onDownComplete(file.getPath());
						if (openFile)
							context.startActivity(UFile.openFile(file.getPath()));
					}
				});
			}
		}.start();
	}

	private boolean download(String url, File file, final OnDownClickListener listener,
			final ProgressDialog dialog) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, before the output file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long count = 0;
				int last = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					// count is a long, so count*100 cannot overflow. For a 200000-byte file, after
					// three 8192-byte reads count is 24576 and progress is 12. An unknown length
					// (-1) keeps progress at 0.
					final int progress = length > 0 ? (int) (count * 100 / length) : 0;
					// Posting only when the percentage changes limits main-thread messages to
					// about one per percent.
					if (progress != last) {
						last = progress;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (dialog != null)
									dialog.setProgress(progress);
								listener.ondownLoadProgress(progress);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 下载进度和完成的回调
	 */
	public interface OnDownClickListener {
		public void ondownLoadProgress(int progress);

		public void onDownComplete(String path);
	}
}
