/*
 * Opens the course page for course c101 against the test server, with Wi-Fi reported as connected,
 * and waits until the chapter fragment has rows. Each test clicks rows of the pinned list, found
 * by item id through row(), and checks what follows: the video path handed to the player, the
 * Intent started for a document, the screens for homework, forum, test and live items, state
 * restored after recreation, and study seconds kept locally and then uploaded. After each test the
 * page is paused, stopped and destroyed, and the server is stopped.
 */
package com.zaldevo.imooc.ui.showmooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.mediaplayer.ResourceIds;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.ui.chapter.ChapterFragment;
import com.zaldevo.imooc.ui.homework.MCHomeworkListActivity;
import com.zaldevo.imooc.ui.live.MCLiveOnLineActivity;
import com.zaldevo.imooc.ui.question.ListScreens;
import com.zaldevo.imooc.ui.themeforum.ThemeForumInfoActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServer;

/** The course page: the server's chapters, a video played in the player, the other items' screens, study time. */
@RunWith(RobolectricTestRunner.class)
public class ShowMoocActivityTest {

	private StandInServer server;
	private ActivityController<ShowMoocActivity> controller;
	private ShowMoocActivity page;
	private ChapterFragment chapters;

	@Before
	public void openCourseC101() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		// Both the TYPE_WIFI entry and the active network are set, so lookups by type and by
		// active network both see a connected Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);

