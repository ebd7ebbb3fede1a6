/*
 * Exercises MCMainActivity's sliding menu against a StandInServer that is restarted for each test.
 * main() builds the activity and waits out the record sync it starts with. tap() opens the menu,
 * clicks a row, drains the main looper and returns the fragment then in content_frame. opened()
 * pops the next started activity and checks its class. The tests cover row-to-screen mapping while
 * logged in and out, the unread-notice mark, the study-record upload and the back key.
 */
package com.jalnorio.imooc.ui.index;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.ui.allcourse.AllCourseFragment;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.imooc.ui.setting.SettingFragment;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.NoticeListItem;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.ui.download.DownloadCourseListFragment;
import com.zaldevo.imooc.ui.fragment.CourseListFragment;
import com.zaldevo.imooc.ui.homework.MCHomeworkCourseListFragment;
import com.zaldevo.imooc.ui.homework.MCMyHomeWorkSearchActivity;
import com.zaldevo.imooc.ui.mymooc.EmptyFragment;
import com.zaldevo.imooc.ui.note.MyNoteFragment;
import com.zaldevo.imooc.ui.notice.NoticeListFragment;
import com.zaldevo.imooc.ui.question.ListScreens;
import com.zaldevo.imooc.ui.question.MyQuestionFragment;
import com.zaldevo.imooc.ui.scorm.StudyData;
import com.zaldevo.imooc.ui.search.MCAllCourseSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyQuestionSearchActivity;
import com.zaldevo.imooc.ui.showmooc.CourseLauncher;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The main screen's sliding menu: its rows, the record sync and the back key. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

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

	/** The main screen, once the record sync it starts with has ended. */
	private static MCMainActivity main() throws Exception {
		final MCMainActivity main = Robolectric.buildActivity(MCMainActivity.class).setup().get();
		// The sync icon animates while a sync runs, so a null animation is taken as its end;
		// syncRowUploadsPendingStudyTime ends its own sync wait the same way.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.synrecord_icon).getAnimation() == null;
			}
		});
		return main;
	}

	/** Taps a menu row with the menu open; the content is what the row puts there. */
	private static Object tap(MCMainActivity main, int row) {
		// The menu is shown first so the row is clicked as a user would click it. idle() then runs
		// the fragment transaction the click posts to the main looper; without it,
		// findFragmentById could still return the previous fragment.
		main.showMenu();
		main.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void opened(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the Intent it returns, so each call checks one start, and
		// a second call for the same start finds nothing. The screen's simple name labels the
		// failure when no start happened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void eachRowPutsItsScreenInPlaceAndTheTitleSearchOpensTheOneForIt() throws Exception {
		TestServer.login("zhangsan", "123456");
		MCMainActivity main = main();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllCourseFragment);
		main.findViewById(R.id.search_layout1).performClick();
		opened(main, MCAllCourseSearchActivity.class);

		// The all-course row puts a CourseListFragment in place and closes the menu, and the right
		// image of its title bar opens the same all-course search.
		assertTrue(tap(main, R.id.allcourse_layout) instanceof CourseListFragment);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.getTitleView().findViewById(R.id.right_image).performClick();
		opened(main, MCAllCourseSearchActivity.class);
		assertTrue(tap(main, R.id.download_layout) instanceof DownloadCourseListFragment);
		assertTrue(tap(main, R.id.mymessage_layout) instanceof NoticeListFragment);
		assertTrue(tap(main, R.id.setting_layout) instanceof SettingFragment);
		assertTrue(tap(main, R.id.mycourse_layout) instanceof AllCourseFragment);
		// "我的自测" has no screen of its own: an empty page under that title.
		assertTrue(tap(main, R.id.mytest_layout) instanceof EmptyFragment);
		assertEquals("我的自测", ((TextView) main.getTitleView().findViewById(R.id.mid_tv)).getText().toString());
		// Notes and questions: the search of the title bar shown searches them.
		assertTrue(tap(main, R.id.mynote_layout) instanceof MyNoteFragment);
		main.findViewById(R.id.search_layout1).performClick();
		opened(main, MCMyNoteSearchActivity.class);
		assertTrue(tap(main, R.id.myquestion_layout) instanceof MyQuestionFragment);
		main.findViewById(R.id.search_layout1).performClick();
		opened(main, MCMyQuestionSearchActivity.class);
		// Homework: the user's courses with their homework counts, and the homework search.
		final MCHomeworkCourseListFragment homework = (MCHomeworkCourseListFragment) tap(main, R.id.myhomework_layout);
		assertEquals("我的作业", ((TextView) main.getTitleView().findViewById(R.id.mid_tv)).getText().toString());
		// The homework list loads from the server after the tap, so the test waits for a count of
		// 3 before reading the rows.
		TestServer.await(() -> homework.adapter.getCount() == 3);
		// Each row is reduced to "name count", so the assert message lists every row when the
		// expected one is missing.
		java.util.List<String> courses = new java.util.ArrayList<String>();
		for (int i = 0; i < homework.adapter.getCount(); i++) {
			QuestionItem course = (QuestionItem) homework.adapter.getItem(i);
			courses.add(course.getCourseName() + " " + course.getCount());
		}
		assertTrue(courses.toString(), courses.contains("Java程序设计 6"));
		main.getTitleView().findViewById(R.id.right_image).performClick();
		opened(main, MCMyHomeWorkSearchActivity.class);
	}

	@Test
	public void loggedOutTheUsersOwnRowsAskForLogin() throws Exception {
		// No login happens in this test, so the login picture shows. Each of the user's own rows
		// leaves AllCourseFragment in place and starts MCNewLoginActivity instead of its screen.
		MCMainActivity main = main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_pic).getVisibility());
		for (int row : new int[] { R.id.mycourse_layout, R.id.mynote_layout, R.id.myquestion_layout,
				R.id.mymessage_layout, R.id.mytest_layout, R.id.myhomework_layout, R.id.login_pic }) {
			assertTrue(tap(main, row) instanceof AllCourseFragment);
			opened(main, MCNewLoginActivity.class);
		}
		// Downloads need no login: the row switches the content and starts nothing, which the null
		// next-started Intent checks.
		assertTrue(tap(main, R.id.download_layout) instanceof DownloadCourseListFragment);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void unreadNoticesMarkTheMessagesRowUntilTheyAreRead() throws Exception {
		TestServer.login("zhangsan", "123456");
		MCMainActivity main = main();
		final View mark = main.findViewById(R.id.new_image);
		final NoticeListFragment notices = (NoticeListFragment) tap(main, R.id.mymessage_layout);
		final ListView list = ListScreens.listIn(notices.getView());
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// ListView.getCount includes header and footer views, so the list has loaded only
				// once the count exceeds them.
				return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mark.getVisibility());
		// Read one at a time: the menu is told the count left after each.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof NoticeListItem && ((NoticeListItem) item).isUnread()) {
				final int told = noticeChanges();
				// getView(i, null, list) builds a row view for the click, because performItemClick
				// takes a view along with the position and the id, here both i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				TestServer.await(new Callable<Boolean>() {
					public Boolean call() {
						return noticeChanges() > told;
					}
				});
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mark.getVisibility());
	}

	/**
	 * Counts every ACTION_NOTICE_CHANGED broadcast the application has sent so far in this test,
	 * as kept by the application's shadow.
	 */
	private int noticeChanges() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += AppConstants.ACTION_NOTICE_CHANGED.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private int serverSeconds(String itemId) {
		return serverSeconds("records", "itemId", itemId);
	}

	/**
	 * Returns the studyTime of u1001's entry in the given store collection whose key field equals
	 * id. It returns 0 when there is no such entry, so a first upload counts up from 0.
	 */
	private int serverSeconds(String records, String key, String id) {
		for (JSONObject r : server.getStore().items(records)) {
			if ("u1001".equals(r.optString("uId")) && id.equals(r.optString(key))) {
				return r.optInt("studyTime");
			}
		}
		return 0;
	}

	@Test
	public void syncRowUploadsPendingStudyTime() throws Exception {
		// Three seconds of another user's on the same video, kept on this device for him.
		TestServer.login("lisi", "abc123");
		CourseLauncher.startStudyRecord("it10111", "it10111", "video", context);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		CourseLauncher.stopStudyRecord("it10111");
		TestServer.login("zhangsan", "123456");
		final MCMainActivity main = main();
		// Seven seconds of two videos each, timed as the player times it, and five seconds of a
		// SCO, not yet sent.
		for (String item : new String[] { "it10111", "it10121" }) {
			CourseLauncher.startStudyRecord(item, item, "video", context);
			CourseLauncher.saveStudyProgress(item, "c101", 600000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			CourseLauncher.stopStudyRecord(item);
		}
		// The first pending record reads "7" under zhangsan and "3" under lisi, the seconds each
		// login timed. This shows that switching the login switches which pending record the query
		// sees.
		assertEquals("7", StudyRecordStore.queryRecords("study_time>0", null, context).get(0).getParentCid());
		TestServer.login("lisi", "abc123");
		assertEquals("3", StudyRecordStore.queryRecords("study_time>0", null, context).get(0).getParentCid());
		TestServer.login("zhangsan", "123456");
		// before is read after switching back to zhangsan, so the sum below checks only the 7
		// seconds this sync adds for it10111.
		int before = serverSeconds("it10111");
		StudyData.pending("it10124", "sco101241", "5", context);

		// A second tap while the sync runs starts no second upload.
		main.findViewById(R.id.synrecord_layout).performClick();
		// The second click comes while the first sync still runs. The exact sum before + 7 below
		// would fail if a second upload had added the seconds again.
		main.findViewById(R.id.synrecord_layout).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.synrecord_icon).getAnimation() == null;
			}
		});
		assertEquals(before + 7, serverSeconds("it10111"));
		// queryRecords returns null here, not an empty list, once no record with study_time>0
		// remains, meaning every pending second was sent and cleared.
		assertNull(StudyRecordStore.queryRecords("study_time>0", null, context));
		// The SCO time goes once, after both videos have answered.
		assertEquals(5, serverSeconds("scoRecords", "scoId", "sco101241"));
		assertEquals("同步学习记录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOpensTheMenuThenOffersToExit() throws Exception {
		MCMainActivity main = main();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// Back is sent straight to onKeyUp. The first press only opens the menu. The second press,
		// with the menu shown, posts an exit dialog tagged 退出 that shows after idle(), and the
		// activity keeps running.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertNull(main.getFragmentManager().findFragmentByTag("退出"));
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment exit = (DialogFragment) main.getFragmentManager().findFragmentByTag("退出");
		assertTrue(exit.getDialog().isShowing());
		assertEquals("确定要退出吗？", ((TextView) exit.getDialog().findViewById(R.id.content)).getText().toString());
		assertFalse(main.isFinishing());
	}
}
