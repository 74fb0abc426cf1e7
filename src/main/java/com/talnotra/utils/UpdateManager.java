/*
 * Checks for a newer build off the main thread and reports the result back on it. checkAppUpdate
 * sends the installed versionCode to API.CheckUpDate from a worker thread, then posts the answer
 * to a Handler. On an update the Handler shows a dialog that opens Urls.BASE_USRL; otherwise, when
 * asked, it shows a toast saying the app is current.
 */
package com.talnotra.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Urls;

/**
 * 检查新版本，有新版本时提示到网站下载
 */
public class UpdateManager {

	private static final int HAS_UPDATE = 1;
	private static final int NO_UPDATE = 0;
	/* 客户端类型：安卓 */
	private static final int TYPE_ANDROID = 1;
	/* 安装包编号 */
	private static final int APK_ID = 1;

	/**
	 * Created lazily on first use; getUpdateManager is not synchronized.
	 */
	private static UpdateManager updateManager;

	private UpdateManager() {
	}

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * @param isShowMsg 没有新版本时是否提示已是最新版本
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// Built on the calling thread and bound to its Looper, so the caller must be on a Looper
		// thread such as the UI thread for the dialog and toast to appear there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == HAS_UPDATE) {
					showNoticeDialog(context);
				} else if (isShowMsg) {
					Toast.makeText(context, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// The application object must be an AppContext, or this cast throws on the worker
				// thread.
				boolean hasUpdate = API.CheckUpDate((AppContext) context.getApplicationContext(),
						getVersionCode(context), TYPE_ANDROID, APK_ID);
				handler.sendEmptyMessage(hasUpdate ? HAS_UPDATE : NO_UPDATE);
			}
		}.start();
	}

	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package is reported as version 0.
			return 0;
		}
	}

	private void showNoticeDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("软件版本更新")
				.setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button only opens the address in a viewer; nothing is downloaded or
						// installed here.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.BASE_USRL)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
