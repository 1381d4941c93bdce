/*
 * Holds the two process-wide caches in static fields; init must run first, or the getters return
 * null.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.cache.AppCache;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.sdk.image.ImageCallbackHolder;

public final class CacheManager {
	
	private static ImageCallbackHolder sSdkCache;
	private static AppCache sAppCache;
	
	public static void init() {
		try {
			sSdkCache = ImageCallbackHolder.create(ApiConfig.getSdkCachePath());
			sAppCache = AppCache.create(ApiConfig.getAppCachePath());
		} catch (Exception e) {
			e.printStackTrace();
			// A failure opening either cache becomes an unchecked error, so startup cannot go on
			// without the caches.
			throw new IllegalStateException("CacheUtils init error !");
		}
	}

	public static ImageCallbackHolder getSdkCache() {
		return sSdkCache;
	}

	public static AppCache getAppCache() {
		return sAppCache;
	}
	
	/**
	 * The fields are not cleared, so the getters still return the released objects.
	 */
	public static void releaseAll() {
		if (sSdkCache != null) {
			sSdkCache.clear();
		}
		if (sAppCache != null) {
			sAppCache.release();
		}
	}
	
}
