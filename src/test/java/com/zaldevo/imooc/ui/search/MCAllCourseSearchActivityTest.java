/*
 * Searches all courses on the test server by keyword, opens a result, and checks the saved history
 * on a new screen and the empty text for a keyword without courses. search types the keyword and
 * clicks the search_cancel button, which must read 搜索 once text is present. Both tests then wait
 * for the asynchronous reply.
 */
package com.zaldevo.imooc.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The all-course search: results by keyword, history kept across openings, the empty result. */
@RunWith(RobolectricTestRunner.class)
public class MCAllCourseSearchActivityTest {

	/**
	 * Started fresh before each test and stopped after it.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void search(final MCAllCourseSearchActivity screen, String keyword) {
		((EditText) screen.findViewById(R.id.search_content)).setText(keyword);
		// The same button cancels when the field is empty; this guards that the typed text turned
		// it into the search button before the click.
		assertEquals("搜索", screen.cancelView.getText().toString());
		screen.findViewById(R.id.search_cancel).performClick();
	}

	@Test
	public void findsCoursesByKeywordKeepsTheHistoryAndOpensAResult() throws Exception {
		final MCAllCourseSearchActivity screen = Robolectric.buildActivity(MCAllCourseSearchActivity.class).setup().get();
		search(screen, "王老师");
		// Waits for the first rows, then checks the exact count once the reply has filled the
		// list.
		TestServer.await(() -> screen.adapter.getCount() > 0);
		// c101 and c103 are taught by 王老师.
		assertEquals(2, screen.adapter.getCount());
		Course first = (Course) screen.adapter.getItem(0);
		// Either of the two courses may come first, so the first row is checked against both ids.
		assertTrue(Arrays.asList("c101", "c103").contains(first.getId()));

		// The click handler is called directly with the course, without tapping a row.
		screen.onItemClicked(first);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowMoocActivity.class.getName(), started.getComponent().getClassName());

		// Opened again: the keyword is offered first, then the clear row.
		MCAllCourseSearchActivity again = Robolectric.buildActivity(MCAllCourseSearchActivity.class).setup().get();
		// The new screen reads the history saved by the first one, and the list ends with the
		// clear-history row.
		assertEquals(Arrays.asList("王老师", again.getString(R.string.clear_search_history)), again.historyList);
	}

	@Test
	public void aKeywordWithoutCoursesShowsTheEmptyText() throws Exception {
		final MCAllCourseSearchActivity screen = Robolectric.buildActivity(MCAllCourseSearchActivity.class).setup().get();
		search(screen, "没有这门课");
		// Waits for the empty text, not for a zero count, since the count is also zero before the
		// reply.
		TestServer.await(() -> com.zaldevo.imooc.ui.fragment.CourseListFragmentTest.hasText(screen.refreshView, "列表为空"));
		assertEquals(0, screen.adapter.getCount());
	}
}
