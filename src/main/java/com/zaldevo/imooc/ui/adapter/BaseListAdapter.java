/*
 * Holds items by position for views that ask a subclass to build each child through createView;
 * count and lookup both come from the held list.
 */
package com.zaldevo.imooc.ui.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseListAdapter<T>{
	private List<T> items;
	public BaseListAdapter(List<T> items){
		this.items = items;
	}
	public BaseListAdapter(T[] objects){
		items = new ArrayList<T>(Arrays.asList(objects));
	}
	public abstract View createView(int position);
	public T getItem(int position){
		return items.get(position);
	}
	
	public int getCount(){
		// A null list counts as zero items.
		return items==null? 0:items.size();
	}
}
