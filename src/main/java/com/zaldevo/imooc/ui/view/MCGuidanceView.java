package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A hint shown in place of missing content: a picture with a line of text under it, placed a
 * given distance from the top.
 */
public class MCGuidanceView extends LinearLayout {

	private ImageView guidanceImage;
	private TextView guidanceText;

	public MCGuidanceView(Context context) {
		super(context);
		init(context);
	}

	public MCGuidanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		guidanceImage = new ImageView(context);
		addView(guidanceImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		guidanceText = new TextView(context);
		guidanceText.setGravity(Gravity.CENTER);
		addView(guidanceText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setGuidanceBitmap(int drawableRes) {
		guidanceImage.setImageResource(drawableRes);
	}

	public void setGuidanceText(int stringRes) {
		guidanceText.setText(stringRes);
	}

	/** Distance in px from the top of this view to the picture. */
	public void setLayoutMarginTop(int px) {
		setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
	}
}
