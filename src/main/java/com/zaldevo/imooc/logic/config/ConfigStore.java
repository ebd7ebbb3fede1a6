/*
 * A static facade over three SharedPreferences files: the default config file for the id,
 * nickname, user type and loose key values, a user file for avatar, gender and signature, and a
 * settings file for flags and the storage root. Every read and write goes through prefs, which
 * falls back to the application context when the caller passes null. Writes use commit, so each
 * value is saved before the method returns. saveUserInfo is the one method that calls the
 * registered ConfigListener, and it does so after its writes.
 */
package com.zaldevo.imooc.logic.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldevo.base.common.enums.UserType;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.BaseModel;
import com.zaldevo.imooc.logic.model.DataModel;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;

/**
 * Stored settings, kept in SharedPreferences. The key-only getters (get, getValue, getConfig,
 * getString) read the AppConstants.PREF_NAME file and never return null: an absent key gives "".
 */
public class ConfigStore {

	/** Told whenever saveUserInfo stores a user. */
	public interface ConfigListener {
		void onUserInfo(BaseModel model);
	}

	/**
	 * A single static listener: setting a new one replaces the old one, and null turns
	 * notification off.
	 */
	private static ConfigListener configListener;

	public static void setConfigListener(ConfigListener listener) {
		configListener = listener;
	}

