package com.zaldevo.uikit.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 * Screen metrics, and sizes given in design pixels (a 720 px wide screen) scaled to this screen.
 */
public class ScreenUtil {

	/** Width in px of the screen the design sizes were drawn for. */
	private static final int DESIGN_WIDTH = 720;

	private static ScreenUtil instance;

	private Context context;

	public static ScreenUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenUtil();
		}
		if (context != null) {
			instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return instance;
	}

	public int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** A size in design pixels, scaled by this screen's width. */
	public int scale(int designPx) {
		return Math.round(designPx * (float) getScreenWidth(context) / DESIGN_WIDTH);
	}

	/** The height of a course image (4:3) of the given width. */
	public int heightForWidth(int width) {
		return width * 3 / 4;
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
