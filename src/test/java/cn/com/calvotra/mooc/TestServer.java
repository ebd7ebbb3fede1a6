package cn.com.calvotra.mooc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Context;

import com.jalnorio.imooc.logic.model.LoginResult;
import com.jalnorio.imooc.logic.service.SyncService;
import com.jalnorio.imooc.service.CourseService;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.utils.AppConfig2;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Starts the stand-in learning server on a free loopback port and points the app at it the way
 * the app itself is configured: the server address stored under SERVER_URL_KEY, the URLs rebuilt
 * from it, and the request configuration that WelcomeActivity installs.
 */
public class TestServer {

	public static StandInServer start() throws Exception {
		useThisTestsApplication();
		StandInServer server = StandInServer.start(0);
		ConfigStore.put(AppConstants.SERVER_URL_KEY, server.getBaseUrl(), MoocApplication.getAppContext());
		AppConfig2.init();
		new SyncService();
		return server;
	}

	/**
	 * Robolectric makes a new Application for every test, but statics live on: the context that
	 * MoocApplication.init kept (once per process) is pointed at this test's Application.
	 */
	public static void useThisTestsApplication() throws Exception {
		Field field = MoocApplication.class.getDeclaredField("appContext");
		field.setAccessible(true);
		field.set(null, RuntimeEnvironment.getApplication());
	}

	/**
	 * Logs in through the app's own CourseService and stores what a login leaves behind (user id,
	 * account, site code, token and login type), so screens and services act as that user.
	 */
	public static LoginResult login(String user, String password) throws Exception {
		final LoginResult[] done = new LoginResult[1];
		Context context = MoocApplication.getAppContext();
		new CourseService().login(user, password, null, null, null, null, null, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				assertTrue(result.getDescription(), list.size() == 1);
				done[0] = (LoginResult) list.get(0);
			}
		}, context);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] != null;
			}
		});
		LoginResult r = done[0];
		ConfigStore.put(AppConstants.USER_ID_KEY, r.getUserId(), context);
		ConfigStore.put(AppConstants.USER_NAME_KEY, r.getUserName(), context);
		ConfigStore.put(AppConstants.SITE_CODE, r.getSiteCode(), context);
		ConfigStore.put(AppConstants.USER_TOKEN_KEY, r.getToken(), context);
		ConfigStore.put("learloginType", r.getLoginType(), context);
		return r;
	}

	/** Runs the main looper until the condition holds (background requests post back to it). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
