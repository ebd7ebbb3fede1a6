package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that lets touches through in a band at its bottom (over the player's control
 * bar) and in a band at its top (over the video), so only the rest of it drags the handle.
 */
@SuppressWarnings("deprecation")
public class MySlidingDrawer extends SlidingDrawer {

	private int bottomTouchOffset;
	private int noTouchScope;

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Height in px of the bottom band that ignores touches. */
	public void setBottomTouchOffset(int px) {
		this.bottomTouchOffset = px;
	}

	/** Height in px of the top band that ignores touches. */
	public void setNoTouchScope(int px) {
		this.noTouchScope = px;
	}

	private boolean ignored(MotionEvent ev) {
		float y = ev.getY();
		return y < noTouchScope || (bottomTouchOffset > 0 && y > getHeight() - bottomTouchOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isOpened() && ignored(ev)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isOpened() && ignored(ev)) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
