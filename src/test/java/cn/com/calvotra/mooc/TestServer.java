package cn.com.calvotra.mooc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnorio.imooc.logic.service.SyncService;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.utils.AppConfig2;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Starts the stand-in learning server on a free loopback port and points the app at it the way
 * the app itself is configured: the server address stored under SERVER_URL_KEY, the URLs rebuilt
 * from it, and the request configuration that WelcomeActivity installs.
 */
public class TestServer {

	public static StandInServer start() throws Exception {
		StandInServer server = StandInServer.start(0);
		ConfigStore.put(AppConstants.SERVER_URL_KEY, server.getBaseUrl(), MoocApplication.getAppContext());
		AppConfig2.init();
		new SyncService();
		return server;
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
