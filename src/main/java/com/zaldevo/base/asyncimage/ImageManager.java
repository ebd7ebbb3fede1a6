/*
 * Keeps one ImageManager, created on first getInstance. init chooses a disk or memory bitmap cache
 * and wraps it, together with the shared request queue, in a Volley ImageLoader. init has to run
 * before getBitmap, putBitmap or fetchImage, because the cache and loader stay null until then.
 * getBitmap and putBitmap store entries under a key made from the URL's hash.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zaldevo.imooc.logic.cache.ImageCacheInitializer;

public class ImageManager {

    public enum CacheType {
        DISK,
        MEMORY
    }

    private static ImageManager instance;
    private ImageLoader.ImageCache cache;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public ImageManager() {
    }
    
    /**
     * The key is the decimal form of String.hashCode, which can be negative, and two URLs with
     * equal hashes share one entry.
     */
    private String hashKey(String url) {
        return String.valueOf(url.hashCode());
    }

    public Bitmap getBitmap(String url) {

        try {
            // Before init the cache is null, and the resulting NullPointerException is turned into
            // an IllegalStateException.
            return cache.getBitmap(this.hashKey(url));
        } catch (NullPointerException e) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    public void fetchImage(String url, ImageLoader.ImageListener listener) {

        imageLoader.get(url, listener);
    }

    public ImageLoader getImageLoader() {

    	if(imageLoader==null) {
    		// Returns whatever imageLoader holds after the initializer call.
    		ImageCacheInitializer.initialize();
    	}
        return imageLoader;
    }
    
    
    public static ImageManager getInstance() {

        if (instance == null) {
            instance = new ImageManager();
        }

        return instance;
    }

    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat, int quality, CacheType type) {

        switch (type) {
            case DISK:
                cache = new DiskImageCache(context, uniqueName, cacheSize, compressFormat, quality);
                break;
            case MEMORY:
                cache = new MemoryImageCache(cacheSize);
                break;
        }
            
        if(cache==null){
        	 cache = new MemoryImageCache(cacheSize);
        }

        // Creates the queue with empty arguments only when none exists yet, so a queue set up
        // earlier is kept.
        if (RequestQueueHolder.getRequestQueue() == null) {
            RequestQueueHolder.init(context, "", "");
        }

        // Each call to init replaces the previous loader and cache.
        imageLoader = new ImageLoader(RequestQueueHolder.getRequestQueue(), cache);
    }

    public void putBitmap(String url, Bitmap bitmap) {

        try {
            cache.putBitmap(this.hashKey(url), bitmap);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }

    }

}
