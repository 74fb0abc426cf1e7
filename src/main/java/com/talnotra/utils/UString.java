/*
 * Small string helpers: a blank check, a relative-time label built on parseTime, and an HTML
 * stripper with a length cap.
 */
package com.talnotra.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class UString {
	private static final String[] TIME_FORMATS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 以友好的方式显示时间（刚刚、N分钟前、N小时前、昨天……），无法解析时返回"Unknown"
	 */
	public static String getFriendlyTime(String time) {
		Date date = parseTime(time);
		if (date == null)
			return "Unknown";
		// Integer division floors the result; 150 seconds ago gives 2, shown as "2分钟前", and a time
		// in the future gives a negative count and so "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		// For example, 3000 minutes gives 2 days, "前天"; past 10 days the plain date is shown.
		long days = minutes / (24 * 60);
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days <= 10)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static Date parseTime(String time) {
		if (isEmpty(time))
			return null;
		time = time.trim();
		// 9 or 10 digits are read as Unix seconds and multiplied by 1000; 11 to 13 digits are read
		// as milliseconds.
		if (time.matches("\\d{9,13}")) {
			long value = Long.parseLong(time);
			return new Date(time.length() > 10 ? value : value * 1000);
		}
		// The longest format is tried first because parse(String) may stop before the end of the
		// text, and a date-only pattern would accept a full timestamp and drop its time.
		for (String format : TIME_FORMATS) {
			try {
				return new SimpleDateFormat(format).parse(time);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 去掉HTML标签，最多保留max个字符
	 */
	public static String getNoHTMLString(String html, int max) {
		if (html == null)
			return "";
		// Script and style elements go first, contents included, matched case-insensitively and
		// across lines; then every other tag goes, and entities are left as they are.
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("<[^>]*>", "").trim();
		return text.length() > max ? text.substring(0, max) : text;
	}
}