	private static SharedPreferences prefs(Context context, String prefsName) {
		// A null context falls back to the application context, so static callers may pass null.
		Context ctx = context != null ? context : MoocApplication.getAppContext();
		return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	// ---- key-only getters on the default file ----

	public static Object get(String key, Context context) {
		// getAll gives the value in its stored type, so get may return a Boolean, Integer, Long or
		// String, and "" only when the key is missing.
		Object value = prefs(context, AppConstants.PREF_NAME).getAll().get(key);
		return value == null ? "" : value;
	}

	/**
	 * getValue, getConfig and getString here are plain aliases of get and share its "" default.
	 */
	public static Object getValue(String key, Context context) {
		return get(key, context);
	}

	public static Object getConfig(String key, Context context) {
		return get(key, context);
	}

	public static Object getString(String key, Context context) {
		// Returns whatever type was stored, not necessarily a String.
		return get(key, context);
	}

	/** Stores a value in the default file. */
	public static void put(String key, Object value, Context context) {
		put(context, AppConstants.PREF_NAME, key, value);
	}

	// ---- named files ----

	/** Reads key from the named file, "" when absent. */
	public static String getValue(Context context, String prefsName, String key) {
		Object value = prefs(context, prefsName).getAll().get(key);
		// toString turns any stored type into text, e.g. a stored Integer 5 reads back as "5".
		return value == null ? "" : value.toString();
	}

	public static void putValue(Context context, String prefsName, String key, Object value) {
		put(context, prefsName, key, value);
	}

	public static void put(Context context, String prefsName, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context, prefsName).edit();
		// A null value removes the key instead of storing it, so a later read returns "".
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, such as a Float or Double, is stored as its toString text and reads
			// back as a String.
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	private static String getUserString(String key, Context context) {
		// Returns null, not "", when the key is absent, unlike the getters on the default file.
		return prefs(context, AppConstants.PREFS_USER).getString(key, null);
	}

	private static void putUserString(String key, String value, Context context) {
		// Goes through put, so passing null clears the stored entry.
		put(context, AppConstants.PREFS_USER, key, value);
	}

	// ---- avatar, gender, signature ----

	/** Local avatar file, or null when none is stored. */
	public static String getAvatarPath(Context context) {
		String path = getUserString(AppConstants.KEY_AVATAR, context);
		// An empty stored string counts as none, so callers get null both for "" and for an absent
		// key.
		return path == null || path.length() == 0 ? null : path;
	}

	public static void setAvatarPath(String path, Context context) {
		putUserString(AppConstants.KEY_AVATAR, path, context);
	}

	public static void saveAvatarPath(String path, Context context) {
		setAvatarPath(path, context);
	}

	public static String getAvatarUrl(Context context) {
		return getUserString(AppConstants.KEY_HEAD_IMAGE_URL, context);
	}

	public static void saveAvatarUrl(String url, Context context) {
		putUserString(AppConstants.KEY_HEAD_IMAGE_URL, url, context);
	}

	public static String getGender(Context context) {
		return getUserString(AppConstants.KEY_GENDER, context);
	}

	public static void setGender(String gender, Context context) {
		putUserString(AppConstants.KEY_GENDER, gender, context);
	}

	public static void saveGender(String gender, Context context) {
		setGender(gender, context);
	}

	public static String getSign(Context context) {
		return getUserString(AppConstants.KEY_SIGN, context);
	}

	public static void setSign(String sign, Context context) {
		putUserString(AppConstants.KEY_SIGN, sign, context);
	}

	public static void saveSignature(String sign, Context context) {
		setSign(sign, context);
	}

	// ---- settings ----

	private static SharedPreferences settings(Context context) {
		return prefs(context, AppConstants.SETTINGS_PREFS_NAME);
	}

	public static void saveHasUpdate(boolean hasUpdate, Context context) {
		settings(context).edit().putBoolean(AppConstants.HAS_UPDATE_KEY, hasUpdate).commit();
	}

	public static boolean hasFriendList(Context context) {
		// False when the key was never stored.
		return settings(context).getBoolean(AppConstants.FRIEND_LIST_KEY, false);
	}

	public static boolean shouldShowPolicy(Context context) {
		// Defaults to true, so the policy shows until setShowPolicy(false) is stored.
		return settings(context).getBoolean(AppConstants.SHOW_POLICY_KEY, true);
	}

	public static void setShowPolicy(boolean show, Context context) {
		settings(context).edit().putBoolean(AppConstants.SHOW_POLICY_KEY, show).commit();
	}

	public static void setFirstLaunch(boolean first, Context context) {
		settings(context).edit().putBoolean(AppConstants.FIRST_LAUNCH_KEY, first).commit();
	}

	/** The chosen storage root; the first storage path when none was chosen. */
	public static String getStorageDir(Context context) {
		Context ctx = context != null ? context : MoocApplication.getAppContext();
		String dir = settings(ctx).getString(AppConstants.STORAGE_DIR_KEY, null);
		if (dir == null || dir.length() == 0) {
			// An unset or empty choice uses the first entry of getStoragePaths, which must then
			// return at least one path.
			dir = FileUtils.getStoragePaths(ctx)[0];
		}
		return dir;
	}

	/** Folder for downloaded courses under the storage root. */
	public static String getDownloadPath(Context context) {
		// With the root /storage/emulated/0 this gives /storage/emulated/0/mooc/download.
		return getStorageDir(context) + File.separator + "mooc" + File.separator + "download";
	}

	// ---- user ----

	/**
	 * Stores the user's id, nickname, type and head image, then tells the listener.
	 */
	public static void saveUserInfo(DataModel model, Context context) {
		// A model that is not a UserInfo skips all writes but still reaches the listener below.
		if (model instanceof UserInfo) {
			UserInfo user = (UserInfo) model;
			SharedPreferences.Editor editor = prefs(context, AppConstants.PREF_NAME).edit();
			// A null id or nickname leaves the value already stored in place rather than clearing
			// it.
			if (user.getId() != null) {
				editor.putString(AppConstants.USER_ID, user.getId());
			}
			if (user.getNickname() != null) {
				editor.putString(AppConstants.KEY_NICKNAME, user.getNickname());
			}
			// The type is stored as text: "1" for a teacher and "0" for every other type.
			editor.putString(AppConstants.KEY_USER_TYPE,
					user.getUserType() == UserType.MC_USER_TYPE_TEACHER ? "1" : "0");
			// The default file is committed before the head image is written to the user file; the
			// two files are saved separately.
			editor.commit();
			// The head image is written only when it is non-empty, so an empty url keeps the old
			// one.
			if (user.getImageUrl() != null && user.getImageUrl().length() > 0) {
				saveAvatarUrl(user.getImageUrl(), context);
			}
		}
		// Reached for every model, including one that is not a UserInfo and so stored nothing.
		if (configListener != null) {
			configListener.onUserInfo(model);
		}
	}
}
