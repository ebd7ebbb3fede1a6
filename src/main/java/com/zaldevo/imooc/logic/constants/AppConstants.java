package com.zaldevo.imooc.logic.constants;

import android.content.Context;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * App-wide constants: preference files and keys, broadcast actions, intent extras and view sizes.
 * Names that mean the same thing share one value, so every store reads the same entry.
 */
public class AppConstants {

	// ---- preference files ----
	/** Default file of ConfigStore; AppInitializer writes user name, token and login type here. */
	public static final String PREF_NAME = "mooc_config";
	/** Avatar, head image, gender and signature. */
	public static final String PREFS_USER = "mooc_user";
	/** Settings screen values (mobile network, storage dir, policy, update flag). */
	public static final String SETTINGS_PREFS_NAME = "mooc_settings";
	public static final String PREFS_SETTINGS = SETTINGS_PREFS_NAME;
	public static final String SETTING_PREFS = SETTINGS_PREFS_NAME;
	public static final String SETTINGS_PREFS = SETTINGS_PREFS_NAME;

	// ---- preference keys ----
	public static final String USER_ID = "user_id";
	public static final String KEY_USER_ID = USER_ID;
	public static final String USER_ID_KEY = USER_ID;
	public static final String SITE_CODE = "site_code";
	public static final String KEY_SITE_CODE = SITE_CODE;
	public static final String SITE_CODE_KEY = SITE_CODE;
	/** The name the user logs in with. */
	public static final String USER_NAME_KEY = "user_name";
	public static final String KEY_LOGIN_ACCOUNT = USER_NAME_KEY;
	public static final String KEY_LOGIN_ID = USER_NAME_KEY;
	public static final String USER_TOKEN_KEY = "user_token";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_USER_TYPE = "user_type";
	public static final String KEY_AVATAR = "avatar_path";
	public static final String KEY_HEAD_IMAGE_URL = "head_image_url";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_SIGN = "sign";
	public static final String DEVICE_ID_KEY = "device_id";
	/** Stored learning-server address, e.g. http://127.0.0.1:8080. */
	public static final String SERVER_URL_KEY = "server_url";
	public static final String SERVER_ADDRESS_KEY = SERVER_URL_KEY;
	public static final String SERVER_ADDRESS = "http://lms2.portal.example";
	public static final String REPORT_CONFIG_KEY = "report_config";
	public static final String COURSE_TYPE_KEY = "course_type";
	public static final String COURSE_ID_KEY = "course_id";
	public static final String CONFIG_KEY_COURSE_TYPE_URL = "course_type_url";
	public static final String ALLOW_MOBILE_NETWORK_KEY = "allow_mobile_network";
	public static final String KEY_ALLOW_MOBILE_NETWORK = ALLOW_MOBILE_NETWORK_KEY;
	public static final String ALLOW_MOBILE_PLAY = ALLOW_MOBILE_NETWORK_KEY;
	public static final String KEY_MOBILE_NETWORK_ALLOWED = ALLOW_MOBILE_NETWORK_KEY;
	public static final String STORAGE_DIR_KEY = "storage_dir";
	public static final String HAS_UPDATE_KEY = "has_update";
	public static final String SHOW_POLICY_KEY = "show_policy";
	public static final String FIRST_LAUNCH_KEY = "first_launch";
	public static final String FRIEND_LIST_KEY = "has_friend_list";

	// ---- default values ----
	/** ConfigStore returns "" for an absent user id, so "" means nobody is logged in. */
	public static final String ANONYMOUS_USER_ID = "";
	public static final String DEFAULT_USER_ID = ANONYMOUS_USER_ID;
	public static final String DEFAULT_SITE_CODE = "default";
	public static final String COURSE_TYPE_URL = "";
	public static final String CACHE_NAME = "mooc_cache";

	// ---- intent extras ----
	public static final String IMAGE_PATH = "image_path";
	public static final String EXTRA_IMAGE_PATH = IMAGE_PATH;
	public static final String IMAGE_PATH_LIST = "image_path_list";

