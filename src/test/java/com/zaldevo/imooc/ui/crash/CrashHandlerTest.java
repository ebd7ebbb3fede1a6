package com.zaldevo.imooc.ui.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.utils.AppConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		AppConfig.loggingEnabled = false;
	}

	private Callable<Boolean> reports(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().items("crashReports").size() == n;
			}
		};
	}

	/**
	 * The handler the app installs at start (MoocApplication.init): its report step writes
	 * files/crash<ms>.txt, with logging on sends the report through CrashReportSender, and uploads
	 * the log. (The handler then sleeps and ends the process, which a test JVM cannot do, so the
	 * report step is called directly.)
	 */
	@Test
	public void installedHandlerWritesTheCrashFileAndSendsTheReportAndTheLog() throws Exception {
		Object installed = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(com.zaldevo.imooc.ui.mymooc.CrashHandler.getInstance(), installed);
		AppConfig.loggingEnabled = true;
		Method save = installed.getClass().getDeclaredMethod("saveCrashInfo", Throwable.class);
		save.setAccessible(true);
		save.invoke(installed, new IllegalStateException("boom in test"));

		// The handler keeps the context it was installed with (the process's first).
		Field kept = installed.getClass().getDeclaredField("context");
		kept.setAccessible(true);
		File[] crashes = ((Context) kept.get(installed)).getFilesDir().listFiles((dir, name) -> name.startsWith("crash") && name.endsWith(".txt"));
		assertEquals(1, crashes.length);
		String text = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith(context.getPackageName() + "\n"));
		assertTrue(text.contains("IllegalStateException: boom in test"));

		TestServer.await(reports(1));
		JSONObject report = server.getStore().items("crashReports").get(0);
		assertEquals("java.lang.IllegalStateException: boom in test", report.optString("errorMessage"));
		assertEquals(context.getPackageName(), report.optString("packageName"));
		// and uploads the crash log (LogUploader), which the stand-in keeps.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().items("logs").size() == 1;
			}
		});
		JSONObject log = server.getStore().items("logs").get(0);
		assertTrue(log.optString("title").endsWith("boom in test"));
		assertEquals(text, log.optString("content"));
	}
}
