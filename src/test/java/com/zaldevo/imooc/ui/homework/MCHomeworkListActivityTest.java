/*
 * Tests the homework list of course c101: the status label of each row, what tapping a row opens,
 * and the draft answer HomeworkHelper keeps locally. open() builds the list for a course id and
 * waits until its adapter has rows, and label() renders one row and reads its status text. The
 * draft test goes from the list to the detail page and back through receiveResult. It then feeds
 * the helper a server page that marks the homework as handed in, after which loadDraft finds
 * nothing.
 */
package com.zaldevo.imooc.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.calvotra.mooc.TestServer;
import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.model.HomeworkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MCHomeworkListActivityTest {

	private StandInServer server;
	/**
	 * Taken from the login in startServer; loadDraft is given this id, so it must match the user
	 * that saved the draft.
	 */
	private String userId;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		userId = TestServer.login("zhangsan", "123456").getUserId();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Waits for at least one row, so callers can read the adapter straight away.
	 */
	private MCHomeworkListActivity open(String courseId) throws Exception {
		final MCHomeworkListActivity activity = Robolectric
				.buildActivity(MCHomeworkListActivity.class, new Intent().putExtra("courseId", courseId)).setup().get();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.adapter.getCount() > 0;
			}
		});
		return activity;
	}

	private static String label(MCHomeworkListActivity activity, int position) {
		// getView with no view to reuse inflates a new row; the FrameLayout serves as the parent
		// it is inflated against.
		View row = activity.adapter.getView(position, null, new FrameLayout(activity));
		return ((TextView) row.findViewById(AppResources.IdResources.operate_lable)).getText().toString();
	}

	@Test
	public void aCoursesHomeworkShowsTheServersItemsByStatus() throws Exception {
		MCHomeworkListActivity activity = open("c101");
		List<String> titles = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			titles.add(((HomeworkModel) activity.adapter.getItem(i)).getTitle());
			labels.add(label(activity, i));
		}
		// Six rows are expected for c101.
		assertEquals(6, titles.size());
		assertEquals("第一章作业：编写HelloWorld", titles.get(0));
		// hw1..hw7 of c101 for zhangsan: to do, to submit, waiting, marked 92, peer review, not yet open
		assertEquals("[去做作业, 提交作业, 待批改, 92, 去互评, 未到时间]", labels.toString());
	}

	@Test
	public void aHomeworkToDoKeepsItsAnswerUntilTheServerHasIt() throws Exception {
		MCHomeworkListActivity activity = open("c101");
		HomeworkModel todo = (HomeworkModel) activity.adapter.getItem(0);
		// Row 0 is the homework to do; tapping it starts the detail page for a result with
		// REQUEST_DO.
		activity.onItemClicked(todo);
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(HomeworkHelper.REQUEST_DO, opened.requestCode);
		assertEquals(MCHomeworkDetailActivity.class.getName(), opened.intent.getComponent().getClassName());

		MCHomeworkDetailActivity page = Robolectric.buildActivity(MCHomeworkDetailActivity.class, opened.intent).setup().get();
		((EditText) page.findViewById(AppResources.IdResources.answer_content)).setText("public class Hello {}");
		page.findViewById(AppResources.IdResources.bt_commit).performClick();
		// The list shows the homework handed back in its own row: now one to submit.
		shadowOf(activity).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals(6, activity.adapter.getCount());
		assertEquals("提交作业", label(activity, 0));
		// A second detail page built from the same intent shows the saved answer, so the draft
		// outlives the first page.
		page = Robolectric.buildActivity(MCHomeworkDetailActivity.class, opened.intent).setup().get();
		assertEquals("public class Hello {}", ((EditText) page.findViewById(AppResources.IdResources.answer_content)).getText().toString());

		// Once the server lists the homework as handed in, the answer kept on the phone goes.
		List<HomeworkModel> page1 = new ArrayList<HomeworkModel>();
		// A one-item page with status 2 for hw1; handleHomeworkList receives null as its first
		// argument here.
		page1.add((HomeworkModel) new HomeworkModel().parse("{\"id\":\"hw1\",\"courseId\":\"c101\",\"status\":2}"));
		HomeworkHelper.handleHomeworkList(null, "c101", userId, page1, activity);
		assertNull(HomeworkHelper.loadDraft(activity, "c101", "hw1", userId));
	}

	@Test
	public void markedAndClosedHomeworkOpensNothing() throws Exception {
		MCHomeworkListActivity activity = open("c101");
		// Starting at 2 skips the rows to do and to submit; none of the remaining taps may start a
		// page for a result.
		for (int i = 2; i < activity.adapter.getCount(); i++) {
			activity.onItemClicked(activity.adapter.getItem(i));
		}
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
