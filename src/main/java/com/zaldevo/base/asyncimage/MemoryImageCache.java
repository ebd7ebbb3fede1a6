/*
 * In-memory LRU bitmap cache for Volley's ImageLoader. Entries are sized in bytes through sizeOf,
 * so maxSize is a byte budget rather than a bitmap count, and the least recently used bitmaps are
 * dropped once the total goes over it.
 */
package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片缓存
 */
public class MemoryImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private final String cacheName = this.getClass().getSimpleName();

    public MemoryImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
   
	@Override
	public Bitmap getBitmap(String hashKey) {
		return get(hashKey);
	}

	@Override
	public void putBitmap(String hashKey, Bitmap bitmap) {
		 put(hashKey, bitmap);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return getBitmapSize(key, value);
	}

    /**
     * 指定每个缓存对象的大小。比如bitmap是100个byte，那么返回的就是100.
     *
     * @param key
     * @param value
     * @return
     */
    protected  int getBitmapSize(String key, Bitmap value) {

        // Bytes per row times the row count: for example, a 100×100 ARGB_8888 bitmap uses 400 ×
        // 100 = 40000.
        return value.getRowBytes() * value.getHeight();

    }

}
