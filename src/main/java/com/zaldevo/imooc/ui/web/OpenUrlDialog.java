/*
 * A dialog pinned to the bottom of the screen that offers three actions, open in a web view, copy
 * and reload, plus a cancel button. The three listeners come in through the constructor and are
 * bound to their rows in onCreateView only when all three are non-null; otherwise only cancel does
 * anything. onCreateView sets the window features and inflates the layout, and onStart then
 * stretches the window to screen width and applies the background and animation.
 */
package com.zaldevo.imooc.ui.web;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.quabetra.AppResources.ColorResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;
import cn.com.quabetra.AppResources.StyleResources;

public class OpenUrlDialog extends DialogFragment {
	private Button cancelButton;
	private View.OnClickListener reloadListener;
	private View.OnClickListener copyListener;
	private View.OnClickListener webViewListener;
	private LinearLayout webViewItem;
	private LinearLayout copyItem;
	private LinearLayout reloadItem;
	private View rootView;

	/**
	 * Used when the framework recreates the fragment; the listeners stay null, so the action rows
	 * are not bound.
	 */
	public OpenUrlDialog() {

	}

	public OpenUrlDialog(OnClickListener webViewListener, OnClickListener copyListener, OnClickListener reloadListener) {
		this.copyListener = copyListener;
		this.webViewListener = webViewListener;
		this.reloadListener = reloadListener;

	}

	public void onStart() {
		super.onStart();

		// With no dialog window there is nothing to size or style.
		if (getDialog() == null)
			return;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		// The current height attribute is kept, so only the width changes to the full screen
		// width.
		int dialogHeight = getDialog().getWindow().getAttributes().height;

		getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		// Replaces the "none" background set in onCreateView with white once the window is laid
		// out.
		getDialog().getWindow().setBackgroundDrawableResource(ColorResources.white);
		getDialog().getWindow().setWindowAnimations(StyleResources.DialogOpenOtherUrl);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to come before any content is set on the window, which is why it runs
		// before inflation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(ColorResources.none);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		rootView = inflater.inflate(LayoutResources.dialog_openotherurlfragment, container);
		// Views are looked up before listeners are bound, because bindClickListeners uses these
		// fields.
		findViews();
		bindClickListeners();
		return rootView;
	}

	private void bindClickListeners() {
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenUrlDialog.this.dismiss();
			}
		});
		// The three rows are bound all together or not at all.
		if (reloadListener != null && copyListener != null && webViewListener != null) {
			webViewItem.setOnClickListener(webViewListener);
			copyItem.setOnClickListener(copyListener);
			reloadItem.setOnClickListener(reloadListener);
		}

	}

	private void findViews() {
		cancelButton = (Button) findView(IdResources.other_url_cancel);
		webViewItem = (LinearLayout) findView(IdResources.other_url_webview);
		copyItem = (LinearLayout) findView(IdResources.other_url_copy);
		reloadItem = (LinearLayout) findView(IdResources.other_url_reload);

	}

	/**
	 * Works only after onCreateView has assigned rootView.
	 */
	private View findView(int id) {
		return rootView.findViewById(id);
	}

}
