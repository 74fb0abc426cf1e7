// Stand-in for the visit-statistics SDK, which no registry serves: it records nothing and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	/**
	 * Records nothing, unlike the real SDK.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
