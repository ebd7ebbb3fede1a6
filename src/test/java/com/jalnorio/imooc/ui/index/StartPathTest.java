package com.jalnorio.imooc.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static Activity splash() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	@Test
	public void firstStartShowsThePolicyAndAgreeingOpensLogin() {
		assertEquals(MCMainApplication.class, RuntimeEnvironment.getApplication().getClass());
		PolicyActivity policy = next(splash(), PolicyActivity.class);
		policy.findViewById(R.id.tv_agree).performClick();
		assertFalse(ConfigStore.shouldShowPolicy(context));
		next(policy, MCNewLoginActivity.class);
	}

	@Test
	public void loginReachesTheMainScreenWithTheUsersNameAndTheOfferedUpdate() throws Exception {
		ConfigStore.setShowPolicy(false, context);
		final MCNewLoginActivity login = next(splash(), MCNewLoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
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
	}

	@Test
	public void secondStartWithAStoredUserGoesStraightToTheMainScreen() throws Exception {
		ConfigStore.setShowPolicy(false, context);
		TestServer.login("zhangsan", "123456");
		next(splash(), MCMainActivity.class);
	}
}
