/*
 * Loads a URL through a Volley ImageLoader into this view. Each load first cancels the request
 * held in imageContainer and shows the default image while the bitmap is pending. When the bitmap
 * arrives it can be resized, then processed, by the BitmapProcessor before display, and an error
 * shows the error image. The finish listener fires after a bitmap is shown or an error is handled,
 * never for the pending placeholder.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 从网络加载图片的 ImageView（Volley ImageLoader）：加载中显示默认图，失败显示错误图，
 * 可在显示前用 BitmapProcessor 缩放/处理
 */
public class MCImageView extends ImageView {

	public interface OnLoadFinishListener {
		void onLoadFinish();
	}

	private int defaultImageResId;
	private int errorImageResId;
	/**
	 * The request in flight, kept so that a new URL, for example in a reused list row, cancels it
	 * and its late answer cannot replace the new image.
	 */
	private ImageLoader.ImageContainer imageContainer;
	private OnLoadFinishListener onLoadFinishListener;

	public MCImageView(Context context) {
		super(context);
	}

	public MCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MCImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultImageResId(int defaultImageResId) {
		this.defaultImageResId = defaultImageResId;
	}

	public void setErrorImageResId(int errorImageResId) {
		this.errorImageResId = errorImageResId;
	}

	public void setOnLoadFinishListener(OnLoadFinishListener listener) {
		this.onLoadFinishListener = listener;
	}

	/**
	 * 用 ImageManager 的 ImageLoader 加载
	 */
	public void setImageUrl(String url) {
		loadImage(url, ImageManager.getInstance().getImageLoader());
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		loadImage(url, imageLoader);
	}

	public void loadImage(String url, ImageLoader imageLoader) {
		// Zero sizes keep the original size, and a rectangular type with no processor shows the
		// bitmap as loaded.
		loadImage(url, imageLoader, 0, 0, false, ImageTypes.ImageType.RECTANGULAR_IMAGE, null);
	}

	/**
	 * @param desiredWidth  期望宽度（像素），0 表示原图
	 * @param desiredHeight 期望高度（像素），0 表示原图
	 * @param centreCrop    true 时按 CENTER_CROP 显示
	 * @param processor     可为 null
	 */
	public void loadImage(String url, ImageLoader imageLoader, final int desiredWidth, final int desiredHeight,
			boolean centreCrop, final ImageTypes.ImageType imageType, final BitmapProcessor processor) {
		// False does not reset the scale type, so an earlier CENTER_CROP stays.
		if (centreCrop) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		if (imageContainer != null) {
			imageContainer.cancelRequest();
			imageContainer = null;
		}
		// An empty URL or a null loader shows the default image and starts no request.
		if (TextUtils.isEmpty(url) || imageLoader == null) {
			showDefaultImage();
			return;
		}
		imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// Volley answers at once with a null bitmap when the image is not cached, then
				// again once it arrives.
				if (bitmap == null) {
					// 还在加载
					showDefaultImage();
					return;
				}
				if (processor != null) {
					// A null from resize or process keeps the previous bitmap, so a processor can
					// skip either step.
					Bitmap resized = processor.resize(bitmap, desiredWidth, desiredHeight);
					if (resized != null) {
						bitmap = resized;
					}
					Bitmap processed = processor.process(bitmap, imageType);
					if (processed != null) {
						bitmap = processed;
					}
				}
				setImageBitmap(bitmap);
				notifyLoadFinish();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A resource of 0 means no error image, and the view keeps what it showed, usually
				// the default image.
				if (errorImageResId != 0) {
					setImageResource(errorImageResId);
				}
				notifyLoadFinish();
			}
		}, desiredWidth, desiredHeight);
	}

	private void showDefaultImage() {
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		} else {
			// Without a default resource the view is cleared.
			setImageBitmap(null);
		}
	}

	private void notifyLoadFinish() {
		if (onLoadFinishListener != null) {
			onLoadFinishListener.onLoadFinish();
		}
	}

}