	// ---- broadcast actions ----
	private static final String ACTION_PREFIX = "cn.com.calvotra.mooc.action.";
	public static final String ACTION_LOGIN = ACTION_PREFIX + "LOGIN";
	public static final String ACTION_LOGOUT = ACTION_PREFIX + "LOGOUT";
	public static final String ACTION_AVATAR_CHANGED = ACTION_PREFIX + "AVATAR_CHANGED";
	public static final String ACTION_HEAD_IMAGE_CHANGED = ACTION_AVATAR_CHANGED;
	public static final String ACTION_MESSAGE_CHANGED = ACTION_PREFIX + "MESSAGE_CHANGED";
	public static final String ACTION_NOTICE_CHANGED = ACTION_PREFIX + "NOTICE_CHANGED";
	public static final String NOTICE_REFRESH_ACTION = ACTION_PREFIX + "NOTICE_REFRESH";
	public static final String ACTION_COURSE_REFRESH = ACTION_PREFIX + "COURSE_REFRESH";
	public static final String COURSE_REFRESH_ACTION = ACTION_COURSE_REFRESH;
	public static final String ACTION_COURSE_UPDATE = ACTION_PREFIX + "COURSE_UPDATE";
	public static final String COURSE_UPDATE_ACTION = ACTION_COURSE_UPDATE;
	public static final String COURSE_FOCUS_ACTION = ACTION_PREFIX + "COURSE_FOCUS";
	public static final String ACTION_DOWNLOAD_REFRESH = ACTION_PREFIX + "DOWNLOAD_REFRESH";
	public static final String ACTION_DOWNLOAD_RELOAD = ACTION_PREFIX + "DOWNLOAD_RELOAD";
	public static final String ACTION_DOWNLOAD_STATUS = ACTION_PREFIX + "DOWNLOAD_STATUS";
	public static final String DOWNLOAD_CHANGED_ACTION = ACTION_PREFIX + "DOWNLOAD_CHANGED";
	public static final String ACTION_HOMEWORK_COURSE_REFRESH = ACTION_PREFIX + "HOMEWORK_COURSE_REFRESH";
	public static final String ACTION_HOMEWORK_COURSE_RELOAD = ACTION_PREFIX + "HOMEWORK_COURSE_RELOAD";
	public static final String ACTION_LIST_REFRESH = ACTION_PREFIX + "LIST_REFRESH";
	public static final String REFRESH_PAGE_ACTION = ACTION_LIST_REFRESH;
	public static final String ACTION_LIST_RELOAD = ACTION_PREFIX + "LIST_RELOAD";
	public static final String RELOAD_PAGE_ACTION = ACTION_LIST_RELOAD;
	public static final String ACTION_REFRESH_IF_EMPTY = ACTION_PREFIX + "REFRESH_IF_EMPTY";
	public static final String EMPTY_LIST_RELOAD_ACTION = ACTION_REFRESH_IF_EMPTY;
	public static final String ACTION_NETWORK_STATUS_CHANGED = ACTION_PREFIX + "NETWORK_STATUS_CHANGED";

	// ---- sizes (design pixels, scaled by the screen helpers) ----
	public static final int AVATAR_SIZE = 120;
	public static final int NO_INFO_HEIGHT = 300;
	public static final int COURSE_IMAGE_SIZE = 240;
	public static final int COURSE_IMAGE_WIDTH = COURSE_IMAGE_SIZE;
	public static final int COURSE_IMAGE_SCALE = COURSE_IMAGE_SIZE;
	public static final int COURSE_TYPE_IMAGE_SIZE = 100;

	// ---- paths, set by init ----
	/** Root folder of downloaded files (courseware, videos, SCORM packages). */
	public static String DOWNLOAD_DIR = null;
	public static String DOWNLOAD_ROOT_PATH = null;

	/**
	 * Fills the path constants from the stored storage dir. MoocApplication.init calls it once
	 * the application context is known.
	 */
	public static void init() {
		Context context = MoocApplication.getAppContext();
		if (context == null) {
			return;
		}
		DOWNLOAD_DIR = ConfigStore.getDownloadPath(context);
		DOWNLOAD_ROOT_PATH = DOWNLOAD_DIR;
	}
}
