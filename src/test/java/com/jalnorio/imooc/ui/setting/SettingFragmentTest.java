/*
 * Hosts SettingFragment in a bare FragmentActivity with a user id already stored, then drives its
 * views by clicks and checks the effects through Robolectric shadows: the next started intent, the
 * latest toast, the preferences, ConfigStore and the broadcasts sent. setUp runs before each test
 * and must finish before open or any findViewById, because page is set only once commitNow has
 * attached the fragment. The update test starts its own server and stops it in finally, so a
 * failed assertion still frees it.
 */
package com.jalnorio.imooc.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.ui.index.WebViewActivity;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.navigation.NavigationManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The settings page of the sliding menu: each row opens its screen, the mobile-network switch
 * sets the value the chapter list and downloads read, and logout leaves no user and opens login.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	/**
	 * The activity the fragment is added to; its shadow records the activities started by clicks,
	 * which open reads back.
	 */
	private FragmentActivity host;
	/**
	 * Root view of the attached fragment, where every test looks up its rows and switches.
	 */
	private View page;

	@Before
	public void setUp() throws Exception {
		TestServer.useThisTestsApplication();
		// A logged-in user id stored before the fragment is built; the logout test checks that it
		// is replaced by the anonymous id.
		ConfigStore.put(AppConstants.USER_ID_KEY, "u1001", RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingFragment fragment = new SettingFragment();
		// commitNow attaches the fragment synchronously, so getView on the next line returns the
		// inflated layout rather than null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		page = fragment.getView();
	}

	/**
	 * Clicks one row and returns the intent that click launched; getNextStartedActivity consumes
	 * it, so each call sees only its own click, and a row that starts nothing yields null and the
	 * caller fails on getComponent.
	 */
	private Intent open(int row) {
		page.findViewById(row).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreen() {
		assertEquals(SettingUserMoocActivity.class.getName(), open(R.id.usermessage_layout).getComponent().getClassName());
		assertEquals(MCPersonInformationActivity.class.getName(), open(R.id.usermessage_layout1).getComponent().getClassName());
		assertEquals(SuggestActivity.class.getName(), open(R.id.suggest).getComponent().getClassName());
		assertEquals(NewSuggestActivity.class.getName(), open(R.id.usermessage_layout2).getComponent().getClassName());
		// The about row opens the web view, and the page to load is passed as the "url" extra.
		Intent about = open(R.id.about);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getStringExtra("url").contains("privacyPolicy.jsp"));
	}

	@Test
	public void checkingForUpdatesWithTheLatestVersionSaysSo() throws Exception {
		StandInServer server = TestServer.start();
		try {
			// The stand-in's latest is the installed version.
			server.getStore().object("app").put("versionName", "1.0").put("versionCode", 1);
			page.findViewById(R.id.update).performClick();
			// Checking runs off the click, so the test waits until some toast shows before reading
			// its text.
			TestServer.await(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
			// Versions compare by number: an installed 1.10 is newer than the stand-in's 1.9.
			ShadowToast.reset();
			// Sets the installed versionName through the shadow package manager; as plain text
			// "1.10" sorts before "1.9", so a string comparison would report an update here.
			shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionName = "1.10";
			server.getStore().object("app").put("versionName", "1.9");
			page.findViewById(R.id.update).performClick();
			TestServer.await(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even when an assertion fails, so the server does not outlive the test.
			server.stop();
		}
	}

	@Test
	public void mobileNetworkSwitchSetsWhatTheChapterListReads() {
		CheckBox allow = (CheckBox) page.findViewById(R.id.wifi_switch);
		// The test starts from mobile playback off.
		assertFalse(allow.isChecked());
		// Each click toggles the box and writes the setting: true after the first click, false
		// after the second.
		allow.performClick();
		assertTrue(PreferenceHelper.getInstance(host, AppConstants.SETTING_PREFS).getBoolean(AppConstants.ALLOW_MOBILE_PLAY));
		allow.performClick();
		assertFalse(PreferenceHelper.getInstance(host, AppConstants.PREFS_SETTINGS).getBoolean(AppConstants.KEY_ALLOW_MOBILE_NETWORK));
	}

	@Test
	public void logoutLeavesNoUserAndOpensLogin() {
		// A one-element array lets the anonymous listener record the call, since locals it
		// captures must be effectively final.
		final boolean[] toLogin = new boolean[1];
		// Installs a listener so the logout's call to toLogin can be observed.
		NavigationManager.getInstance().setNavigationListener(new NavigationManager.NavigationListener() {
			public void toMain(Context context) {
			}

			public void toLogin(Context context) {
				toLogin[0] = true;
			}
		});
		View logout = page.findViewById(R.id.logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		// Logout writes the anonymous id over the "u1001" stored in setUp.
		assertEquals(AppConstants.ANONYMOUS_USER_ID, ConfigStore.getValue(AppConstants.USER_ID_KEY, host));
		assertTrue(toLogin[0]);
		assertEquals(View.GONE, logout.getVisibility());
		boolean told = false;
		// Scans every intent broadcast by the application; |= keeps told true once any logout
		// action is found.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= AppConstants.ACTION_LOGOUT.equals(i.getAction());
		}
		assertTrue(told);
	}
}
