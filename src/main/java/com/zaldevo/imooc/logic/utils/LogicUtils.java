package com.zaldevo.imooc.logic.utils;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Small helpers shared by the services, stores and the HTTP layer.
 */
public class LogicUtils {

	/** Drops form fields without a name before a POST; the others are sent as they are. */
	public static void processParams(String url, List<NameValuePair> pairs) {
		if (pairs == null) {
			return;
		}
		Iterator<NameValuePair> it = pairs.iterator();
		while (it.hasNext()) {
			NameValuePair pair = it.next();
			if (pair == null || pair.getName() == null) {
				it.remove();
			}
		}
	}

	/** The reply text as the app reads it; replies are plain text, so it is returned unchanged. */
	public static String processResult(String result) {
		return result;
	}

	/** Last path segment of a URL or path, without query or fragment: ".../a/b.xml?x=1" gives "b.xml". */
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		path = path.replace('\\', '/');
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String parseFileName(String link) {
		return getFileName(link);
	}

	/**
	 * Absolute URL with the stored login type appended as loginType: a relative url gets
	 * AppConfig2.baseUrl in front. null stays null.
	 */
	public static String getUrl(String url) {
		if (url == null) {
			return null;
		}
		String full = url;
		if (!full.startsWith("http://") && !full.startsWith("https://")) {
			full = AppConfig2.getInstance().baseUrl + (full.startsWith("/") ? full.substring(1) : full);
		}
		String loginType = MoocApplication.getAppContext() == null ? ""
				: ConfigStore.get("learloginType", MoocApplication.getAppContext()).toString();
		return full + (full.indexOf('?') >= 0 ? "&" : "?") + "loginType=" + Uri.encode(loginType);
	}

	/**
	 * Normalizes a local path or URL: backslashes become "/", and "." and ".." segments are
	 * resolved. "a/b/../c/./d.mp4" gives "a/c/d.mp4".
	 */
	public static String resolveUrl(String path) {
		if (path == null) {
			return null;
		}
		String text = path.replace('\\', '/');
		String prefix = "";
		int scheme = text.indexOf("://");
		if (scheme > 0) {
			int hostEnd = text.indexOf('/', scheme + 3);
			if (hostEnd < 0) {
				return text;
			}
			prefix = text.substring(0, hostEnd);
			text = text.substring(hostEnd);
		}
		boolean absolute = text.startsWith("/");
		List<String> parts = new ArrayList<String>();
		for (String part : text.split("/")) {
			if (part.length() == 0 || ".".equals(part)) {
				continue;
			}
			if ("..".equals(part) && !parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
				parts.remove(parts.size() - 1);
			} else {
				parts.add(part);
			}
		}
		StringBuilder sb = new StringBuilder(prefix);
		if (absolute || prefix.length() > 0) {
			sb.append('/');
		}
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(parts.get(i));
		}
		if (text.endsWith("/") && parts.size() > 0) {
			sb.append('/');
		}
		return sb.toString();
	}

	/** null and the text "null" become "". */
	public static String formatText(String text) {
		return text == null || "null".equals(text) ? "" : text;
	}

	/** True for null or blank text. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * " user_id='<uid>' and site_code='<site>' " for the current user and site, with the values
	 * escaped as SQL literals; alias, when given, qualifies the columns. Callers append
	 * " and ...".
	 */
	public static String userSiteWhere(String alias) {
		String userId = ConfigStore.get(AppConstants.USER_ID, MoocApplication.getAppContext()).toString();
		return " " + column(alias, "user_id") + "=" + DatabaseUtils.sqlEscapeString(userId) + " and "
				+ getSiteCodeCondition(alias) + " ";
	}

	/** "[alias.]site_code='<site>'" for the current site, the value escaped as an SQL literal. */
	public static String getSiteCodeCondition(String alias) {
		String siteCode = ConfigStore.get(AppConstants.SITE_CODE, MoocApplication.getAppContext()).toString();
		return column(alias, "site_code") + "=" + DatabaseUtils.sqlEscapeString(siteCode);
	}

	private static String column(String alias, String name) {
		return alias == null || alias.length() == 0 ? name : alias + "." + name;
	}
}
