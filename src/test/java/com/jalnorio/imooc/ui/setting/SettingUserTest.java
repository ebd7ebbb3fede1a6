/*
 * Logs in against a fresh server before each test and keeps that server's JSON record for the
 * user, so the tests can check what reached it. Child screens are driven through answer, which
 * takes the intent the settings screen started for result, builds that screen from it, runs an
 * Action on it, requires it to finish and feeds its result code and intent back to the caller. The
 * photo test writes a PNG into the cache, plays both the picker and the cropping app by answering
 * their intents itself, then checks the saved avatar path, the upload count, the user's photo
 * field and the avatar broadcast.
 */
package com.jalnorio.imooc.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/**
 * The user settings screen: gender and signature chosen on their screens reach the stand-in and
 * show when the screen is opened again; a photo picked from a file is cropped, uploaded and its
 * saved file becomes the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingUserTest {

	private StandInServer server;
	/**
	 * The server's record for the logged-in user; the tests poll its fields after an await, so
	 * they rely on the server updating this same object.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		// The server must run before login, which the next line performs against it.
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		user = server.getStore().userByLogin("zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * One step performed on a child screen; it may throw, so file and bitmap work needs no local
	 * catch.
	 */
	interface Action {
		void on(Activity screen) throws Exception;
	}

	/** Runs the screen the caller started and hands its result back. */
	private static void answer(Activity caller, Class<? extends Activity> screen, Action action) throws Exception {
		// Takes the next start-for-result recorded on the caller and fails if it targets a screen
		// class other than the expected one.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// Building from the started intent hands the child any extras the caller put in it.
		Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
		action.on(activity);
		// The child must have called finish; without it no result would be returned.
		assertTrue(activity.isFinishing());
		// Delivers the child's result code and intent to the caller's onActivityResult, as the
		// system would on return.
		shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
	}

	private static void touch(Activity activity, int id) {
		// Sends only an ACTION_DOWN at (5, 5), with no ACTION_UP, so the gender screen has to
		// react to the press itself.
		long now = SystemClock.uptimeMillis();
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void genderAndSignatureReachTheServerAndShowOnReturn() throws Exception {
		SettingUserMoocActivity activity = Robolectric.buildActivity(SettingUserMoocActivity.class).setup().get();

		activity.findViewById(R.id.genderLayout).performClick();
		answer(activity, SettingUserGenderMoocActivity.class, new Action() {
			public void on(Activity screen) {
				touch(screen, R.id.female_layout);
			}
		});
		// The chosen gender shows as soon as the result comes back, before any server round trip
		// is awaited.
		assertEquals("女", text(activity, R.id.genderValueTV));

		activity.findViewById(R.id.signature_layout).performClick();
		answer(activity, SettingUserSignMoocActivity.class, new Action() {
			public void on(Activity sign) {
				((EditText) sign.findViewById(R.id.setting_user_sign_ET)).setText("每天进步一点点");
				sign.findViewById(R.id.sure).performClick();
			}
		});
		assertEquals("每天进步一点点", text(activity, R.id.signValueTV));

		// The server is updated asynchronously; wait until both values appear in the user record.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return "女".equals(user.optString("gender")) && "每天进步一点点".equals(user.optString("sign"));
			}
		});
		// A newly built screen must read both values back, showing they outlast the first screen.
		SettingUserMoocActivity again = Robolectric.buildActivity(SettingUserMoocActivity.class).setup().get();
		assertEquals("女", text(again, R.id.genderValueTV));
		assertEquals("每天进步一点点", text(again, R.id.signValueTV));
	}

	@Test
	public void pickedPhotoIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
		final SettingUserMoocActivity activity = Robolectric.buildActivity(SettingUserMoocActivity.class).setup().get();
		final File picked = new File(activity.getCacheDir(), "picked.png");
		// A solid 320×200 image saved as PNG is the file the picker will return.
		Bitmap source = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.rgb(67, 160, 71));
		java.io.FileOutputStream out = new java.io.FileOutputStream(picked);
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Counting first lets the assertion check for exactly one new upload whatever the server
		// already holds.
		final int uploadsBefore = server.getStore().items("uploads").size();

		activity.findViewById(R.id.head_layout).performClick();
		answer(activity, SettingUserPhotoMoocActivity.class, new Action() {
			public void on(Activity photo) throws Exception {
				photo.findViewById(R.id.DoPhotoLayout).performClick();
				// The DoPhotoLayout click is expected to launch a picker with ACTION_PICK.
				ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
				assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
				// Answers the picker with the file's URI, as a gallery app would.
				shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
				// the crop app cuts the picked file to the size asked for
				ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
				assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
				// Acts as the crop app: decodes the file the screen passed, takes the top-left
				// square of side min(320, 200) = 200, scales it to the outputX × outputY the
				// screen asked for, and returns it in the "data" extra.
				Bitmap whole = android.graphics.BitmapFactory.decodeFile(crop.intent.getData().getPath());
				int side = Math.min(whole.getWidth(), whole.getHeight());
				Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(whole, 0, 0, side, side),
						crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
				shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
				final Activity screen = photo;
				// Upload and save happen after the result returns; the screen finishes only once
				// they are done, so wait for that.
				TestServer.await(new Callable<Boolean>() {
					public Boolean call() {
						return screen.isFinishing();
					}
				});
			}
		});
		// The screen saves the cropped image as temp.jpg under handImageDir, and that path must
		// become the stored avatar path.
		String saved = new File(SettingUserPhotoMoocActivity.handImageDir, "temp.jpg").getAbsolutePath();
		assertEquals(saved, ConfigStore.getAvatarPath(MoocApplication.getAppContext()));
		assertEquals(uploadsBefore + 1, server.getStore().items("uploads").size());
		// The server names the uploaded avatar after the user id.
		assertTrue(user.optString("photo").startsWith("/uploads/avatar-u1001-"));
		Intent changed = null;
		// Keeps the last avatar-changed broadcast the application sent; one is enough to pass.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (AppConstants.ACTION_AVATAR_CHANGED.equals(i.getAction())) {
				changed = i;
			}
		}
		assertTrue(changed != null);
	}
}
