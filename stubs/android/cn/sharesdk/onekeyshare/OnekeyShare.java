// Stand-in for the sharing SDK's one-key share, which no registry serves: show() hands the share to the
// customize callback and then reports it complete to the callback the code set; nothing leaves the device.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setAddress(String address) {
		params.put("address", address);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/**
	 * Shows no share panel and sends nothing: it calls the customize callback, then onComplete,
	 * synchronously; the real show opens a panel and reports only after the platform answers.
	 */
	public void show(Context context) {
		Platform platform = new Platform("stand-in");
		if (customizeCallback != null)
			customizeCallback.onShare(platform, params);
		if (callback != null)
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>(params));
	}
}
