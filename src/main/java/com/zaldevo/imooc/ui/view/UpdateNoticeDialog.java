/*
 * Update notice dialog body with a title, a content text and two buttons, cancel and
 * run-in-background. The button captions come from the constructor, where null keeps the layout's
 * text. Title and content are set afterwards through setTitle and setContent. Taps on the two
 * buttons go to the UpdateDialogListener given to setNetworkListener and are ignored while none is
 * set.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

/**
 * 更新通知
 * 
 */
public class UpdateNoticeDialog extends LinearLayout implements View.OnClickListener {

	private Context context = null;
	private UpdateDialogListener listener = null;
	private TextView titleText = null;
	private TextView contentText = null;
	public UpdateNoticeDialog(Context context, String cancel,String background) {
		super(context);
		this.context = context;
		View topView = LayoutInflater.from(this.context).inflate(
				AppResources.LayoutResources.upgrade_dialog_layout, null);
		TextView cancelButton = (TextView) topView
				.findViewById(AppResources.IdResources.update_cancel);
		if (cancel != null) {
			cancelButton.setText(cancel);
		}
		TextView updateButton = (TextView) topView
				.findViewById(AppResources.IdResources.update_backgrounder);
		if (background != null) {
			updateButton.setText(background);
		}
		cancelButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);

		titleText = (TextView) topView.findViewById(AppResources.IdResources.title);
		contentText = (TextView) topView.findViewById(AppResources.IdResources.content);
		addView(topView);
	}

	/**
	 * Does nothing if the layout has no title view; setContent guards the content view the same
	 * way.
	 */
	public void setTitle(CharSequence title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}
	
	public void setContent(CharSequence content) {
		if (contentText != null) {
			contentText.setText(content);
		}
	}

	@Override
	public void onClick(View view) {
		// update_cancel maps to onCancel and update_backgrounder maps to onBackground; other ids
		// are ignored.
		int resid = view.getId();
		if (resid == AppResources.IdResources.update_cancel) {
			if (this.listener != null) {
				this.listener.onCancel();
			}
		} else if (resid == AppResources.IdResources.update_backgrounder) {
			if (this.listener != null) {
				this.listener.onBackground();
			}
		}

	}

	public void setNetworkListener(UpdateDialogListener listener) {
		this.listener = listener;
	}

	public static interface UpdateDialogListener {
		public void onBackground();

		public void onCancel();
	}

}
