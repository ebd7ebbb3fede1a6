/*
 * Opens the live lesson screen for a lesson id and checks its texts, its enter button and where
 * that button leads. open() waits until the name view has text, which shows the lesson details
 * have arrived. No login is made in this class.
 */
package com.zaldevo.imooc.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import cn.com.calvotra.mooc.TestServer;
import cn.com.quabetra.AppResources;

import java.time.LocalTime;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MCLiveOnLineActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private MCLiveOnLineActivity open(String itemsId) throws Exception {
		Intent intent = new Intent().putExtra("itemsId", itemsId);
		final MCLiveOnLineActivity activity = Robolectric.buildActivity(MCLiveOnLineActivity.class, intent).setup().get();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) activity.findViewById(AppResources.IdResources.live_name)).getText().length() > 0;
			}
		});
		return activity;
	}

	@Test
	public void aLiveLessonOpensItsRoom() throws Exception {
		MCLiveOnLineActivity activity = open("lv1");
		assertEquals("Java直播答疑（进行中）", ((TextView) activity.findViewById(AppResources.IdResources.live_name)).getText().toString());
		assertEquals("第二章面向对象重点难点讲解。", ((TextView) activity.findViewById(AppResources.IdResources.live_note)).getText().toString());
		Button enter = (Button) activity.findViewById(AppResources.IdResources.come_in_live);
		assertTrue(enter.isEnabled());

		enter.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MCLiveHomeActivity.class.getName(), started.getComponent().getClassName());
		// The URL passed to MCLiveHomeActivity must start with the server's room page; the URL
		// itself is the failure message.
		assertTrue(started.getStringExtra("url"), started.getStringExtra("url").startsWith(server.getBaseUrl() + "/files/live/room.html"));
	}

	@Test
	public void aFinishedLessonWithoutReplayCannotBeEntered() throws Exception {
		// Two days ago from 01:00 to 02:00: one day, so the time shows the start and the end.
		int sinceMidnight = LocalTime.now().toSecondOfDay() / 60;
		server.getStore().find("lives", "id", "lv2").put("startMinutes", 60 - 2880 - sinceMidnight)
				.put("endMinutes", 120 - 2880 - sinceMidnight);
		MCLiveOnLineActivity activity = open("lv2");
		Button enter = (Button) activity.findViewById(AppResources.IdResources.come_in_live);
		assertFalse(enter.isEnabled());
		assertEquals("直播未开始哦~", enter.getText().toString());
		String time = ((TextView) activity.findViewById(AppResources.IdResources.live_time)).getText().toString();
		// The pattern accepts any digit after 01:0 and 02:0, so a minute passing between computing
		// the offsets and rendering still matches.
		assertTrue(time, time.matches(".*日 01:0\\d-02:0\\d"));
	}
}
