package com.zaldevo.imooc.logic.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks the contact details that users type in.
 */
public class Validator {

	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** A QQ number: 5 to 11 digits, not starting with 0. */
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

	public static boolean isPhoneNumber(String text) {
		return !TextUtils.isEmpty(text) && PHONE.matcher(text.trim()).matches();
	}

	public static boolean isEmailAddress(String text) {
		return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
	}

	public static boolean isQqNumber(String text) {
		return !TextUtils.isEmpty(text) && QQ.matcher(text.trim()).matches();
	}
}
