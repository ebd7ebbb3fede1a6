package cn.com.calvotra.mooc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The app's start, run under Robolectric: `mvn -B -q test -Dtest=StartApp`. Starts the stand-in
 * learning server, stores its address as the server setting, then launches the app (the
 * manifest's Application, MCMainApplication) from WelcomeActivity and follows each screen the
 * app opens: the splash, the policy screen (agreed), login (zhangsan / 123456) and the main
 * screen with its sliding menu, printing what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = TestServer.start();
		// Hosts the app names literally (the stats host, the player's hosts) reach the stand-in.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			System.out.println("stand-in learning server: " + server.getBaseUrl() + "  (application: "
					+ RuntimeEnvironment.getApplication().getClass().getName() + ")");
			Activity screen = open(new Intent().setClassName(RuntimeEnvironment.getApplication(),
					"com.jalnorio.imooc.ui.index.WelcomeActivity"));
			show(screen);
			// The splash routes after its 2 s timer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			screen = next(screen);
			show(screen);
			screen.findViewById(R.id.tv_agree).performClick();
			System.out.println("  -> tapped 同意");
			screen = next(screen);
			show(screen);
			((EditText) screen.findViewById(R.id.user_name)).setText("zhangsan");
			((EditText) screen.findViewById(R.id.password)).setText("123456");
			screen.findViewById(R.id.login).performClick();
			System.out.println("  -> logging in as zhangsan");
			final Activity login = screen;
			TestServer.await(new Callable<Boolean>() {
				public Boolean call() {
					return login.isFinishing();
				}
			});
			screen = next(screen);
			// Let the main screen's first requests (courses, profile, update check) answer.
			for (int i = 0; i < 25; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(40);
			}
			show(screen);
			if (screen instanceof SlidingFragmentActivity) {
				((SlidingFragmentActivity) screen).toggle();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("  -> opened the sliding menu");
				show(screen);
			}
		} finally {
			server.stop();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that from started last. */
	private static Activity next(Activity from) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened no screen", intent);
		return open(intent);
	}

	private static void show(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("[" + screen.getClass().getSimpleName() + "] " + String.join(" | ", texts));
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
			if (view instanceof EditText && ((EditText) view).length() > 0) {
				text = ((EditText) view).getText();
			}
			if (text != null && text.toString().trim().length() > 0) {
				String t = text.toString().trim().replace('\n', ' ');
				texts.add(t.length() > 60 ? t.substring(0, 60) + "…" : t);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
