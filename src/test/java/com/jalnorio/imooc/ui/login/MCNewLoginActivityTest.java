/*
 * Tests the login screen against a StandInServer. A NavigationManager listener records "main" or
 * "login" in opened instead of opening screens. loginAs builds the screen, fills the two fields
 * and clicks login, and awaitFinish waits until the screen is finishing. tearDown clears the
 * listener and two AppConfig fields so that state set by one login does not reach the next test.
 */
package com.jalnorio.imooc.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.login.LoginManager;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.TextInfo;
import com.zaldevo.imooc.logic.navigation.NavigationManager;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MCNewLoginActivityTest {

	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> opened = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// What AppInitializer registers: toMain/toLogin open those screens.
		NavigationManager.getInstance().setNavigationListener(new NavigationManager.NavigationListener() {
			public void toMain(Context ctx) {
				opened.add("main");
			}

			public void toLogin(Context ctx) {
				opened.add("login");
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
		// The listener sits on a singleton, so it is reset here to keep this test's recorder out
		// of later tests.
		NavigationManager.getInstance().setNavigationListener(null);
		// A login sets the site code for the process's later requests; later tests start without.
		AppConfig.deviceId = null;
		AppConfig.serverHost = null;
	}

	private MCNewLoginActivity loginAs(String user, String password) {
		MCNewLoginActivity activity = Robolectric.buildActivity(MCNewLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	private static void awaitFinish(final MCNewLoginActivity activity) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
		final MCNewLoginActivity activity = loginAs("zhangsan", "nope");
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The toast text comes from the server's reply, so the wait is for any toast and the text
		// is checked afterwards.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		assertEquals("", ConfigStore.getValue(AppConstants.USER_ID_KEY, context));
	}

	@Test
	public void rightPasswordStoresTheUserAnswersLoginManagerAndOpensTheMainScreen() throws Exception {
		// A one-element array lets the anonymous callback store the answer, because captured
		// locals must be effectively final.
		final ApiResult2[] answer = new ApiResult2[1];
		// LoginManager.login is called before any user is stored, and its first recorded effect is
		// toLogin. Its callback is awaited only after the screen's login has stored the user and
		// navigated to main.
		LoginManager.getInstance().login(context, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				answer[0] = result;
			}
		});
		assertEquals("login", opened.get(0));
		MCNewLoginActivity activity = loginAs("zhangsan", "123456");
		awaitFinish(activity);
		assertEquals("u1001", ConfigStore.getValue(AppConstants.USER_ID_KEY, context));
		assertEquals("zhangsan", ConfigStore.getValue(AppConstants.KEY_LOGIN_ACCOUNT, context));
		assertEquals("modelb", ConfigStore.getValue(AppConstants.KEY_SITE_CODE, context));
		assertEquals("main", opened.get(1));
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		assertEquals(1, answer[0].getCode());
	}

	@Test
	public void userWithSeveralSitesPicksOneThenLogsInThere() throws Exception {
		// lisi belongs to two sites, so instead of finishing, the screen starts
		// MCSelectSiteActivity for a result with the site list as an extra.
		final MCNewLoginActivity activity = loginAs("lisi", "abc123");
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MCSelectSiteActivity.class.getName(), pick.getComponent().getClassName());
		List<TextInfo> sites = (List<TextInfo>) pick.getSerializableExtra("siteList");
		assertEquals(2, sites.size());
		// getFourth of the second TextInfo is hnsite, the code later stored as KEY_SITE_CODE.
		assertEquals("hnsite", sites.get(1).getFourth());

		// The site screen as the login screen opens it: a touch on the second row picks 河南分站.
		MCSelectSiteActivity picker = Robolectric.buildActivity(MCSelectSiteActivity.class, pick).setup().get();
		assertEquals("河南分站", ((android.widget.TextView) picker.findViewById((2 + 801) * 20)).getText().toString());
		// A single ACTION_DOWN at (1, 1) on the row is enough for the picker to choose that site
		// and finish.
		picker.findViewById((2 + 801) * 20).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(picker.isFinishing());
		assertEquals(5, shadowOf(picker).getResultCode());

		// The picker's result code and Intent go back unchanged to the login screen, which then
		// logs in to the picked site and finishes.
		shadowOf(activity).receiveResult(pick, 5, shadowOf(picker).getResultIntent());
		awaitFinish(activity);
		assertEquals("hnsite", ConfigStore.getValue(AppConstants.KEY_SITE_CODE, context));
		assertEquals(server.getStore().userByLogin("lisi").optString("uId"),
				ConfigStore.getValue(AppConstants.USER_ID_KEY, context));
	}
}
