/*
 * Runs the question, my-question and note search screens against the test server. search types a
 * keyword, checks that the button now reads the search string, and clicks it. It waits until the
 * results view is visible with the expected count, then checks that the history list is hidden.
 * Each test then checks the hit and either taps it and checks the started screen, or checks the
 * empty view.
 */
package com.zaldevo.imooc.ui.search;

import static cn.com.calvotra.mooc.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.NoteItem;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.ui.question.ListScreens;
import com.zaldevo.imooc.ui.question.MCQuestionDetailActivity;
import com.zaldevo.imooc.ui.question.MCQuestionMainActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Types the keyword and presses the button, which now reads "search". */
	private static void search(final MCBaseSearchActivity activity, String keyword, final int hits) throws Exception {
		((EditText) activity.findViewById(R.id.search_content)).setText(keyword);
		TextView button = (TextView) activity.findViewById(R.id.search_cancel);
		// An empty field leaves the button as cancel, so this confirms the typed text switched it
		// before the click.
		assertEquals(activity.getString(R.string.search), button.getText().toString());
		button.performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: a zero count alone holds before any reply, so the
				// 0-hit search could pass too early.
				return activity.refreshView.getVisibility() == View.VISIBLE && activity.adapter.getCount() == hits;
			}
		});
		// Showing the results hides the history list.
		assertEquals(View.GONE, activity.findViewById(R.id.search_listview).getVisibility());
	}

	@Test
	public void theQuestionSearchFindsByKeyword() throws Exception {
		MCAllQueationSearchActivity activity = Robolectric.buildActivity(MCAllQueationSearchActivity.class).setup().get();
		search(activity, "继承", 1);
		QuestionItem hit = (QuestionItem) activity.adapter.getItem(0);
		assertEquals("构造方法可以被继承吗？", hit.getContent());
		// The keyword is saved in SharedPreferences, under a file and key of the same name.
		assertEquals("继承", activity.getSharedPreferences("SEARCH_KEY_ALL_QUESTION", Context.MODE_PRIVATE)
				.getString("SEARCH_KEY_ALL_QUESTION", ""));

		ListScreens.tapRow(activity.refreshView, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MCQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(hit.getId(), detail.getStringExtra("questionId"));
	}

	@Test
	public void myQuestionSearchFindsTheCoursesByName() throws Exception {
		MCMyQuestionSearchActivity activity = Robolectric.buildActivity(MCMyQuestionSearchActivity.class).setup().get();
		// The keyword is expected to match one course by name, and tapping it opens that course's
		// questions.
		search(activity, "数据", 1);
		ListScreens.tapRow(activity.refreshView, 0);
		Intent questions = shadowOf(activity).getNextStartedActivity();
		assertEquals(MCQuestionMainActivity.class.getName(), questions.getComponent().getClassName());
		assertEquals("c102", questions.getStringExtra("courseId"));
	}

	@Test
	public void theNoteSearchFindsOnlyTheUsersNotes() throws Exception {
		MCMyNoteSearchActivity activity = Robolectric.buildActivity(MCMyNoteSearchActivity.class).setup().get();
		search(activity, "类", 1);
		assertEquals("类与对象", ((NoteItem) activity.adapter.getItem(0)).getTitle());
		// "JDK安装" is lisi's note: zhangsan's search finds nothing and shows the empty view.
		search(activity, "JDK", 0);
		assertTrue(ListScreens.shows(activity.refreshView, "笔记列表为空"));
	}
}
