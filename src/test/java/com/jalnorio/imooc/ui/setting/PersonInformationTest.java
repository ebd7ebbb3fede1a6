/*
 * Tests MCPersonInformationActivity against a StandInServer with zhangsan logged in. user is that
 * account's JSON record in the server store, and the waits read it as the screen's requests change
 * it. open() builds the screen and waits until the nickname field has text, and text() reads any
 * TextView. Each started-for-result Intent is taken from the shadow and answered by hand with
 * receiveResult, which stands for the editor, the album pick and the crop step.
 */
package com.jalnorio.imooc.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The personal-information screen: nickname and gender changes reach the stand-in and show when
 * the screen is opened again, in the menu header and in user settings; an avatar picked from a file is cropped, uploaded, saved on the
 * server and its URL stored where the menu header reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonInformationTest {

	private StandInServer server;
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		user = server.getStore().userByLogin("zhangsan");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MCPersonInformationActivity open() throws Exception {
		final MCPersonInformationActivity activity = Robolectric.buildActivity(MCPersonInformationActivity.class)
				.setup().get();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.nickname_context).length() > 0;
			}
		});
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameAndGenderReachTheServerAndShowOnReturnInTheMenuAndUserSettings() throws Exception {
		// The main screen is built first so that its menu header exists to show the new nickname,
		// which is checked at the end.
		final MCMainActivity main = Robolectric.buildActivity(MCMainActivity.class).setup().get();
		final MCPersonInformationActivity activity = open();
		assertEquals(user.optString("nickName"), text(activity, R.id.nickname_context));

		// nickname: the editor gets the old name and its result goes back to the screen
		activity.findViewById(R.id.relative_nickname).performClick();
		// The editor is started for a result. Building it from that same Intent lets it read the
		// current name passed in.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingNickNameActivity.class.getName(), started.intent.getComponent().getClassName());
		SettingNickNameActivity editor = Robolectric.buildActivity(SettingNickNameActivity.class, started.intent)
				.setup().get();
		assertEquals(user.optString("nickName"), text(editor, R.id.nickname));
		((EditText) editor.findViewById(R.id.nickname)).setText("小张同学");
		editor.findViewById(R.id.edit).performClick();
		assertTrue(editor.isFinishing());
		// The editor's code and Intent go back to the information screen, which sends the new name
		// on. The wait ends once the store's nickName has changed.
		shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return "小张同学".equals(user.optString("nickName"));
			}
		});

		// gender: the second row of the list dialog is 女
		activity.findViewById(R.id.relative_sex).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listviewdialog);
		// Child 1 is the second entry. The screen shows 女 at once, and the store follows later,
		// hence the wait.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("女", text(activity, R.id.sex_context));
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return "女".equals(user.optString("gender"));
			}
		});

		// A second open must read both new values back from the server.
		MCPersonInformationActivity again = open();
		assertEquals("小张同学", text(again, R.id.nickname_context));
		assertEquals("女", text(again, R.id.sex_context));
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return "小张同学".equals(text(main, R.id.nickname));
			}
		});
		// A freshly built SettingUserMoocActivity must show the new gender too.
		assertEquals("女", text(Robolectric.buildActivity(SettingUserMoocActivity.class).setup().get(), R.id.genderValueTV));
	}

	@Test
	public void pickedAvatarIsCroppedUploadedAndItsUrlStored() throws Exception {
		final MCPersonInformationActivity activity = open();
		File picked = new File(activity.getCacheDir(), "picked.png");
		// A 300 by 240 single-colour PNG is written to the cache so that the crop below has a
		// source that is not square.
		Bitmap source = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.rgb(30, 136, 229));
		FileOutputStream out = new FileOutputStream(picked);
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ConfigStore.setAvatarPath(picked.getAbsolutePath(), activity);  // an earlier local avatar
		// the head row offers album (row 0) or camera
		activity.findViewById(R.id.relative_hand).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listviewdialog);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// the crop app: cuts the picked file to the size asked for and returns it as "data"
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// The crop is done by hand: side = min(300, 240) = 240. The top-left 240 by 240 square is
		// scaled to the outputX and outputY the screen put in its crop Intent.
		Bitmap whole = BitmapFactory.decodeFile(crop.intent.getData().getPath());
		int side = Math.min(whole.getWidth(), whole.getHeight());
		Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(whole, 0, 0, side, side),
				crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The wait is on the stored avatar URL, which must point under the server's /uploads/.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ConfigStore.getAvatarUrl(MoocApplication.getAppContext()) != null;
			}
		});
		String url = ConfigStore.getAvatarUrl(MoocApplication.getAppContext());
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/uploads/"));
		assertEquals(null, ConfigStore.getAvatarPath(activity));  // the new URL is what the menu header shows
		// File.length is 0 for a missing file, so this checks that hand_photo.jpg exists and has
		// content.
		assertTrue(new File(MCPersonInformationActivity.IMAGE_DIR, "hand_photo.jpg").length() > 0);
		// the server now gives that file as the user's photo
		assertEquals(url.substring(server.getBaseUrl().length()), user.optString("photo"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
		// and the menu header hears of it
		Intent changed = null;
		// The loop keeps the last ACTION_AVATAR_CHANGED broadcast, whose path extra must be the
		// new URL.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (AppConstants.ACTION_AVATAR_CHANGED.equals(i.getAction())) {
				changed = i;
			}
		}
		assertNotNull(changed);
		assertEquals(url, changed.getStringExtra("path"));
	}
}
