/*
 * Holds a fade-in flag and an ImageCache, which is built from the given parameters only when
 * addImageCache is called.
 */
package com.talnotra.imagecach;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * 按给定尺寸加载图片，并使用ImageCache缓存
 */
public class ImageFetcher {
	private ImageCache imageCache;
	private boolean fadeIn = true;

	public ImageFetcher(Context context, int imageSize) {
	}

	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}
}
