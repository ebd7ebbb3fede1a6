/*
 * Defines shared constants for the theme discussion screens: sentinel IDs, two list view-type
 * codes and one action string.
 */
package com.zaldevo.imooc.ui.themeforum;

/**
 * 讨论模块常量
 */
public class ThemeForumConstants {

	public final static int INVALID_ID = -1;
	public final static int NO_SELECTION = -2;
	public final static int FIRST_VIEW_TYPE = 12;
	public final static int SECOND_VIEW_TYPE = 11;
	public static String UPDATE_THEME_NUM_ACTION = "update_theme_num";

}
