/*
 * Clips the image drawn by MCImageView to the largest circle centred in the view, and can draw a
 * ring over its edge. The ring's width and colour come from XML attributes, defaulting to 0 and
 * white; a width of 0 draws no ring.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zaldevo.base.asyncimage.MCImageView;

import cn.com.quabetra.AppResources;

/**
 * A network image view drawn inside a circle, with an optional ring (border_width, border_color).
 */
public class CircleImageView extends MCImageView {

	private final Path clip = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableResources.CircleImageView);
		borderWidth = array.getDimensionPixelSize(AppResources.StyleableResources.CircleImageView_border_width, 0);
		borderPaint.setColor(array.getColor(AppResources.StyleableResources.CircleImageView_border_color, Color.WHITE));
		array.recycle();
		init();
	}

	/**
	 * Runs after the attributes are read in the two-argument constructor, so the stroke gets the
	 * configured width.
	 */
	private void init() {
		setScaleType(ScaleType.CENTER_CROP);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The stroke is centred on its path, so pulling the radius in by half the width keeps
			// the ring inside the clip: a 100×80 view with width 4 gives radius 40 and a ring from
			// 36 to 40.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
