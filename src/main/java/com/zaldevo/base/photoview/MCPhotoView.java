package com.zaldevo.base.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.zaldevo.base.asyncimage.MCImageView;

/**
 * A network image view (MCImageView) that can be zoomed with pinch and double tap and panned,
 * through a PhotoViewAttacher. Taps are reported to the view and photo tap listeners.
 */
public class MCPhotoView extends MCImageView {

	private PhotoViewAttacher attacher;
	private ScaleType pendingScaleType;

	public MCPhotoView(Context context) {
		this(context, null);
	}

	public MCPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		init();
	}

	private void init() {
		if (attacher == null || attacher.getImageView() == null) {
			attacher = new PhotoViewAttacher(this);
		}
		if (pendingScaleType != null) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The attacher draws through the image matrix, so the view itself always keeps MATRIX.
		if (scaleType == ScaleType.MATRIX) {
			super.setScaleType(scaleType);
		} else if (attacher != null) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}

	public float getScale() {
		return attacher.getScale();
	}

	/** Zooms to the given scale about the centre, animated or at once. */
	public void zoomTo(float scale, boolean animate) {
		attacher.setScale(scale, animate);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// The attacher takes every touch, so long presses reach the listener through it.
		attacher.setOnLongClickListener(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		init();
		super.onAttachedToWindow();
	}
}
