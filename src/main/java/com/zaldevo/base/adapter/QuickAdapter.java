/*
 * Shows a list of items in rows built through AdapterViewHolder, with an optional progress row
 * after the last item. For an item position, getView gets a holder for that row, hands it and the
 * item to the subclass's convert, and returns the holder's view. When the footer is on, getCount
 * reports one more position than there are items. That extra position has view type 1, is not
 * enabled and gets the progress row. Each method that changes the list calls notifyDataSetChanged
 * so the list redraws.
 */
package com.zaldevo.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zaldevo.base.model.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are stored without a type and cast to T only in getView, so an object of the wrong type
 * fails inside convert rather than when it is added.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    private static final String LOG_TAG = QuickAdapter.class.getSimpleName();

    private final Context context;
    private final int layoutResId;
    private final List items;
    private boolean showFooter = false;

    public QuickAdapter() {
        this.context = null;
        this.items = new ArrayList();
        this.layoutResId = 0;
    }

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    /**
     * The given list is kept as is, not copied, so a caller who changes it later must call
     * notifyDataSetChanged themselves.
     */
    public QuickAdapter(Context context, int layoutResId, List items) {
        this.items = items == null ? new ArrayList() : items;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public void addItem(int position, Object item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    /**
     * The footer has its own view type, so a non-null convertView here is an earlier footer and
     * can be returned without rebuilding it.
     */
    private View getLoadingView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            FrameLayout layout = new FrameLayout(context);
            layout.setForegroundGravity(Gravity.CENTER);
            layout.addView(new ProgressBar(context));
            view = layout;
        }

        return view;
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // With 3 items and the footer on, this returns 4, and position 3 is the progress row.
        int adjCount = showFooter ? 1 : 0;
        return items != null ? items.size() + adjCount : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the footer position instead of throwing.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for item rows and 1 for the footer, and both must stay below getViewTypeCount.
        return position >= items.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (getItemViewType(position) == 0) {
            // Type 0 rows only ever get a convertView from an earlier type 0 row, so its tag holds
            // the AdapterViewHolder that getForPosition reads back.
            AdapterViewHolder baseAdapterHelper = AdapterViewHolder.getForPosition(context, convertView, parent,
                    layoutResId, position);
            Object item = getItem(position);
            convert(baseAdapterHelper, (T) item);
            view = baseAdapterHelper.getConvertView();
        } else {
            view = getLoadingView(convertView, parent);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps the footer row from being clicked or selected.
        return position < items.size();
    }

    public void removeItemAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(List newItems) {
        if (newItems != null) {
            items.removeAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void setItem(int position, Object item) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    public void replaceItem(Object orig, Object replace) {
        // If orig is not in the list, indexOf gives -1 and setItem then throws
        // IndexOutOfBoundsException.
        int index = items.indexOf(orig);
        setItem(index, replace);
    }

    public void setShowFooter(boolean showFooter) {
        // Redraws only when the value really changes.
        if (showFooter != this.showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the first item whose label equals the new filter's label, in the same position.
     * Every item must be a Filter, since each one is cast.
     */
    public void updateItem(Filter newCourse) {
        if (newCourse == null || TextUtils.isEmpty(newCourse.getLabel())) {
            return;
        }
        List items = getItems();
        boolean co = false;
        for (Object obj : items) {
            if (newCourse.getLabel().equals(((Filter) obj).getLabel())) {
                int index = items.indexOf(obj);
                items.remove(index);
                items.add(index, newCourse);
                co = true;
                // Leaving the loop right after changing the list keeps the for-each iterator from
                // throwing ConcurrentModificationException.
                break;
            }
        }
        if (co)
            notifyDataSetChanged();
    }

    public boolean isLastItem(Object item) {
        if (items == null || items.size() < 1)
            return false;
        // indexOf finds the first match, so an object that is in the list twice counts as last
        // only if its first copy is at the end.
        return indexOf(item) == items.size() - 1 ? true : false;
    }

    protected abstract void convert(AdapterViewHolder helper, T item);

}
