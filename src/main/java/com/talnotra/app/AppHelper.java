/*
 * Static helpers that start the Login activity, either from any Context or from a current
 * Activity.
 */
package com.talnotra.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnotra.sais.Login;

/**
 * 界面跳转帮助类
 */
public class AppHelper {

	/**
	 * 打开登录界面
	 * 
	 * @param isLogout
	 *            偏好 samonloginstate/islogout 的值；Login自己读取它，决定登录后是否重启主界面
	 */
	public static void showLogin(Context context, String isLogout) {
		Intent intent = new Intent(context, Login.class);
		// Application 等非Activity的Context需要新任务
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 需要登录时从当前界面打开登录界面
	 */
	public static void showMyInfoLogin(Activity activity) {
		// Starts Login within the calling activity's task, with no extra flags.
		activity.startActivity(new Intent(activity, Login.class));
	}
}
