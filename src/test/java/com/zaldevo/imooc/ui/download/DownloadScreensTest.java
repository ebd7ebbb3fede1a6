/*
 * Drives the course page's download flow against a test server, then checks the two download
 * screens over what that flow left behind. The @Before method resets the download session, logs
 * in, loads the first course, picks two sections in the download dialog and waits until both tasks
 * report complete. Each test then reads that shared state from DbSession.downloadTasks and the
 * downloaded video file. The first test hosts the course-list fragment and follows its row to the
 * sections screen; the second lists the sections, taps the video and opens the offline player with
 * the intent it produced.
 */
package com.zaldevo.imooc.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A video and a courseware section downloaded from the course page, and the downloads screens over them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

	/**
	 * Started in download() and stopped in stop(), so each test runs against its own server.
	 */
	private StandInServer server;
	/**
	 * Robolectric's application, used to build intents and as the loader's context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The completed item stored under "it10111", kept so the second test can compare the player's
	 * file path with it.
	 */
	private DownloadItem video;

	/**
	 * Runs before each test, so both tests start from the same two completed downloads.
	 */
	@Before
	public void download() throws Exception {
		// DbSession keeps its session in a static field named instance; setting it to null through
		// reflection means it no longer holds the object from an earlier test in the same process.
		Field instance = DbSession.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The task map is static too; without clearing it, the completion wait below could pass on
		// tasks left by an earlier test.
		DbSession.downloadTasks.clear();
		// the storage folder differs per test; the app sets the path constants once per process
		AppConstants.init();
		// Deleting any earlier copy of the video means the isFile check in the second test can
		// only be met by this run's download.
		new File(AppConstants.DOWNLOAD_ROOT_PATH, "it10111.mp4").delete();
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		// A one-slot array lets the anonymous callback hand the first course out, since it can
		// only capture effectively final locals.
		final Object[] got = new Object[1];
		// The course arrives through the callback, so the test polls got[0] with await rather than
		// reading it at once.
		new ContentLoader().loadCourses(1, null, new ResultCallback() {
			public void onResult(ApiResult2 r, List l) {
				got[0] = l.get(0);
			}
		}, context);
		await(() -> got[0] != null);
		// The course page, opened with the course the list passes: 下载, pick the first video and
		// the courseware, confirm.
		Intent intent = new Intent(context, ShowMoocActivity.class).putExtra("course", (Course) got[0]);
		// setup() takes the activity through create, start and resume, so its views exist; the
		// chapter list still fills later, hence the wait on the adapter count.
		ShowMoocActivity page = Robolectric.buildActivity(ShowMoocActivity.class, intent).setup().get();
		final ListView chapters = (ListView) page.findViewById(R.id.pinnedListview);
		await(() -> chapters.getAdapter().getCount() > 0);
		page.findViewById(R.id.download_tv).performClick();
		// The download button opens a dialog, and ShadowDialog returns the most recently shown
		// one, which is the section picker.
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView sections = (ListView) picker.findViewById(R.id.listview);
		// Position 2 is checked before it is clicked, so the clicks below select the intended
		// rows.
		assertEquals("2.2 面向对象三分屏课件", ((StudyItem) sections.getAdapter().getItem(2)).getTitle());
		sections.performItemClick(null, 0, 0);
		sections.performItemClick(null, 2, 0);
		picker.findViewById(R.id.tv_commit).performClick();
		// Both tasks must exist and both items must report complete; the null checks come first so
		// getItem() is never called on a missing task.
		await(() -> DbSession.downloadTasks.get("it10111") != null && DbSession.downloadTasks.get("it10123SFP") != null
				&& DbSession.downloadTasks.get("it10123SFP").getItem().isComplete()
				&& DbSession.downloadTasks.get("it10111").getItem().isComplete());
		video = DbSession.downloadTasks.get("it10111").getItem();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Passes each wait in this class to TestServer.await.
	 */
	private static void await(Callable<Boolean> c) throws Exception {
		TestServer.await(c);
	}

	@Test
	public void downloadsListShowsTheCourseAndOpensItsSections() throws Exception {
		// A bare FragmentActivity is enough to host the fragment; commitNow attaches it at once,
		// and idling the main looper lets posted work run before the adapter is read.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DownloadCourseListFragment fragment = new DownloadCourseListFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// One row, because both items downloaded in download() belong to the same course.
		assertEquals(1, fragment.adapter.getCount());
		View row = fragment.adapter.getView(0, null, null);
		assertEquals("Java程序设计", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.learnedcount_tv)).getText().toString());

		// Calling onItemClicked directly skips the ListView click path; getNextStartedActivity
		// then returns the intent the fragment started.
		fragment.onItemClicked(fragment.adapter.getItem(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadSectionsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("c101", next.getStringExtra("courseId"));
		assertEquals("Java程序设计", next.getStringExtra("courseName"));
	}

	@Test
	public void sectionsScreenListsItemsAndOpensCompletedVideoOffline() throws Exception {
		// These extras match the ones the first test expects from the course list, so the screen
		// opens as it would from there.
		Intent intent = new Intent(context, DownloadSectionsActivity.class);
		intent.putExtra("courseId", "c101");
		intent.putExtra("courseName", "Java程序设计");
		DownloadSectionsActivity sections = Robolectric.buildActivity(DownloadSectionsActivity.class, intent).setup().get();
		ListView list = (ListView) sections.findViewById(R.id.mListView);
		// Two rows, one per item downloaded in download(): row 0 is the video and row 1 the
		// courseware.
		assertEquals(2, list.getAdapter().getCount());
		View sfp = list.getAdapter().getView(1, null, list);
		assertEquals("2.2 面向对象三分屏课件", ((TextView) sfp.findViewById(R.id.name)).getText().toString());
		// Level 3 on the control's background is what both completed rows show.
		assertEquals(3, sfp.findViewById(R.id.download_controll).getBackground().getLevel());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.1 Java的历史与特点", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(3, row.findViewById(R.id.download_controll).getBackground().getLevel());

		// Tapping the completed video row starts the offline player.
		list.performItemClick(row, 0, 0);
		Intent play = shadowOf(sections).getNextStartedActivity();
		assertEquals(OfflinePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("it10111.mp4", play.getStringExtra("filename"));
		// The player receives the user id saved in ConfigStore under USER_ID_KEY.
		assertEquals(com.zaldevo.imooc.logic.config.ConfigStore.get(AppConstants.USER_ID_KEY, context), play.getStringExtra("userid"));
		// Opening it keeps a local study record for the item, with no pending time yet.
		CourseChapter record = StudyRecordStore.queryRecords("id=?", new String[] { "it10111" }, sections).get(0);
		// The record is looked up by the item id; its course id must be c101 and its parent id
		// "0".
		assertEquals("c101", record.getCid());
		assertEquals("0", record.getParentCid());

		// The player is built from the exact intent the sections screen started.
		OfflinePlayerActivity player = Robolectric.buildActivity(OfflinePlayerActivity.class, play).setup().get();
		// fileName is private, so reflection reads the path the player resolved; it must equal the
		// downloaded item's path and name an existing file.
		Field f = OfflinePlayerActivity.class.getDeclaredField("fileName");
		f.setAccessible(true);
		assertEquals(video.getFilePath(), f.get(player));
		assertTrue(new File((String) f.get(player)).isFile());
	}
}
