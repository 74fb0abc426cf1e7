/*
 * Thin wrappers over UNet's GET and POST that pass no context and turn an AppException into an
 * empty string.
 */
package com.talnotra.utils;

import com.talnotra.app.AppException;

import java.util.Map;

/**
 * Blocking HTTP for the phone-sales service, through UNet. Call it off the UI thread. Any failure
 * gives "", never null, and no exception leaves these methods.
 */
public class HttpUtil {

	/** GET; params, when given, are added to the query string after the "?" the URL holds. */
	public static String getRequest(String url, Map<String, Object> params) {
		try {
			// Callers check for an empty body to detect failure, and a successful reply with an
			// empty body looks the same.
			return UNet.httpGet(null, url, params);
		} catch (AppException e) {
			return "";
		}
	}

	/** POST; params, when given, are sent as a form body. A query string in the URL stays there. */
	public static String postRequest(String url, Map<String, Object> params) {
		try {
			return UNet.httpPost(null, url, params);
		} catch (AppException e) {
			return "";
		}
	}
}