		// parse returns the base type, hence the cast; the page receives the whole course object
		// through the "course" extra.
		Course course = (Course) new Course().parse(new JSONObject().put("id", "c101").put("name", "Java程序设计").put("focus", 1));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMoocActivity.class);
		intent.putExtra("course", course);
		controller = Robolectric.buildActivity(ShowMoocActivity.class, intent).setup();
		page = controller.get();
		// The chapter fragment is found by type among the page's fragments; if none matched,
		// chapters stays null and the wait below would throw.
		for (Fragment f : page.getFragmentManager().getFragments()) {
			if (f instanceof ChapterFragment) {
				chapters = (ChapterFragment) f;
			}
		}
		// Chapters load from the server after setup, so each test starts only once the first rows
		// exist.
		TestServer.await(() -> chapters.getItems().size() > 0);
	}

	@After
	public void tearDown() {
		// The page is taken down through pause, stop and destroy before the server stops.
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Linear search for the list position whose section has itemId; rows without a section are
	 * skipped. It fails the test when no row matches.
	 */
	private int row(String itemId) {
		for (int i = 0; i < chapters.getItems().size(); i++) {
			StudyItem s = chapters.getItems().get(i).getSection();
			if (s != null && itemId.equals(s.getId())) {
				return i;
			}
		}
		throw new AssertionError("no row " + itemId);
	}

	@Test
	public void showsTheServersChaptersPlaysAVideoAndOpensADocument() throws Exception {
		// One header row per chapter, then its items, in the server's order.
		int rows = 0;
		// For example, two chapters with 3 and 4 sections give (1 + 3) + (1 + 4) = 9 rows.
		for (JSONObject ch : chaptersOfC101()) {
			rows += 1 + ch.optJSONArray("sections").length();
		}
		assertEquals(rows, chapters.getItems().size());
		assertEquals("第一章 Java概述", chapters.getItems().get(0).getChapter().getName());

		ListView list = page.findViewById(R.id.pinnedListview);
		// performItemClick with a null view calls the list's item click listener directly for that
		// position.
		list.performItemClick(null, row("it10111"), 0);
		// The surface is looked up with the media library's resource id, not the app's R.
		VideoView video = page.player.getView().findViewById(ResourceIds.IdRes.mp4_surface_view);
		// Robolectric's shadow records the path the VideoView was given; no media is decoded.
		assertEquals(server.getBaseUrl() + "/learnspace/video/c101/1-1.mp4", shadowOf(video).getVideoPath());
		assertEquals("it10111", page.getCurrentSection().getId());
		assertEquals(StudyItem.SectionStatus.MC_SECTION_PLAYING, page.getCurrentSection().getSectionStatus());

		list.performItemClick(null, row("it10113"), 0);
		// A document item starts OfficeActivity at once, so no wait is needed here, unlike in
		// open().
		Intent doc = shadowOf(page).getNextStartedActivity();
		assertEquals(OfficeActivity.class.getName(), doc.getComponent().getClassName());
		assertEquals("it10113", ((StudyItem) doc.getSerializableExtra("section")).getId());
	}

	/** Taps an item's row; the screen it starts (after the server's answer, for a test). */
	private Intent open(String itemId) throws Exception {
		((ListView) page.findViewById(R.id.pinnedListview)).performItemClick(null, row(itemId), 0);
		// peek is used inside the wait so that checking does not consume the Intent; get then
		// takes it.
		TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void homeworkTopicTestAndLiveItemsOpenTheirScreensWithTheServersData() throws Exception {
		// Each returned Intent builds the real target screen, which loads its own data from the
		// server; the homework list counts as loaded once its adapter holds 6 entries.
		MCHomeworkListActivity homework = Robolectric.buildActivity(MCHomeworkListActivity.class, open("it10125")).setup().get();
		TestServer.await(() -> homework.adapter.getCount() == 6);

		ThemeForumInfoActivity forum = Robolectric.buildActivity(ThemeForumInfoActivity.class, open("th1")).setup().get();
		ListView replies = ListScreens.listIn(forum.getWindow().getDecorView());
		// Only the first ForumReply in the adapter decides the result: the wait succeeds when it
		// is r1, and returns false while the adapter is null or holds no reply.
		TestServer.await(() -> {
			for (int i = 0; replies.getAdapter() != null && i < replies.getAdapter().getCount(); i++) {
				if (replies.getAdapter().getItem(i) instanceof ForumReply) {
					return "r1".equals(((ForumReply) replies.getAdapter().getItem(i)).getId());
				}
			}
			return false;
		});

		// No screen is built for a test item; its model travels in the Intent as a Parcelable,
		// with the countdown in ms (600000 ms = 10 minutes).
		MCTestModel test = open("it10122").getParcelableExtra("MCTestModel");
		assertEquals("t1", test.getId());
		assertEquals(600000L, test.getCountdownMillis());

		MCLiveOnLineActivity live = Robolectric.buildActivity(MCLiveOnLineActivity.class, open("lv1")).setup().get();
		TextView name = live.findViewById(R.id.live_name);
		// The live title is set after the server answers, so the wait compares the exact text.
		TestServer.await(() -> "Java直播答疑（进行中）".equals(name.getText().toString()));
	}

	@Test
	public void theForumAndTheLinkPagesMenuComeBackWhenTheirScreensAreRecreated() throws Exception {
		ActivityController<ThemeForumInfoActivity> forum = Robolectric.buildActivity(ThemeForumInfoActivity.class, open("th1")).setup();
		// recreate destroys and rebuilds the activity, so the replies list is looked up in the new
		// window; the old views belong to the destroyed instance.
		forum.recreate();
		ListView replies = ListScreens.listIn(forum.get().getWindow().getDecorView());
		TestServer.await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 3);

		ActivityController<com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity> link = Robolectric.buildActivity(
				com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity.class, open("it10114")).setup();
		link.get().findViewById(R.id.more_menu).performClick();
		// Idling the main looper lets the menu's fragment transaction run before recreation and
		// again after it; the DialogFragment tagged "showMore" must then be showing in the new
		// instance.
		shadowOf(Looper.getMainLooper()).idle();
		link.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.DialogFragment menu = (android.app.DialogFragment) link.get().getFragmentManager().findFragmentByTag("showMore");
		assertTrue(menu.getDialog().isShowing());
	}

	/**
	 * Reads c101's chapters from the server's store, the same data the page loaded, in array
	 * order.
	 */
	private java.util.List<JSONObject> chaptersOfC101() {
		java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
		org.json.JSONArray a = server.getStore().course("c101").optJSONArray("chapters");
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	@Test
	public void studyTimeOfAPlayedVideoReachesTheServer() throws Exception {
		ListView list = page.findViewById(R.id.pinnedListview);
		int row = row("it10111");
		list.performItemClick(null, row, 0);
		// 90 s in the foreground (one timer save at 60 s), then the page goes to the background,
		// and its player pauses.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertTrue(page.player.isPlaying());
		controller.pause();
		assertFalse(page.player.isPlaying());
		// The local record for the item carries the pending seconds as a string in its parentCid
		// field: "90" after 90 s of play.
		assertEquals("90", StudyRecordStore.queryRecords("id=?", new String[] { "it10111" }, page).get(0).getParentCid());

		// The row's record icon uploads the pending time before it shows the record.
		final JSONObject record = server.getStore().find("records", "itemId", "it10111");
		// The server total before the upload; the wait below expects exactly 90 more.
		final int before = record.optInt("studyTime");
		// The row is bound fresh from the adapter so that its icon has this row's click listener.
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(R.id.scom_duration).performClick();
		TestServer.await(() -> record.optInt("studyTime") == before + 90);
		// After the upload the local pending value is reset to "0", so the same seconds are not
		// sent twice.
		TestServer.await(() -> "0".equals(StudyRecordStore.queryRecords("id=?", new String[] { "it10111" }, page).get(0).getParentCid()));

		// Back in the foreground the video plays on and is timed again.
		controller.resume();
		assertTrue(page.player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		controller.pause();
		// Only the 30 s since resume are pending, so the count started again from 0 rather than
		// from the uploaded 90.
		assertEquals("30", StudyRecordStore.queryRecords("id=?", new String[] { "it10111" }, page).get(0).getParentCid());
	}
}
