/*
 * Builds an LruCache of bitmaps whose capacity and entry sizes are both measured in kilobytes.
 */
package com.talnotra.imagecach;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，大小为应用可用内存的一定比例
 */
public class ImageCache {
	private final LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		// Example: with 64 MB of maxMemory, 65536 KB × 0.1 gives a limit of 6553 KB. Math.max
		// keeps the limit at least 1.
		int size = (int) (Runtime.getRuntime().maxMemory() / 1024 * params.memCacheSizePercent);
		memoryCache = new LruCache<String, Bitmap>(Math.max(size, 1)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are weighed in KB so they match the cache's KB limit.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static class ImageCacheParams {
		float memCacheSizePercent = 0.1f;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		}

		/**
		 * 内存缓存占可用内存的比例，0.01到0.8之间
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f)
				throw new IllegalArgumentException("0.01 - 0.8");
			memCacheSizePercent = percent;
		}
	}
}
