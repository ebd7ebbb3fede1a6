package com.jalnorio.imooc.ui.setting;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * MoocApplication keeps the first Application of the process (its init runs once), while
 * Robolectric makes a new one for every test; TestServer stores the login through
 * MoocApplication.getAppContext() and the screens read through their own context. This points the
 * static context at the current test's Application, as one process with one Application has it.
 */
final class FreshApp {

	static void use() throws Exception {
		Field context = MoocApplication.class.getDeclaredField("appContext");
		context.setAccessible(true);
		context.set(null, null);
		MoocApplication.init(RuntimeEnvironment.getApplication());
	}
}
