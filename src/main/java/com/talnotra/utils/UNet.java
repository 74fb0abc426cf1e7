/*
 * Sends HTTP GET and POST requests and keeps one server session across them. Every public call
 * ends in request, which adds the stored PHPSESSID cookie and writes a form-encoded or multipart
 * body for POSTs. It then copies any Set-Cookie for that name back into the shared static sessid,
 * so the response that logs in sets the session that later requests carry. Non-200 statuses and
 * I/O errors both surface as AppException, and the body comes back as trimmed UTF-8 text.
 */
package com.talnotra.utils;

import com.talnotra.app.AppContext;
import com.talnotra.app.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：登录后保存会话(PHPSESSID)，之后每次请求都带上
 */
public class UNet {
	private static final String SESSION = "PHPSESSID";
	/**
	 * Fixed once per class load, so every multipart body in the process uses this separator; it
	 * has to match the one named in the Content-Type header.
	 */
	private static final String BOUNDARY = "----sais" + System.currentTimeMillis();
	private static final int TIMEOUT = 15000;
	/**
	 * Shared by all threads and requests; null means no cookie is sent. It is set by setSessid or
	 * by any response that carries the session cookie.
	 */
	private static String sessid;

	public static void setSessid(String id) {
		sessid = id;
	}

	public static String httpGet(AppContext appContext, String url)
			throws AppException {
		// The AppContext argument plays no part in these overloads.
		return request(url, null, null);
	}

	public static String httpGet(AppContext appContext, String url,
			Map<String, Object> params) throws AppException {
		// The parameters are joined to url with '&', which presumes url already holds a '?' query;
		// an empty or null map leaves url unchanged.
		String query = encode(params);
		return request(query.length() == 0 ? url : url + "&" + query, null,
				null);
	}

	public static String httpPost(AppContext appContext, String url,
			Map<String, Object> params) throws AppException {
		return request(url, "application/x-www-form-urlencoded",
				encode(params).getBytes());
	}

	public static String httpPost(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files)
			throws AppException {
		// Without files the request goes out as an ordinary form POST.
		if (files == null || files.isEmpty())
			return httpPost(appContext, url, params);
		try {
			return request(url, "multipart/form-data; boundary=" + BOUNDARY,
					multipart(params, files));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(url, e);
		}
	}

	/**
	 * Builds "k=v&k2=v2" with keys and String.valueOf of each value URL-encoded as UTF-8, so a
	 * null value is sent as "null"; null or empty params give "".
	 */
	private static String encode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				try {
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				} catch (Exception ex) {
				}
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(Map<String, Object> params,
			Map<String, File> files) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Each field becomes one part: a boundary line, a disposition header, a blank
				// line, the value, then CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The file bytes follow an octet-stream header unchanged; the whole body is built in
			// memory before anything is sent.
			InputStream in = new FileInputStream(e.getValue());
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes());
		}
		// The boundary with a trailing "--" marks the end of the last part.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes());
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

	private static String request(String url, String contentType, byte[] body)
			throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (sessid != null)
				conn.setRequestProperty("Cookie", SESSION + "=" + sessid);
			// A non-null content type is what makes the request a POST; the GET overloads pass
			// null for both type and body.
			if (contentType != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Header index 0 is the status line and has a null key, so the scan starts at 1 and
			// stops at the first null key. For example, "PHPSESSID=abc123; path=/" stores
			// "abc123".
			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				String cookie = conn.getHeaderField(i);
				if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")
						&& cookie.startsWith(SESSION + "="))
					sessid = cookie.substring(SESSION.length() + 1).split(";")[0];
			}
			// The cookie is read before the status check, so a failing response still updates the
			// session.
			if (status != HttpURLConnection.HTTP_OK)
				throw new AppException("HTTP " + status + " " + url, null);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, data);
			in.close();
			String text = data.toString("UTF-8").trim();
			// Drops a leading byte-order mark so callers see the text from its first real
			// character.
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException(url, e);
		} finally {
			// Runs on every path, including thrown errors, so no connection stays open.
			if (conn != null)
				conn.disconnect();
		}
	}
}
