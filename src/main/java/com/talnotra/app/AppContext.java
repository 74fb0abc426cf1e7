/*
 * Application subclass that holds the logged-in User and the ImageFetcher for the whole process.
 * It also initialises the Universal Image Loader singleton before any activity uses it. Static
 * helpers read and write single string preferences. Objects are cached as serialized files in the
 * app's private files directory, keyed by file name: saveObject writes them, readObject reads them
 * back or gives null, and isCacheDataFailure treats a file as stale once it is more than an hour
 * old.
 */
package com.talnotra.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talnotra.imagecach.ImageFetcher;
import com.talnotra.sais.bean.User;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 全局应用程序：当前用户、偏好设置、对象缓存
 */
public class AppContext extends Application {
	// 缓存失效时间：1小时
	private static final long CACHE_TIME = 60 * 60 * 1000;

	private User user;
	private ImageFetcher imageFetcher;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public User getLoginUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public static String getStringPreferencese(Context context, String file,
			String key) {
		// A missing key yields an empty string rather than null.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static void saveStringPreferencese(Context context, String file,
			String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, blocking until the preference file is saved.
		editor.commit();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connecting network counts as connected; no active network yields false.
		return info != null && info.isConnectedOrConnecting();
	}

	public boolean CheckNetworkState() {
		return isNetworkConnected();
	}

	/**
	 * 缓存是否存在（读出的对象为null时调用方改走网络）
	 */
	public boolean isReadDataCache(String key) {
		return getFileStreamPath(key).exists();
	}

	/**
	 * 缓存是否不存在或已过期
	 */
	public boolean isCacheDataFailure(String key) {
		File file = getFileStreamPath(key);
		// Example: a file written 61 minutes ago is past the 3,600,000 ms limit and counts as
		// failed, as does a file that does not exist.
		return !file.exists()
				|| System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
	}

	/**
	 * Any exception is printed and reported as false rather than thrown to the caller.
	 */
	public boolean saveObject(Serializable object, String key) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(key,
					MODE_PRIVATE));
			out.writeObject(object);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Serializable readObject(String key) {
		// Existence is checked first, so a missing cache returns null without raising an
		// exception.
		if (!getFileStreamPath(key).exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput(key));
			Serializable object = (Serializable) in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开已安装的应用，未安装时返回false
	 */
	public boolean openApp(String packageName) {
		// A null package name, or a package with no launchable activity, gives a null intent and a
		// false result.
		Intent intent = packageName == null ? null : getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent == null)
			return false;
		// NEW_TASK is required because this is started from the Application context, not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return true;
	}
}
