// Replacement server (a stand-in) for the campus API, phone-sales and QR services used by the app's tests.
package com.talnotra.stub;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request: host, path, act, the query, form or multipart fields, uploaded files and the session id. */
class Req {
	final HttpExchange ex;
	final String method, host, path, act;
	final Map<String, String> p = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> names = new HashMap<>();
	String sessid;

	Req(HttpExchange ex) throws Exception {
		this.ex = ex;
		method = ex.getRequestMethod();
		URI u = ex.getRequestURI();
		String h = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		host = h.replaceAll(":\\d+$", "").toLowerCase();
		path = u.getRawPath() == null ? "/" : URLDecoder.decode(u.getRawPath(), StandardCharsets.UTF_8);
		form(u.getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.startsWith("multipart/") && b.find())
			multipart(body, b.group(1));
		else
			form(new String(body, StandardCharsets.UTF_8));
		act = p.get("act");
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
		sessid = m.find() ? m.group(1) : null;
	}

	private void form(String q) {
		if (q == null)
			return;
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (kv.isEmpty())
				continue;
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || hEnd < 0 || hEnd > next)
				break;
			String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
			Matcher name = Pattern.compile("[;\\s]name=\"?([^\";\r\n]*)").matcher(headers);
			if (name.find()) {
				Matcher fn = Pattern.compile("filename=\"?([^\";\r\n]*)").matcher(headers);
				if (fn.find()) {
					files.put(name.group(1), content);
					names.put(name.group(1), fn.group(1));
				} else
					p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	String s(String k) {
		return p.get(k);
	}

	/** The parameter as a number, or def when it is missing or not a number. */
	int i(String k, int def) {
		try {
			return Integer.parseInt(p.get(k).trim());
		} catch (Exception e) {
			return def;
		}
	}

	void json(JsonElement e) throws Exception {
		send(ex, 200, "application/json; charset=utf-8", StubServer.GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	void text(String s) throws Exception {
		text(200, s);
	}

	void text(int code, String s) throws Exception {
		send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	void html(String s) throws Exception {
		send(ex, 200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** Bytes with a type guessed from their first bytes (PNG, JPEG, else any). */
	void bytes(byte[] b) throws Exception {
		boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		boolean jpg = b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
		send(ex, 200, png ? "image/png" : jpg ? "image/jpeg" : "application/octet-stream", b);
	}

	void header(String k, String v) {
		ex.getResponseHeaders().add(k, v);
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
	}
}
