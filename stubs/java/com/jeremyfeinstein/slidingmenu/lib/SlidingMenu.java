// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: a plain behind/above pair, only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The menu (behind) fills the view; the content (above) lies over it and slides right to show the
 * menu, leaving the behind offset of the content in view. A tap on that visible strip, or a drag,
 * slides it back.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Draws the menu while it slides in; percentOpen runs from 0 (closed) to 1 (open). */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final Behind behind;
	private final FrameLayout above;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private float scrollScale = 0.33f;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private CanvasTransformer transformer;
	private boolean menuShowing;

	private float downX;
	private float lastX;
	private boolean dragging;
	private final int touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new Behind(context);
		above = new FrameLayout(context);
		above.setClickable(true);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showContent();
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		transformer = t;
	}

	/** How far the menu moves along with the content: 0 = it stays, 1 = it moves as far. */
	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		moveTo(openX());
	}

	public void showContent() {
		menuShowing = false;
		moveTo(0);
	}

	private int openX() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	/**
	 * Jumps to x at once with no animation, so showMenu, showContent and toggle do too; the public
	 * SlidingMenu animates these slides by default.
	 */
	private void moveTo(float x) {
		above.setTranslationX(x);
		float percent = openX() == 0 ? (menuShowing ? 1 : 0) : x / openX();
		behind.setTranslationX(-(1 - percent) * openX() * scrollScale);
		// The fade lowers the menu's own alpha here, whereas the public SlidingMenu leaves the
		// menu opaque and draws a black overlay on it, darker the further the menu is closed.
		behind.setAlpha(1 - fadeDegree * (1 - percent));
		behind.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
		behind.invalidate();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		moveTo(menuShowing ? openX() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0 && above.getTranslationX() > 0) {
			int left = (int) above.getTranslationX();
			shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	private boolean canStartDrag(float x) {
		if (menuShowing) {
			return x >= above.getTranslationX();
		}
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return touchModeAbove == TOUCHMODE_MARGIN && x < touchSlop * 4;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = false;
				// While the menu is open, a touch on the content strip closes it.
				return menuShowing && ev.getX() >= above.getTranslationX();
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && canStartDrag(downX)) {
					dragging = true;
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					float x = Math.max(0, Math.min(openX(), above.getTranslationX() + ev.getX() - lastX));
					moveTo(x);
				}
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					if (above.getTranslationX() > openX() / 2f) {
						showMenu();
					} else {
						showContent();
					}
				} else if (menuShowing) {
					showContent();
				}
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	/** The menu's container; applies the canvas transformer while it draws. */
	private class Behind extends FrameLayout {
		Behind(Context context) {
			super(context);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (transformer != null && openX() > 0) {
				canvas.save();
				transformer.transformCanvas(canvas, above.getTranslationX() / openX());
				super.dispatchDraw(canvas);
				canvas.restore();
			} else {
				super.dispatchDraw(canvas);
			}
		}
	}
}
