/*
 * Holds app-wide settings helpers; Config stores the phone-sales wizards' progress in a private
 * preferences file. The finished flags are keyed by the wizard class names, but saveInfo and
 * restoreInfo key on the class of whatever Context is passed. Both must therefore be called with
 * the same activity to find the same entries.
 */
package com.talnotra.server;

import android.content.Context;
import android.content.SharedPreferences;

public class Constants {

	/**
	 * A finished order, kept in SharedPreferences so it survives a restart. Each wizard keeps its
	 * own entries, named after the Activity passed in, so one order never overwrites the other.
	 */
	public static class Config {

		private static final String PREFS = "jdt_config";
		private static final String KEY_FLAG = "_flag";
		private static final String KEY_USER_ID = "_userId";
		private static final String KEY_TC = "_tc";
		private static final String KEY_SUIT_ID = "_suitId";
		private static final String KEY_NUM = "_num";

		private static SharedPreferences prefs(Context context) {
			return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		}

		/**
		 * For example, an Activity class named GoujiActivity writes keys such as
		 * GoujiActivity_userId, while an application context would give its own class name
		 * instead.
		 */
		private static String owner(Context context) {
			return context.getClass().getSimpleName();
		}

		public static boolean getGoujiFlag(Context context) {
			return prefs(context).getBoolean(GoujiActivity.class.getSimpleName() + KEY_FLAG, false);
		}

		public static void setGoujiFlag(Context context) {
			// commit writes synchronously, so the flag is stored before this method returns.
			prefs(context).edit().putBoolean(GoujiActivity.class.getSimpleName() + KEY_FLAG, true).commit();
		}

		public static boolean getXuanhaoFlag(Context context) {
			return prefs(context).getBoolean(XuanhaoActivity.class.getSimpleName() + KEY_FLAG, false);
		}

		public static void setXuanhaoFlag(Context context) {
			prefs(context).edit().putBoolean(XuanhaoActivity.class.getSimpleName() + KEY_FLAG, true).commit();
		}

		public static void saveInfo(Context context, String userId, String tc, String suitId, String num) {
			String owner = owner(context);
			prefs(context).edit()
					.putString(owner + KEY_USER_ID, userId)
					.putString(owner + KEY_TC, tc)
					.putString(owner + KEY_SUIT_ID, suitId)
					.putString(owner + KEY_NUM, num)
					.commit();
		}

		/** Puts the saved order's user id, plan, phone and number back into the DataHelper. */
		public static void restoreInfo(Context context, DataHelper helper) {
			SharedPreferences sp = prefs(context);
			String owner = owner(context);
			helper.setUserID(sp.getString(owner + KEY_USER_ID, ""));
			helper.setSelectTC(sp.getString(owner + KEY_TC, ""));
			// The suit id that saveInfo stored is restored into selectPhone; entries that were
			// never saved come back as empty strings, not null.
			helper.setSelectPhone(sp.getString(owner + KEY_SUIT_ID, ""));
			helper.setSelectNum(sp.getString(owner + KEY_NUM, ""));
		}
	}
}
