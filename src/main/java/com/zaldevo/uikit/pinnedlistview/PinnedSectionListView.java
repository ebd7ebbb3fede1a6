/*
 * Draws a copy of the header row for the section that owns the first visible row, fixed over the
 * top of the list, with a soft shadow under it. Each scroll callback runs updatePinned, which
 * finds that header and builds it once per section change as a detached view that it measures and
 * lays out itself. It also works out how far the next header pushes the copy upward. dispatchDraw
 * paints the cached view over the children. setAdapter clears the cache so rows from a previous
 * adapter are never drawn.
 */
package com.zaldevo.uikit.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the section in view drawn at its top; the next
 * section's header pushes it up as it arrives. Which rows are headers is told by the adapter's
 * view types (PinnedSectionListAdapter).
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * An adapter that does not implement this interface gets no pinned header, because isPinned
	 * then returns false for every position.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/** True for the view types whose rows stay pinned at the top. */
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Built by adapter.getView and never added as a child, so only dispatchDraw ever draws it;
	 * null means nothing is pinned.
	 */
	private View pinnedView;
	/**
	 * Adapter position of the header held in pinnedView; -1 means none, which forces a rebuild the
	 * next time a header is found.
	 */
	private int pinnedPosition = -1;
	/**
	 * Zero or negative vertical shift of the pinned copy, used while the next section's header is
	 * pushing it up.
	 */
	private int pinnedOffset;
	private boolean shadowVisible = true;
	private GradientDrawable shadow;
	private int shadowHeight;

	public PinnedSectionListView(Context context) {
		super(context);
		init();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		// 4 dp in pixels, e.g. a density of 2 gives 8 px.
		shadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
		shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {0x40000000, 0x00000000});
	}

	public void setShadowVisible(boolean visible) {
		this.shadowVisible = visible;
		invalidate();
	}

	/**
	 * Out-of-range positions return false, so the scans in updatePinned can step past either end
	 * without asking the adapter.
	 */
	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter && position >= 0 && position < adapter.getCount()
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	/**
	 * Walks back from the first visible row to the nearest pinned row, which is the header of the
	 * section now at the top.
	 */
	private void updatePinned(int firstVisible, int visibleCount) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || visibleCount == 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		int section = firstVisible;
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// No header above, or the header itself sits at the very top: nothing to draw over it.
		if (section < 0 || (section == firstVisible && getChildAt(0) != null && getChildAt(0).getTop() >= 0)) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		// The view is rebuilt only when the section changes; passing null as convertView asks the
		// adapter for a fresh view instead of reusing a visible row.
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = adapter.getView(section, null, this);
			// Width is the list's content width and height is unconstrained, so the header takes
			// its natural height.
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(widthSpec, heightSpec);
			// Laid out at the origin; dispatchDraw moves the canvas to place it.
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		pinnedOffset = 0;
		// Only the first header below the top row matters. With a 40 px pinned header and the next
		// header's top at 25 px, the offset is 25 - 40 = -15, so the copy is drawn 15 px higher.
		for (int i = 1; i < visibleCount; i++) {
			if (isPinned(adapter, firstVisible + i)) {
				View next = getChildAt(i);
				if (next != null && next.getTop() < pinnedView.getHeight()) {
					pinnedOffset = next.getTop() - pinnedView.getHeight();
				}
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This view sets itself as the scroll listener in init, and an AbsListView keeps only one,
		// so a caller's setOnScrollListener would stop these updates.
		updatePinned(firstVisibleItem, visibleItemCount);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Cleared before the new adapter is installed so no view from the old adapter is drawn
		// over the new rows.
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first so the pinned copy lands on top of them.
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			// Moves the origin to the content area's top-left corner, shifted by pinnedOffset
			// while the next header pushes the copy.
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			if (shadowVisible) {
				// The bounds are in the translated coordinates, so the shadow sits just under the
				// copy's bottom edge and moves with it.
				shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
				shadow.draw(canvas);
			}
			// Restores the canvas saved above so the translation does not leak into later drawing.
			canvas.restore();
		}
	}
}
