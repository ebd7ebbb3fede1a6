/*
 * Filters repeated clicks using one static timestamp shared by all callers.
 */
package com.zaldevo.imooc.logic.utils;

/**
 * 限制重复点击
 */
public class ClickThrottle {
	private static long lastClickTime;

	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A rejected click leaves lastClickTime unchanged, so the 800 ms window counts from the
		// last accepted click. The first call always passes because the field starts at 0.
		if (time - lastClickTime < 800 ) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
