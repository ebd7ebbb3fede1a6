package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;

/**
 * 图片加载完成后的处理：先 resize，再按图片类型 process
 */
public interface BitmapProcessor {

	/**
	 * 按图片类型处理（如裁成圆形），返回要显示的图
	 */
	Bitmap process(Bitmap bitmap, ImageTypes.ImageType imageType);

	/**
	 * 缩放到期望大小；返回 null 表示不缩放
	 */
	Bitmap resize(Bitmap bitmap, int desiredWidth, int desiredHeight);
}
