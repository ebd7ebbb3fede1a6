package com.zaldevo.base.util;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

/**
 * Tab labels over a ViewPager (the question screen's "new" and "mine" tabs): one label is
 * highlighted, the one of the page shown.
 */
public class QuestionTabHelper {

	private static final int SELECTED_COLOR = Color.parseColor("#2a9d8f");
	private static final int NORMAL_COLOR = Color.parseColor("#666666");

	/** Highlights the label at index and resets the others. */
	public static void selectTab(int index, TextView[] tabs) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null) {
				tabs[i].setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
				tabs[i].setSelected(i == index);
			}
		}
	}

	/** Shows page target and highlights its label; returns the new current index. */
	public static int switchTab(int target, int current, ViewPager pager, TextView[] tabs) {
		if (target != current) {
			pager.setCurrentItem(target);
		}
		selectTab(target, tabs);
		return target;
	}

	/** While the pager is dragged, highlights the page that covers most of the screen. */
	public static void updateTabOnScroll(int position, float offset, int offsetPixels, TextView[] tabs) {
		int index = offset > 0.5f ? position + 1 : position;
		if (index < tabs.length) {
			selectTab(index, tabs);
		}
	}
}
