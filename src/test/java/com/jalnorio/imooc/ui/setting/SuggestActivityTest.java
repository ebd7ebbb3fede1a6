/*
 * Starts a server, logs in and opens SuggestActivity before each test, then feeds content and
 * contact pairs through send, which returns the toast shown on clicking send. Refused input must
 * produce the screen's own message string and leave the server's feedback list empty. Accepted
 * input must finish the screen, show the success message, and be stored in order with the user's
 * id.
 */
package com.jalnorio.imooc.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Feedback: the screen refuses an empty or over-long text and a contact that is neither phone,
 * e-mail nor QQ with its own messages, sending nothing; a good one is stored by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	private StandInServer server;
	private SuggestActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String send(String content, String contact) {
		((EditText) activity.findViewById(R.id.content)).setText(content);
		((EditText) activity.findViewById(R.id.contact_content)).setText(contact);
		// Clearing toasts first makes a send that shows none return null rather than an earlier
		// message.
		ShadowToast.reset();
		activity.findViewById(R.id.send).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void badFeedbackIsRefusedWithTheCodesMessage() {
		// 401 characters is one past the 400 that the good-feedback test shows is accepted.
		char[] long401 = new char[401];
		java.util.Arrays.fill(long401, '字');
		assertEquals(activity.getString(R.string.suggest_tip_null), send("", "13800138000"));
		assertEquals(activity.getString(R.string.suggest_tip_long), send(new String(long401), "13800138000"));
		assertEquals(activity.getString(R.string.contact_tip_null), send("播放器卡顿", ""));
		// Every bad contact gets the same contact_error message; the value itself is passed as the
		// assertion message, so a failure names it.
		for (String bad : new String[] {"1234", "138-0013-8000", "zhang@", "0123456", "abc"}) {
			assertEquals(bad, activity.getString(R.string.contact_error), send("播放器卡顿", bad));
		}
		assertFalse(activity.isFinishing());
		// No refused send may reach the server.
		assertEquals(0, server.getStore().items("feedback").size());
	}

	@Test
	public void goodFeedbackReachesTheServer() throws Exception {
		char[] exactly400 = new char[400];
		java.util.Arrays.fill(exactly400, '好');
		String[][] good = {{"视频播放时偶尔卡顿", "13800138000"}, {"希望增加夜间模式", "zhang.san@mail.example"},
				{new String(exactly400), "10001"}};
		for (final String[] g : good) {
			// A fresh screen each round, because a good send finishes the previous one.
			activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
			// null means the input passed validation with no immediate toast; the success message
			// comes only after the server answers.
			assertEquals(null, send(g[0], g[1]));
			TestServer.await(new Callable<Boolean>() {
				public Boolean call() {
					return activity.isFinishing();
				}
			});
			assertEquals(activity.getString(R.string.suggest_success), ShadowToast.getTextOfLatestToast());
		}
		List<JSONObject> stored = server.getStore().items("feedback");
		// Three sends must yield three items in send order, each tagged with the logged-in user's
		// id.
		assertEquals(3, stored.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(good[i][0], stored.get(i).optString("content"));
			assertEquals(good[i][1], stored.get(i).optString("contact"));
			assertEquals("u1001", stored.get(i).optString("uId"));
		}
	}
}
