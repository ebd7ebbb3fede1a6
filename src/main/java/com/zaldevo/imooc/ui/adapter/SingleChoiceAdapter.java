/*
 * Renders CourseCategory names as single-choice rows, painting the row at selectedPosition with a
 * blue background and white text and every other row transparent with black text. Rows reuse
 * convertView, and callers move the highlight with setSelectedPosition.
 */
package com.zaldevo.imooc.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.model.CourseCategory;

import java.util.List;

/**
 * 单选ListView
 */
public class SingleChoiceAdapter extends BaseAdapter {
	private Context context;
	private List<CourseCategory> items;
	/**
	 * Highlighted row index; a value outside the list range highlights no row.
	 */
	private int selectedPosition = 0;

	public SingleChoiceAdapter(Context context, List<CourseCategory> items,
			int selectedPosition) {
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	public void setSelectedPosition(int position) {
		// Only stores the index; the list redraws once the caller calls notifyDataSetChanged.
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A negative position gets a null view.
		if (position < 0) {
			convertView = null;
			return convertView;
		}
		if (convertView == null) {
			try {
				convertView = LayoutInflater.from(context).inflate(
						AppResources.LayoutResources.dialog_list_item, null);
			} catch (Exception e) {
				// If inflation fails an empty View is returned before any text is set, so that row
				// shows nothing.
				convertView = new View(context);
				return convertView;
			}
		}
		TextView tv = (TextView) convertView.findViewById(AppResources.IdResources.tv_item);
		tv.setText(items.get(position).name);
		// Both branches set background and text color because a reused row may still carry the
		// previous highlight.
		if (selectedPosition == position) {
			tv.setBackgroundColor(0xFF4CADEC);
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.BLACK);
		}
		return convertView;
	}

}
