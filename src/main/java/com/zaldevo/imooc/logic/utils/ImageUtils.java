package com.zaldevo.imooc.logic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Bitmaps from local files.
 */
public class ImageUtils {

	/** The picture at path, or null when there is none or it cannot be decoded. */
	public static Bitmap loadBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
