/*
 * Static helpers for view animations. slideIn and slideOut move each child of a container between
 * its laid-out position and a point derived from its right and bottom margins, staggering the
 * children over about 100 ms. The create methods only build rotate, shrink and grow-and-fade
 * animations and return them for the caller to start. The shared static offsets keep their fixed
 * pixel defaults until initOffsets rescales them by screen density.
 */
package com.zaldevo.imooc.ui.anim;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画效果
 */
public class ViewAnimations {
	protected static final String TAG = "MyAnimations";
	/**
	 * Pixel offsets subtracted from or added to the child's margins in both slide methods;
	 * initOffsets overwrites them.
	 */
	private static int offsetX = 15;
	private static int offsetY = -13;

	// 初始化位移量
	public static void initOffsets(Context c) {
		// Scales the offsets by density and truncates them to whole pixels, e.g. density 2.0 gives
		// offsetX (int) 21.334 = 21 and offsetY -(int) 17.334 = -17.
		offsetX = (int) (10.667 * c.getResources().getDisplayMetrics().density);
		offsetY = -(int) (8.667 * c.getResources().getDisplayMetrics().density);
	}

	public static void slideIn(ViewGroup item, int herf) {
		for (int i = 0; i < item.getChildCount(); i++) {
			View child = item.getChildAt(i);
			// The container is made visible only inside the loop, so a container with no children
			// keeps its current visibility.
			item.setVisibility(View.VISIBLE);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.setFocusable(true);
			MarginLayoutParams lps = (MarginLayoutParams) child.getLayoutParams();
			// The start point is relative to the child's laid-out position, e.g. rightMargin 100
			// with offsetX 21 starts 79 px to the right, and bottomMargin 80 with offsetY -17
			// starts 63 px lower.
			final float x = (lps.rightMargin - offsetX);
			final float y = (lps.bottomMargin + offsetY);
			Animation animation = new TranslateAnimation(x, 0, y, 0);
			// Fill-after keeps each child at the end point once its animation is over.
			animation.setFillAfter(true);
			animation.setDuration(herf);
			// Each child is delayed i*100/(count-1) ms, e.g. 4 children start at 0, 33, 66 and 100
			// ms; Math.max avoids dividing by zero when there is one child.
			animation.setStartOffset((i * 100) / Math.max(1, item.getChildCount() - 1));
			// Tension 2 makes each child pass its target slightly before settling back.
			animation.setInterpolator(new OvershootInterpolator(2F));
			child.startAnimation(animation);
		}
	}

	/**
	 * 创建旋转动画
	 * @param fromDegrees 旋转的开始角度。
	 * @param toDegrees 旋转的结束角度。
	 * @param herf 时间
	 */
	public static Animation createRotateAnimation(float fromDegrees, float toDegrees, int herf) {
		// The pivot is the view's own center, so the view spins in place.
		Animation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(herf);
		rotate.setFillAfter(true);
		return rotate;
	}

	public static void slideOut(final ViewGroup item, int herf) {
		for (int i = 0; i < item.getChildCount(); i++) {
			View child = item.getChildAt(i);
			MarginLayoutParams lps = (MarginLayoutParams) child.getLayoutParams();
			final float x = lps.rightMargin - offsetX;
			final float y = lps.bottomMargin + offsetY;
			// This is the reverse of slideIn: each child moves from its laid-out position out to
			// the margin-derived point.
			Animation animation = new TranslateAnimation(0, x, 0, y);
			animation.setFillAfter(true);
			animation.setDuration(herf);
			// The stagger is reversed, e.g. 4 children start at 133, 100, 66 and 33 ms, so child 0
			// starts last and, with equal durations, also finishes last.
			animation.setStartOffset(((item.getChildCount() - i) * 100) / Math.max(1, item.getChildCount() - 1));
			final int index = i;
			child.startAnimation(animation);
			child.setClickable(false);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Log.i(TAG, "onAnimationStart");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					Log.i(TAG, "onAnimationRepeat");
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.i(TAG, "onAnimationEnd");
					// Only child 0's end hides the container, so it disappears after every child
					// has moved out.
					if (index == 0 && item.getVisibility() == View.VISIBLE) {
						item.setVisibility(View.GONE);
					}
				}

			});
		}

	}

	/**
	 * 创建收缩动画
	 * @param herf 动画时间
	 * @return Animation
	 */
	public static Animation createScaleOutAnimation(int herf) {
		// Shrinks from full size to nothing about the center, and fill-after keeps the view at
		// zero size.
		Animation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(herf);
		animation.setFillAfter(true);
		return animation;
	}

	public static Animation createExpandFadeAnimation(int herf) {
		// Passing true makes the scale and the alpha share the set's interpolator.
		AnimationSet mAnimation0 = new AnimationSet(true);
		// 缩放，由小变大,第一个参数指定X方向上起始缩放比例(1.0),第二个参数制定了终止缩放比例(4.0)，第三个参数指定Y上起始缩放比例(1.0)，第四个参数指定了Y方向上终止缩放比例(4.0)
		ScaleAnimation mScan0 = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 动画特效，也就是初始，结束透明度
		AlphaAnimation mAlp0 = new AlphaAnimation(1f, 0f);
		// 添加动画
		mAnimation0.addAnimation(mScan0);
		mAnimation0.addAnimation(mAlp0);
		// 动画时长
		mAnimation0.setDuration(herf);
		// Fill-after keeps the final state, 4x size and fully transparent, on screen.
		mAnimation0.setFillAfter(true);
		return mAnimation0;
	}
}
