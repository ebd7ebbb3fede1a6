/*
 * Wraps its children into rows like words in a line of text, with horizontalSpace between children
 * in a row and verticalSpace between rows. Both spaces are read from XML attributes and default to
 * 0. setAdapter builds the children, one per adapter item, and wires each to the click listener.
 * onMeasure and onLayout then apply the same wrap rule, one to size the view and the other to
 * place the children, so the rows they compute match.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevo.imooc.ui.adapter.BaseListAdapter;

import cn.com.quabetra.AppResources;

/**
 * Lays its children out left to right and starts a new line when the next child would not fit.
 * The children come from a BaseListAdapter, one per item; a tap on one is reported with its
 * position.
 */
public class AutoFlowLayout extends ViewGroup {

	/**
	 * Receives the adapter position and the view that was built for it.
	 */
	public interface IOnItemClickListener {
		void onItemClick(int position, View childView);
	}

	private int horizontalSpace;
	private int verticalSpace;
	private IOnItemClickListener itemClickListener;

	/**
	 * Built in code, both spaces stay 0.
	 */
	public AutoFlowLayout(Context context) {
		super(context);
	}

	public AutoFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableResources.AutoFlowLayout);
		horizontalSpace = array.getDimensionPixelSize(AppResources.StyleableResources.AutoFlowLayout_horizontalSpace, 0);
		verticalSpace = array.getDimensionPixelSize(AppResources.StyleableResources.AutoFlowLayout_verticalSpace, 0);
		array.recycle();
	}

	/** Replaces the children with one view per adapter item. */
	public void setAdapter(BaseListAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// position is copied into a final so each child's click reports its own index. The
			// listener is read at click time, so setOnItemClickListener may be called before or
			// after this.
			final View child = adapter.createView(i);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position, child);
					}
				}
			});
			addView(child);
		}
	}

	public void setOnItemClickListener(IOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps only when the row already holds a child, so a child wider than the line still
			// gets a row to itself; with an unspecified width nothing wraps. Example: maxWidth
			// 100, space 10 and widths 40, 40, 40 give rows of 40+10+40=90 and then 40, since
			// 90+10+40=140 > 100.
			if (lineWidth > 0 && !unbounded && lineWidth + horizontalSpace + w > maxWidth) {
				totalHeight += lineHeight + verticalSpace;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? horizontalSpace : 0) + w;
			lineHeight = Math.max(lineHeight, h);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// The last row's height is added here, because the loop adds a row's height only when it
		// wraps.
		totalHeight += lineHeight;
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// x already includes the space after the previous child, so this is the same test as
			// in onMeasure, lineWidth + space + w > width.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpace;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpace;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
