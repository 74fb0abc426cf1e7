/*
 * Colours the area behind a translucent status bar. The constructor adds a hidden, full-width view
 * as tall as the status bar to the top of the window's decor view, and the setters show that view
 * and set its background. It needs an activity that already has its window, because the decor view
 * is fetched in the constructor.
 */
package com.talnotra.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：在透明的状态栏下面放一块指定颜色的视图
 */
public class SystemBarTintManager {

	private final SystemBarConfig mConfig;
	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		mConfig = new SystemBarConfig(activity);
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		// Hidden until setStatusBarTintEnabled(true) is called, so creating the manager alone
		// changes nothing on screen.
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param res 颜色或图片资源
	 */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	public SystemBarConfig getConfig() {
		return mConfig;
	}

	public static class SystemBarConfig {

		private final int mStatusBarHeight;

		private SystemBarConfig(Activity activity) {
			Resources res = activity.getResources();
			int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
			// The platform dimension is looked up by name; if it is missing, the height is 0 and
			// the tint view takes no space.
			mStatusBarHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
		}

		/**
		 * 状态栏高度（像素）
		 */
		public int getStatusBarHeight() {
			return mStatusBarHeight;
		}
	}
}
