// Stand-in for the sharing SDK's entry point, which no registry serves: there is nothing to start.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Does nothing, unlike the real initSDK.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
