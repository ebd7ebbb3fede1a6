/*
 * Holds process-wide settings and session state as public static fields that any code can read or
 * overwrite directly, with no synchronization. Every field starts null, false or empty, except
 * autoUpdateEnabled, which starts true, and the constant MAX_RETRIES, which is 10.
 */
package com.zaldevo.imooc.logic.utils;

public  class AppConfig {

	/**
	 * session_id
	 */
	public static String sessionId=null;

	/**
	 * 控制是否打开调试信息
	 */
	public static Boolean debugMode=false;

	/**
	 * 访问服务器携带的cookies
	 */
	public static String[] cookies={};
	/**
	 * 是否使用离线模式
	 */
	public static boolean offlineMode=false;

	/**
	 * 当前登录用户名称
	 */
	public static String userName=null;

	/**
	 * userToken
	 */
	public static String userToken=null;


	/**
	 * 是否打开自动更新模块
	 * true为自动更新
	 * 默认为true
	 */
	public static boolean autoUpdateEnabled=true;


	public static final int MAX_RETRIES = 10;



	public static  String serverHost=null;

	public static  String appVersion=null;

	public static String deviceId = null;

	public static boolean loggingEnabled=false;

}
