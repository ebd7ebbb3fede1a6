/*
 * Dialog body with two or three tappable text items; it forwards each tap to a PersonListener. The
 * four-argument constructor inflates the three-item layout and the three-argument one inflates the
 * two-item layout. A null text keeps the layout's own text for that item. onClick dispatches by
 * view id to the matching listener method, so setPersonListener must be called before the first
 * tap.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

public class PersonDialogView extends LinearLayout implements View.OnClickListener {

	private Context context = null;
	private PersonListener listener = null;

	public PersonDialogView(Context context, String text1, String text2,
			String text3) {
		super(context);
		this.context = context;

		View topView = LayoutInflater.from(this.context).inflate(
				AppResources.LayoutResources.person_dialog_layout, null);
		TextView text1TextView = (TextView) topView
				.findViewById(AppResources.IdResources.text1);
		if (text1 != null) {
			text1TextView.setText(text1);
		}
		TextView text2TextView = (TextView) topView
				.findViewById(AppResources.IdResources.text2);
		if (text2 != null) {
			text2TextView.setText(text2);
		}
		TextView text3TextView = (TextView) topView
				.findViewById(AppResources.IdResources.text3);
		if (text3 != null) {
			text3TextView.setText(text3);
		}
		text1TextView.setOnClickListener(this);
		text2TextView.setOnClickListener(this);
		text3TextView.setOnClickListener(this);
		addView(topView);
	}
	
	/**
	 * Uses a layout that holds only text1 and text2, so onThirdItemClick is never reached through
	 * this constructor.
	 */
	public PersonDialogView(Context context, String text1,
			String text2) {
		super(context);
		this.context = context;

		View topView = LayoutInflater.from(this.context).inflate(
				AppResources.LayoutResources.person_sex_dialog_layout, null);
		TextView text1TextView = (TextView) topView
				.findViewById(AppResources.IdResources.text1);
		if (text1 != null) {
			text1TextView.setText(text1);
		}
		TextView text2TextView = (TextView) topView
				.findViewById(AppResources.IdResources.text2);
		if (text2 != null) {
			text2TextView.setText(text2);
		}
		text1TextView.setOnClickListener(this);
		text2TextView.setOnClickListener(this);
		addView(topView);
	}

	/**
	 * Passes null for all texts, so the three items keep the layout's default texts.
	 */
	public PersonDialogView(Context context) {
		this(context, null, null, null);
	}

	@Override
	public void onClick(View view) {
		// Dispatch is by resource id, so an item triggers its callback only if the inflated layout
		// gives it text1, text2 or text3 as its id.
		int resid = view.getId();
		if (resid == AppResources.IdResources.text1) {
			this.listener.onFirstItemClick();
		} else if (resid == AppResources.IdResources.text2) {
			this.listener.onSecondItemClick();
		} else if (resid == AppResources.IdResources.text3) {
			this.listener.onThirdItemClick();
		}

	}

	public void setPersonListener(PersonListener listener) {
		this.listener = listener;
	}

	public static interface PersonListener {
		public void onFirstItemClick();

		public void onThirdItemClick();

		public void onSecondItemClick();
	}
}
