package com.zaldevo.imooc.ui.question;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Test plumbing for the list screens: a host for menu fragments, the rows and the empty view. */
public class ListScreens {

	/**
	 * Starts the stand-in server and logs zhangsan in. MoocApplication keeps the context of the
	 * first Application of the process, which in a test run belongs to an earlier test; it is
	 * pointed at this test's Application first, so what the login stores is what the screens read.
	 */
	public static StandInServer startAsZhangsan() throws Exception {
		Field appContext = MoocApplication.class.getDeclaredField("appContext");
		appContext.setAccessible(true);
		appContext.set(null, RuntimeEnvironment.getApplication());
		StandInServer server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		return server;
	}

	/** Shows the fragment in a plain support activity, as the main screen does. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

	/** The ListView inside a view (the pull-to-refresh list). */
	public static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = listIn(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps row position of the list inside view. */
	public static void tapRow(View view, int position) {
		ListView list = listIn(view);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Whether a TextView with this text is visible inside root (every parent up to root visible). */
	public static boolean shows(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
