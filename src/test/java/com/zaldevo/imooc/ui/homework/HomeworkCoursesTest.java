/*
 * Checks the homework course list and the homework search screen against a test server, logged in
 * as zhangsan. The list test finds the row for c101 and a row whose count is zero, taps each
 * through ListScreens.tapRow, and expects the homework list for the first and a toast with no
 * started activity for the second. The search test types a query and starts the search. It then
 * waits for one result and checks both the query stored in preferences and the activity opened
 * from that result.
 */
package com.zaldevo.imooc.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.ui.question.ListScreens;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeworkCoursesTest {

	private StandInServer server;

	/**
	 * Each test gets its own server and login, and stopServer stops that server again.
	 */
	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void courseListOpensACourseWithHomeworkAndSaysSoForOneWithout() throws Exception {
		final MCHomeworkCourseListFragment fragment = new MCHomeworkCourseListFragment();
		FragmentActivity activity = ListScreens.host(fragment);
		// Three rows are expected for zhangsan before any position is read; reading earlier would
		// find an empty adapter.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.adapter.getCount() == 3;
			}
		});
		// Positions are found by content rather than fixed indexes, so the order the server
		// returns does not matter.
		int withHomework = -1;
		int without = -1;
		for (int i = 0; i < fragment.adapter.getCount(); i++) {
			QuestionItem course = (QuestionItem) fragment.adapter.getItem(i);
			if ("c101".equals(course.getCourseId())) {
				withHomework = i;
			} else if (course.getCount() == 0) {
				without = i;
			}
		}
		ListScreens.tapRow(fragment.refreshView, withHomework);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(MCHomeworkListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("c101", list.getStringExtra("courseId"));

		ListScreens.tapRow(fragment.refreshView, without);
		// Tapping a course with a zero count starts nothing and only shows a toast.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("暂无作业哦 =_=", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsTheCoursesWithHomeworkAndOpensTheirList() throws Exception {
		final MCMyHomeWorkSearchActivity activity = Robolectric.buildActivity(MCMyHomeWorkSearchActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.search_content)).setText("数据");
		// In this screen the search_cancel view is the one clicked to run the search.
		activity.findViewById(R.id.search_cancel).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs both the result view shown and exactly one course in it.
				return activity.refreshView.getVisibility() == View.VISIBLE && activity.adapter.getCount() == 1;
			}
		});
		assertEquals("c102", ((QuestionItem) activity.adapter.getItem(0)).getCourseId());
		// The query is saved with the same name for the preference file and the key; the empty
		// default makes a missing entry fail the assertion.
		assertEquals("数据", activity.getSharedPreferences("SEARCH_KEY_MY_HOMEWORK_COURSE", Context.MODE_PRIVATE)
				.getString("SEARCH_KEY_MY_HOMEWORK_COURSE", ""));

		ListScreens.tapRow(activity.refreshView, 0);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(MCHomeworkListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("c102", list.getStringExtra("courseId"));
	}
}
