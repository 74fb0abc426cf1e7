/*
 * Loads images from URLs into ImageViews. loadBitmap first shows the default bitmap, then uses a
 * cached bitmap or queues a download on a three-thread pool, and the result is posted to the main
 * thread. The cache and the view-to-URL map are static, so every BitmapManager shares them; the
 * default bitmap belongs to each instance.
 */
package com.talnotra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先显示默认图，下载完成后换上，已下载的图片缓存在内存中
 */
public class BitmapManager {

	/**
	 * Soft references let the system reclaim bitmaps when memory runs low; a cleared entry just
	 * leads to a new download.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/* 每个ImageView最后要显示的地址，复用的行只接收自己的图片 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Bitmap defaultBmp;

	public BitmapManager() {
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		// Set first so that a recycled view never shows the previous row's image while its own
		// loads; this method must be called on the main thread.
		imageView.setImageBitmap(defaultBmp);
		if (UString.isEmpty(url)) {
			// Removing the view means that any download still running for its old URL will skip
			// it.
			imageViews.remove(imageView);
			return;
		}
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		if (ref != null && ref.get() != null) {
			imageView.setImageBitmap(ref.get());
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				if (bitmap == null)
					return;
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is applied only if the view still wants this URL; if the view
						// was given another URL in the meantime, the bitmap stays only in the
						// cache.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
