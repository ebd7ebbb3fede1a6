/*
 * Runs the app's start path against a StandInServer restarted for each test. splash() builds
 * WelcomeActivity, advances the main looper past its delay and requires it to be finishing. next()
 * drains the looper, pops the Intent a screen started, checks its class and builds that screen
 * with the Intent. page() fetches a URL the app uses, with the server as the HTTP proxy. The tests
 * follow the first start through the policy screen, then login, the main screen and the update
 * download, then the forgotten-password page, and finally a second start.
 */
package com.jalnorio.imooc.ui.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.ui.login.ForgotPasswordActivity;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The start as the manifest runs it: MCMainApplication, then WelcomeActivity and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Builds the screen that from opened last, with the Intent it was opened with. */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// idle runs first so a start posted to the main looper has happened before the Intent is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static Activity splash() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 2100 ms clears the welcome screen's two seconds with 100 ms to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	/** What url answers (the form posted when given), through the stand-in as the proxy for the hosts the app names. */
	private String page(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(new URI(url).toASCIIString())
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
		// With a form, setDoOutput turns the request into a POST carrying the UTF-8 body; without
		// one it stays a GET.
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails here, before the body is read.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void firstStartShowsThePolicyItsPageAndTheDisagreeWarningAndAgreeingOpensLogin() throws Exception {
		assertEquals(MCMainApplication.class, RuntimeEnvironment.getApplication().getClass());
		// The later tests call setShowPolicy(false) to skip this screen. Nothing does so here, so
		// the splash opens PolicyActivity.
		PolicyActivity policy = next(splash(), PolicyActivity.class);
		policy.findViewById(R.id.tv_disAgree).performClick();
		TextView warning = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warning);
		assertEquals(context.getString(R.string.policy_warning), warning.getText().toString());
		TextView notice = (TextView) policy.findViewById(R.id.tv_policy);
		((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
		// The first clickable span in the policy text starts a screen whose url extra is the
		// policy page, which is then fetched through page().
		String url = shadowOf(policy).getNextStartedActivity().getStringExtra("url");
		assertTrue(page(url, null).contains("星河教育隐私协议"));
		policy.findViewById(R.id.tv_agree).performClick();
		// Agreeing stores that the policy need not show again, and it opens login.
		assertFalse(ConfigStore.shouldShowPolicy(context));
		next(policy, MCNewLoginActivity.class);
	}

	@Test
	public void loginReachesTheMainScreenWithTheUsersNameAndTheOfferedUpdateDownloads() throws Exception {
		ConfigStore.setShowPolicy(false, context);
		final MCNewLoginActivity login = next(splash(), MCNewLoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// The login screen finishes once the server has answered the login, and only then is the
		// main screen built from the Intent it started.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		final MCMainActivity main = next(login, MCMainActivity.class);
		assertEquals("小张", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
		// The stand-in offers 2.1.0; the installed 1.0 gets the update dialog.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return main.getFragmentManager().findFragmentByTag("update") != null;
			}
		});
		DialogFragment update = (DialogFragment) main.getFragmentManager().findFragmentByTag("update");
		assertTrue(update.getDialog().isShowing());
		// 升级 (wired 200 ms after the dialog shows) downloads the package and hands it to the installer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		update.getDialog().findViewById(R.id.commit).performClick();
		// The install Intent is looked for on the application's shadow, and peek leaves it in
		// place for the get that follows.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the server's mooc-2.1.0.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(server.getFilesDir(), "apk/mooc-2.1.0.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void forgottenPasswordPageAnswersWithTheHooksItsScreenReads() throws Exception {
		ConfigStore.setShowPolicy(false, context);
		MCNewLoginActivity login = next(splash(), MCNewLoginActivity.class);
		login.findViewById(R.id.forget_lable).performClick();
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		WebView web = (WebView) forgot.findViewById(R.id.wb);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(page(url, null).contains("jalnorio.handle('login')"));
		// The GET page must carry the handle('login') hook. The POST with username and contact
		// must answer with a script alert, and the regex captures the alert's quoted text in group
		// 1.
		Matcher alert = Pattern.compile("alert\\('([^']*)'\\)").matcher(page(url, "username=zhangsan&contact=13800000001"));
		assertTrue(alert.find());
		// The screen takes an alert that says 成功 as done and closes.
		shadowOf(web).getWebChromeClient().onJsAlert(web, url, alert.group(1), new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
			}
		}));
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void secondStartWithAStoredUserGoesStraightToTheMainScreen() throws Exception {
		ConfigStore.setShowPolicy(false, context);
		TestServer.login("zhangsan", "123456");
		// Left with back before its two seconds, the splash opens nothing.
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Back is pressed, then the splash is paused, stopped and destroyed. The 2100 ms advance
		// that follows gives its delayed start time to fire, and the null Intent shows none did.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		// A fresh splash then goes straight to MCMainActivity, because a user is stored and the
		// policy is switched off.
		next(splash(), MCMainActivity.class);
	}
}
