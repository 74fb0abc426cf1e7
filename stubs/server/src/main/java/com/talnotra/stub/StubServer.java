// Replacement server (a stand-in) for the campus API, phone-sales and QR services used by the app's tests.
package com.talnotra.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A proxy on 127.0.0.1: plain requests arrive in absolute form and are relayed to an inner HttpServer;
 * "CONNECT host:443" is answered 200 and the socket is relayed to an inner HttpsServer that uses stub.p12.
 * Both inner servers answer by host and path from the data in seed.json.
 */
public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final InetAddress LOOP = InetAddress.getLoopbackAddress();
	static Campus campus;
	static Edu edu;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8585);
		File dir = new File(System.getProperty("stub.dir", new File("seed.json").exists() ? "." : "stubs/server"));
		JsonObject seed = JsonParser.parseString(Files.readString(new File(dir, "seed.json").toPath())).getAsJsonObject();
		campus = new Campus(seed);
		edu = new Edu(seed);

		HttpServer http = HttpServer.create(new InetSocketAddress(LOOP, 0), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOP, 0), 50);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "stub.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		ServerSocket front = new ServerSocket(port, 50, LOOP);
		System.out.println("stub server ready on " + port);
		int httpPort = http.getAddress().getPort(), httpsPort = https.getAddress().getPort();
		while (true) {
			Socket c = front.accept();
			new Thread(() -> relay(c, httpPort, httpsPort)).start();
		}
	}

	/** Answers CONNECT itself, then relays the socket's bytes both ways to the inner server. */
	static void relay(Socket c, int httpPort, int httpsPort) {
		try (c) {
			InputStream in = c.getInputStream();
			String line = readLine(in);
			if (line == null)
				return;
			boolean connect = line.startsWith("CONNECT ");
			if (connect)
				for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in))
					;
			try (Socket b = new Socket(LOOP, connect ? httpsPort : httpPort)) {
				if (connect)
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				else
					b.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				Thread back = new Thread(() -> pump(b, c));
				back.start();
				pump(c, b);
				back.join();
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	static void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (Exception e) {
			try {
				to.close();
			} catch (Exception ignored) {
			}
		}
	}

	static String readLine(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int ch = in.read(); ch != '\n'; ch = in.read()) {
			if (ch < 0)
				return null;
			if (ch != '\r')
				sb.append((char) ch);
		}
		return sb.toString();
	}

	static void handle(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			System.out.println(r.method + " " + r.host + " " + r.path + (r.act == null ? "" : " " + r.act));
			synchronized (StubServer.class) {
				route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Req.send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void route(Req r) throws Exception {
		String path = r.path.replaceAll("/+", "/");
		if (campus.uploads.containsKey(path))
			r.bytes(campus.uploads.get(path));
		else if (r.host.equals("qr.liantu.com"))
			r.bytes(qr(r.s("text"), r.i("w", 300), r.s("fg"), r.s("bg")));
		else if (r.host.equals("203.0.113.10") && path.startsWith("/edu/") && !isImage(path))
			edu.handle(r, path);
		else if (r.host.equals("reg.campus.example") && path.endsWith("/api.php"))
			campus.reg(r, path);
		else if (r.host.endsWith("campus.example") && path.equals("/index_api.php"))
			campus.api(r);
		else if (r.host.equals("news.example") && path.matches("/news/\\d+\\.html.*"))
			campus.page(r, Integer.parseInt(path.replaceAll("\\D*(\\d+).*", "$1")));
		else if (isImage(path) || path.equals("/timthumb.php"))
			r.bytes(placeholder(path.equals("/timthumb.php") ? r.s("src") : path));
		else
			r.text(404, "no such page on " + r.host + ": " + r.path);
	}

	static boolean isImage(String path) {
		return path.matches("(?i).*\\.(jpe?g|png|gif)");
	}

	/** A small solid square whose colour follows the path, so images differ. */
	static byte[] placeholder(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((Math.abs(String.valueOf(path).hashCode()) % 360) / 360f, 0.45f, 0.85f);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		return png(img);
	}

	static byte[] qr(String text, int w, String fg, String bg) throws Exception {
		w = Math.max(50, Math.min(w, 1000));
		BitMatrix m = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, w, w,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1));
		int on = hex(fg, 0x000000), off = hex(bg, 0xffffff);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? on : off);
		return png(img);
	}

	static int hex(String s, int def) {
		try {
			return Integer.parseInt(s, 16);
		} catch (Exception e) {
			return def;
		}
	}

	static byte[] png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
