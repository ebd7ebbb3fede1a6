/*
 * Shows adapter items in a single row, scrolled by offsetX, the content x at the left edge. Each
 * layout pass sends the attached children to per-view-type pools, then asks the adapter for only
 * the items that cover the width, reusing pooled views. The item width is measured once from item
 * 0 and reset whenever the data or the adapter changes. Drags, flings and scrollTo only change
 * offsetX and request a layout, which clamps the offset. A tap is mapped from child index back to
 * adapter position through firstPosition.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that scrolls sideways. Every item is as wide as the first one; only the items in view
 * are attached, and views scrolled out are handed back to the adapter for reuse.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Can leave the valid range between a scroll and the next layout, where it is clamped to
	 * 0..maxOffset().
	 */
	private int offsetX;
	/**
	 * 0 means not yet measured, which makes the next onLayout measure item 0.
	 */
	private int mChildWidth;
	/** Adapter position of the first attached child. */
	private int firstPosition;
	/**
	 * Views keyed by adapter view type; onLayout fills the pools and obtainView drains them.
	 */
	private final SparseArray<LinkedList<View>> recycled = new SparseArray<LinkedList<View>>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Item sizes may have changed, so the width is measured again at the next layout;
			// pooled views are kept.
			mChildWidth = 0;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, this also drops the pooled views.
			recycled.clear();
			mChildWidth = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging the finger left gives a positive distanceX, which raises offsetX and
				// moves the content left.
				scrollTo(offsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because the content moves against the finger. The
				// scroller keeps x within 0..maxOffset(), and computeScroll applies its position
				// frame by frame.
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect hit = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hit);
					if (hit.contains((int) e.getX(), (int) e.getY())) {
						// Children are attached in position order starting at firstPosition, so
						// child index i is adapter position firstPosition + i.
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		recycled.clear();
		removeAllViewsInLayout();
		offsetX = 0;
		mChildWidth = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Before the first layout the item width is 0, so this scrolls to the start.
		scrollTo(position * getmChildWidth());
	}

	/** The width of one item, 0 before the first layout. */
	public int getmChildWidth() {
		return mChildWidth;
	}

	/** Scrolls so that the content x lies at the left edge (kept within the content). */
	public void scrollTo(int x) {
		offsetX = x;
		requestLayout();
	}

	private int maxOffset() {
		if (adapter == null) {
			return 0;
		}
		// Example: 10 items 120 px wide in a 480 px view give 1200 - 480 = 720; content narrower
		// than the view gives 0.
		return Math.max(0, adapter.getCount() * mChildWidth - getWidth());
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		// The detector sees every event before the children do, so a drag that starts on a child
		// still scrolls. The event counts as handled if either of them consumed it.
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always claims the event, so the rest of the gesture keeps arriving.
		return true;
	}

	private View obtainView(int position) {
		// A pooled view of the same type, if there is one, is offered to the adapter as
		// convertView.
		LinkedList<View> pool = recycled.get(adapter.getItemViewType(position));
		View convert = pool == null ? null : pool.poll();
		View child = adapter.getView(position, convert, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, -1, params, true);
		// Children fill the content height exactly. The width is exact only when the layout params
		// give a fixed width; otherwise it is unconstrained.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (adapter == null) {
			return;
		}
		// Each attached child returns to the pool of its item's type; children whose position is
		// past the current count are dropped, since their type can no longer be looked up.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = firstPosition + i;
			if (position < adapter.getCount()) {
				int type = adapter.getItemViewType(position);
				LinkedList<View> pool = recycled.get(type);
				if (pool == null) {
					pool = new LinkedList<View>();
					recycled.put(type, pool);
				}
				pool.add(child);
			}
		}
		removeAllViewsInLayout();
		int count = adapter.getCount();
		if (count == 0) {
			return;
		}
		if (mChildWidth == 0) {
			View first = obtainView(0);
			// At least 1, so the division below can never be by zero.
			mChildWidth = Math.max(1, first.getMeasuredWidth());
			removeViewInLayout(first);
		}
		offsetX = Math.max(0, Math.min(offsetX, maxOffset()));
		// Example: width 120 and offsetX 250 give first item 2, drawn from padding-left minus 10,
		// so its left 10 px are cut off. Items are added until x passes the view's right edge.
		int first = offsetX / mChildWidth;
		firstPosition = first;
		int x = getPaddingLeft() + first * mChildWidth - offsetX;
		for (int position = first; position < count && x < right - left; position++) {
			View child = obtainView(position);
			child.layout(x, getPaddingTop(), x + mChildWidth, getPaddingTop() + child.getMeasuredHeight());
			x += mChildWidth;
		}
		invalidate();
	}
}
