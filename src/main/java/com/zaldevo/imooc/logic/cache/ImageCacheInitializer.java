package com.zaldevo.imooc.logic.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * Sets up the shared image cache and holds two app-wide tables: items waiting to be cached on
 * exit, and new-message counts per category.
 */
public class ImageCacheInitializer {

	private static final String CACHE_NAME = "images";
	private static final int CACHE_SIZE = 10 * 1024 * 1024;
	private static final int QUALITY = 90;

	/** Entries saved into the data cache when the app exits (key: item id). */
	public static SparseArray<String> pendingItems = new SparseArray<String>();
	/** New-message counts by category. */
	public static SparseArray<Integer> newMessageCounts = new SparseArray<Integer>();

	public static void init(Context context) {
		try {
			ImageManager.getInstance().init(context, CACHE_NAME, CACHE_SIZE, Bitmap.CompressFormat.PNG, QUALITY,
					ImageManager.CacheType.DISK);
		} catch (Exception e) {
			// A disk cache that cannot be opened falls back to memory.
			Logger.error("ImageCacheInitializer", "disk cache failed: " + e);
			ImageManager.getInstance().init(context, CACHE_NAME, CACHE_SIZE, Bitmap.CompressFormat.PNG, QUALITY,
					ImageManager.CacheType.MEMORY);
		}
	}

	/** Same as init, with the application context. */
	public static void initialize() {
		init(MoocApplication.getAppContext());
	}

	public static void release() {
		pendingItems.clear();
		newMessageCounts.clear();
	}
}
