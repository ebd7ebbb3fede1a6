/*
 * Shows short or long toasts through Toast.makeText. The methods that take no Context use
 * MoocApplication.getAppContext(). Every duration other than Toast.LENGTH_LONG is treated as
 * short. The success and failure methods show the same plain short toast as showToast(String).
 */
package com.zaldevo.uikit.toast;

import android.content.Context;
import android.widget.Toast;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * Toast 提示；不带 Context 的方法用应用的 Context
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(String text) {
		show(MoocApplication.getAppContext(), text);
	}

	/**
	 * duration 为 Toast.LENGTH_LONG 时长显示，其他值短显示
	 */
	public static void showToast(Context context, String text, int duration) {
		showFor(context, text, duration);
	}

	public static void showFor(Context context, String text, int duration) {
		// For example, a duration of 5000 is not LENGTH_LONG, so the toast is shown short.
		Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showWithDuration(Context context, String text, int duration) {
		showFor(context, text, duration);
	}

	public static void showSuccess(String text) {
		showToast(text);
	}

	public static void showSuccessToast(String text) {
		showToast(text);
	}

	public static void showFailure(String text) {
		showToast(text);
	}
}
