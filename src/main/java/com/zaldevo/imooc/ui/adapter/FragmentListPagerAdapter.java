/*
 * Pages a fixed list of framework Fragments through the base adapter: getItem and getCount read
 * the list, so each page is the list entry at that position. The View-typed overrides remove the
 * LinearLayout child at that index before detaching, and save instance state of an already-added
 * fragment before handing on.
 */
package com.zaldevo.imooc.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class FragmentListPagerAdapter extends AbstractFragmentPagerAdapter {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;

	/**
	 * Raw List: every entry must be a Fragment, or reading it through getItem throws
	 * ClassCastException.
	 */
	public FragmentListPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((LinearLayout) container).removeViewAt(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (fragments.get(position).isAdded()) {
			fragmentManager.saveFragmentInstanceState(fragments.get(position));
		}
		return super.instantiateItem(container, position);
	}
}
