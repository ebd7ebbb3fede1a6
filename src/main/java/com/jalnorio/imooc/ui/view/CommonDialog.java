/*
 * Wraps a Dialog built from one fixed layout with three slots (title, centre, bottom). Callers
 * fill each slot by inflating a layout into it. Calls that place the window change its gravity,
 * animation or offset. show() and dismiss() first notify an optional listener. They then skip the
 * real call when the owning activity is finishing or the dialog is already in the target state,
 * and they absorb any throwable.
 */
package com.jalnorio.imooc.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.calvotra.mooc.R;

/**
 * 通用对话框
 * 
 */
public class CommonDialog extends Dialog {
	/**
	 * These three slot containers are looked up once in the constructor, and every inflate method
	 * replaces their children.
	 */
	private LinearLayout titleLayout;
	private LinearLayout centerLayout;
	private LinearLayout bottomLayout;
	private Window window;
	private DialogListener listener;

	/**
	 * Sets the content view before any findViewById call, because the slot lookups need the layout
	 * to exist; otherwise they would return null.
	 */
	public CommonDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_app);
		window = getWindow();
		titleLayout = (LinearLayout) findViewById(R.id.dialog_ll_title_view);
		centerLayout = (LinearLayout) findViewById(R.id.dialog_ll_center_view);
		bottomLayout = (LinearLayout) findViewById(R.id.dialog_ll_bottom_view);
	}

	public CommonDialog(Context context) {
		super(context, R.style.common_dialog);
		setContentView(R.layout.dialog_app);
		window = getWindow();
		titleLayout = (LinearLayout) findViewById(R.id.dialog_ll_title_view);
		centerLayout = (LinearLayout) findViewById(R.id.dialog_ll_center_view);
		bottomLayout = (LinearLayout) findViewById(R.id.dialog_ll_bottom_view);
	}

	public void setGravity(int gravity) {
		window.setGravity(gravity);
	}

	public void setWindowAnimations(int resid) {
		window.setWindowAnimations(resid);
	}

	/**
	 * Writes the offsets into the window's LayoutParams; Android reads x and y relative to the
	 * gravity set through setGravity.
	 */
	public void setPosition(int x, int y) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = x;
		lp.y = y;
		window.setAttributes(lp);
	}

	/**
	 * 点对话框外是否可取消
	 * 
	 * @param cancelable
	 */
	public void setTouchOutsideCancelable(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * Clears the slot first, so repeated calls replace the slot's content rather than stack it.
	 * Inflating with a non-null root attaches the layout and returns that root, so the returned
	 * view is the slot container, not the inflated layout.
	 */
	public View inflateTitle(int layoutId) {
		titleLayout.removeAllViews();
		View view = getLayoutInflater().inflate(layoutId, titleLayout);
		titleLayout.setVisibility(View.VISIBLE);
		return view;
	}

	public View inflateCenter(int layoutId) {
		centerLayout.removeAllViews();
		View view = getLayoutInflater().inflate(layoutId, centerLayout);
		centerLayout.setVisibility(View.VISIBLE);
		return view;
	}

	public View inflateBottom(int layoutId) {
		bottomLayout.removeAllViews();
		View view = getLayoutInflater().inflate(layoutId, bottomLayout);
		bottomLayout.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void show() {
		try {
			Context context = getContext();
			// The listener fires before the checks below, so onShow runs even when the dialog ends
			// up not being shown.
			if (listener != null) {
				listener.onShow();
			}
			// Skips showing for a finishing activity or a dialog already on screen, so a second
			// call is a no-op.
			if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			if (isShowing()) {
				return;
			}
			super.show();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void dismiss() {
		try {
			// As in show(), onDismiss fires before the checks, so it is called even when nothing
			// is dismissed, and any exception below is silently swallowed.
			if (listener != null) {
				listener.onDismiss();
			}
			Context context = getContext();
			if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			if (!isShowing()) {
				return;
			}
			super.dismiss();
		} catch (Throwable e) {

		}

	}

	public void setOnDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	public interface DialogListener {
		void onShow();

		void onDismiss();
	}
}
