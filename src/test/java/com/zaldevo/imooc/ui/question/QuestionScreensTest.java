/*
 * Exercises the question screens against the test server as a logged-in user: the course list of
 * my questions, posting a question and seeing it in both tabs, the posting rules, and one
 * question's answers. rows builds a poll condition over a QuickAdapterHolder, which reads the
 * adapter field anew on every poll, so a test can wait on an adapter that is not yet assigned.
 * find picks a hosted fragment by class. Every test waits for asynchronous loads with await before
 * it reads adapters or views.
 */
package com.zaldevo.imooc.ui.question;

import static cn.com.calvotra.mooc.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.QuestionItem;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {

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

	/**
	 * Checks for null first: the adapter field stays unset until the fragment has loaded, and
	 * calling getCount on it then would throw inside the poll.
	 */
	private static Callable<Boolean> rows(final QuickAdapterHolder holder, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return holder.adapter() != null && holder.adapter().getCount() == count;
			}
		};
	}

	/**
	 * Lets rows read the field at each poll instead of capturing one value, since the field is
	 * assigned only after loading.
	 */
	private interface QuickAdapterHolder {
		com.zaldevo.base.adapter.QuickAdapter adapter();
	}

	@Test
	public void myQuestionsListTheCoursesAndOpenTheirQuestions() throws Exception {
		final MyQuestionFragment fragment = new MyQuestionFragment();
		FragmentActivity host = ListScreens.host(fragment);
		await(rows(new QuickAdapterHolder() {
			public com.zaldevo.base.adapter.QuickAdapter adapter() {
				return fragment.adapter;
			}
		}, 3));
		QuestionItem course = (QuestionItem) fragment.adapter.getItem(0);
		assertEquals("c101", course.getCourseId());
		View row = fragment.adapter.getView(0, null, null);
		assertEquals("Java程序设计", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// The count text is the row's own rendering of the course's question total, here 3.
		assertEquals("3 个问题", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());

		ListScreens.tapRow(fragment.contentView, 0);
		// The tap should have started the course's question screen, carrying the course id c101.
		Intent main = shadowOf(host).getNextStartedActivity();
		assertEquals(MCQuestionMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("c101", main.getStringExtra("courseId"));
	}

	@Test
	public void aPostedQuestionShowsInMyQuestions() throws Exception {
		Intent start = new Intent().putExtra("courseId", "c102");
		MCQuestionMainActivity main = Robolectric.buildActivity(MCQuestionMainActivity.class, start).setup().get();
		// Runs the pending main-looper tasks so the tab fragments are attached before find looks
		// them up; otherwise find throws AssertionError.
		shadowOf(Looper.getMainLooper()).idle();
		final MyQuestionListFragment mine = find(main, MyQuestionListFragment.class);
		final NewQuestionListFragment all = find(main, NewQuestionListFragment.class);
		QuickAdapterHolder mineRows = new QuickAdapterHolder() {
			public com.zaldevo.base.adapter.QuickAdapter adapter() {
				return mine.adapter;
			}
		};
		QuickAdapterHolder allRows = new QuickAdapterHolder() {
			public com.zaldevo.base.adapter.QuickAdapter adapter() {
				return all.adapter;
			}
		};
		// lisi asked the one question of c102; zhangsan has none there, so his tab shows the empty view.
		await(rows(allRows, 1));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The empty tab is checked through visible text, not a zero count, because the
				// count is also zero before the load ends.
				return ListScreens.shows(mine.refreshView, "问题列表为空");
			}
		});

		main.findViewById(R.id.edit).performClick();
		// The edit button starts the posting screen for a result, with request code 0, checked
		// below.
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MCQuestionCommitActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(0, ask.requestCode);
		final MCQuestionCommitActivity commit = Robolectric.buildActivity(MCQuestionCommitActivity.class, ask.intent)
				.setup().get();
		((EditText) commit.findViewById(R.id.et_desc)).setText("栈和队列有什么区别？");
		commit.findViewById(R.id.right_tv).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The commit finishes only after the server replies, so the test polls
				// isFinishing.
				return commit.isFinishing();
			}
		});
		// Result code 1 is what the posting screen returns on success; it is fed back to main
		// below.
		assertEquals(1, shadowOf(commit).getResultCode());

		// The result is delivered by hand with the same code 1. The waits below expect both tabs
		// to reload: mine from 0 to 1 rows and all from 1 to 2.
		shadowOf(main).receiveResult(ask.intent, 1, null);
		await(rows(mineRows, 1));
		await(rows(allRows, 2));
		assertEquals("栈和队列有什么区别？", ((QuestionItem) mine.adapter.getItem(0)).getContent());
		assertFalse(ListScreens.shows(mine.refreshView, "问题列表为空"));
	}

	@Test
	public void aQuestionIsPostedOnlyWithTextAndToAKnownCourse() throws Exception {
		// c999 is a course the server does not have.
		final MCQuestionCommitActivity commit = Robolectric.buildActivity(MCQuestionCommitActivity.class,
				new Intent().putExtra("courseId", "c999")).setup().get();
		// The empty-text check runs before any request, so its toast is read right after the click
		// without waiting.
		commit.findViewById(R.id.right_tv).performClick();
		assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());

		((EditText) commit.findViewById(R.id.et_desc)).setText("有人吗？");
		commit.findViewById(R.id.right_tv).performClick();
		// With text present the request goes out, and the rejection toast arrives asynchronously.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "课程不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A rejected question leaves the posting screen open.
		assertFalse(commit.isFinishing());
	}

	@Test
	public void aQuestionsDetailShowsItsAnswers() throws Exception {
		// The detail screen needs both the question id and its course id.
		final MCQuestionDetailActivity detail = Robolectric.buildActivity(MCQuestionDetailActivity.class,
				new Intent().putExtra("questionId", "q3").putExtra("courseId", "c101")).setup().get();
		await(rows(new QuickAdapterHolder() {
			public com.zaldevo.base.adapter.QuickAdapter adapter() {
				return detail.adapter;
			}
		}, 2));
		View question = detail.findViewById(R.id.top_content);
		assertTrue(ListScreens.shows(question, "构造方法可以被继承吗？"));
		// The header's answer count, 2, matches the two rows awaited above.
		assertTrue(ListScreens.shows(question, "2答复"));
		for (int i = 0; i < 2; i++) {
			QuestionItem answer = (QuestionItem) detail.adapter.getItem(i);
			assertTrue(answer.getContent().length() > 0);
			assertTrue(answer.getNickName().length() > 0);
		}
	}

	/**
	 * Returns the first attached fragment of the given class and fails the test if there is none.
	 */
	private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
