/*
 * Stores bitmaps as compressed files named after the key's hash code. Reading a file refreshes its
 * modification time, and every write is followed by trimToSize, which deletes the least recently
 * modified files until the directory fits within maxSize. Both public methods are synchronized, so
 * reads, writes and trimming on one instance do not interleave.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.zaldevo.base.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘图片缓存：每张图一个文件，放在应用缓存目录下的 uniqueName 目录；
 * 总大小超过 maxSize（字节）时先删最久未用的文件
 */
public class DiskImageCache implements ImageLoader.ImageCache {

	private static final String TAG = DiskImageCache.class.getSimpleName();

	private final File cacheDir;
	private final int maxSize;
	private final Bitmap.CompressFormat compressFormat;
	private final int quality;

	public DiskImageCache(Context context, String uniqueName, int maxSize, Bitmap.CompressFormat compressFormat,
			int quality) {
		this.cacheDir = new File(context.getCacheDir(), uniqueName);
		this.maxSize = maxSize;
		this.compressFormat = compressFormat;
		this.quality = quality;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	private File fileFor(String key) {
		// Keys with equal hash codes share one file, so a later put replaces the earlier image;
		// negative hashes give names such as "-42".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	@Override
	public synchronized Bitmap getBitmap(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// A file that does not decode returns null and keeps its old time, so it is among the
		// first removed.
		if (bitmap != null) {
			// 记下最近使用时间，清理时按它排序
			file.setLastModified(System.currentTimeMillis());
		}
		return bitmap;
	}

	@Override
	public synchronized void putBitmap(String key, Bitmap bitmap) {
		File file = fileFor(key);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A failed compress leaves no partial file behind.
			if (!bitmap.compress(compressFormat, quality, out)) {
				file.delete();
			}
		} catch (IOException e) {
			Logger.error(TAG, "写入缓存失败: " + e.getMessage());
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		trimToSize();
	}

	private void trimToSize() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Example: maxSize 100 with files of 60 (oldest), 50 and 30 bytes totals 140, so only the
		// 60-byte file is deleted, leaving 80. A new file larger than maxSize is deleted too,
		// after all older ones.
		for (File f : files) {
			if (total <= maxSize) {
				break;
			}
			total -= f.length();
			f.delete();
		}
	}

}
