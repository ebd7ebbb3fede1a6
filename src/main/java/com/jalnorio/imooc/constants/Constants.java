/*
 * Holds UID_KEY, a shared string constant used as the user ID key.
 */
package com.jalnorio.imooc.constants;

public class Constants {


	/**
	 * 用户ID
	 */
	public static final String UID_KEY = "my_uid";

}
