package com.zaldevo.imooc.logic.navigation;

import android.content.Context;

/**
 * Lets shared code open the app's main or login screen without knowing their classes: the app
 * registers a NavigationListener at start (AppInitializer), callers use toMain/toLogin.
 */
public class NavigationManager {

	/** Opens the screens; set by the app at start. */
	public interface NavigationListener {
		void toMain(Context context);

		void toLogin(Context context);
	}

	private static NavigationManager instance;

	private NavigationListener listener;

	public static synchronized NavigationManager getInstance() {
		if (instance == null) {
			instance = new NavigationManager();
		}
		return instance;
	}

	public void setNavigationListener(NavigationListener listener) {
		this.listener = listener;
	}

	/** Opens the main screen; false when no listener is set. */
	public boolean toMain(Context context) {
		if (listener == null) {
			return false;
		}
		listener.toMain(context);
		return true;
	}

	/** Opens the login screen; false when no listener is set. */
	public boolean toLogin(Context context) {
		if (listener == null) {
			return false;
		}
		listener.toLogin(context);
		return true;
	}
}
