package com.zaldevo.imooc.ui.showmooc;

import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The course tests' start: the stand-in server, and a user logged in (none when user is null). */
public final class CourseTestRig {

	private CourseTestRig() {
	}

	public static StandInServer start(String user, String password) throws Exception {
		// MoocApplication keeps the first Application of the process; Robolectric makes one per
		// test, so the stored settings would go to an earlier test's application.
		Field appContext = MoocApplication.class.getDeclaredField("appContext");
		appContext.setAccessible(true);
		appContext.set(null, RuntimeEnvironment.getApplication());
		StandInServer server = TestServer.start();
		if (user != null) {
			TestServer.login(user, password);
		}
		return server;
	}
}
