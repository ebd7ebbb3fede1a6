/*
 * Takes self-tests in MCTestDoActivity against the test server: answering and submitting,
 * reviewing answers from the result page, the section header text, and submission when the
 * countdown ends. open builds the activity from an MCTestModel parsed from JSON, waits for the
 * question pager, then clicks iv_test_know. showPage moves the pager and lays it out at 480x800 so
 * the page's views exist. find and choose locate options by their visible text, and
 * awaitResultPage waits for the result screen started for a result. Options are reached through
 * showPage, so each choice searches a page that has been laid out.
 */
package com.zaldevo.imooc.ui.selftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.calvotra.mooc.TestServer;
import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MCTestDoActivityTest {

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

	/** Opens a test as its caller does, with the MCTestModel, and waits for its questions. */
	private MCTestDoActivity open(String modelJson) throws Exception {
		// The model travels as the serializable extra under MCTestModel, as the caller passes it.
		MCTestModel model = new MCTestModel().parse(modelJson);
		final MCTestDoActivity activity = Robolectric
				.buildActivity(MCTestDoActivity.class, new Intent().putExtra("MCTestModel", model)).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(AppResources.IdResources.test_vp);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// Questions load asynchronously; the pager's adapter stays null or empty until
				// they arrive.
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		// Clicked only after the questions load, so each test begins on the first question page.
		activity.findViewById(AppResources.IdResources.iv_test_know).performClick();
		return activity;
	}

	private static ViewPager showPage(MCTestDoActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(AppResources.IdResources.test_vp);
		// false jumps straight to the page with no scroll animation.
		pager.setCurrentItem(page, false);
		// Measure and layout are done by hand at a fixed 480x800, so the pager builds and places
		// the page views that find searches.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		return pager;
	}

	private static TextView find(View view, String text) {
		// Depth-first search that returns the first TextView whose text matches exactly, or null.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the option with this text on the page (the option row is the text's grandparent). */
	private static void choose(MCTestDoActivity activity, int page, String option) {
		((View) find(showPage(activity, page), option).getParent().getParent()).performClick();
	}

	private static ShadowActivity.IntentForResult awaitResultPage(final MCTestDoActivity activity) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the started intent in place, so the get below still returns it.
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MCTestResultActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	@Test
	public void submittedAnswersGetTheServersScoreAndCanBeReviewed() throws Exception {
		// A 600-second countdown is far longer than the test runs, so it never fires here.
		MCTestDoActivity activity = open("{\"id\":\"t1\",\"courseId\":\"c101\",\"type\":\"selftest\",\"title\":\"第二章测验\",\"countdown\":600}");
		assertEquals(3, ((ViewPager) activity.findViewById(AppResources.IdResources.test_vp)).getAdapter().getCount());
		choose(activity, 0, "class");
		choose(activity, 1, "正确"); // tq2 is B: wrong
		// Two choices on page 2 mark both options, giving the AC answer checked below.
		choose(activity, 2, "int");
		choose(activity, 2, "boolean");
		// The save button on the last page submits all answers.
		showPage(activity, 2).findViewById(AppResources.IdResources.bt_save).performClick();

		ShadowActivity.IntentForResult started = awaitResultPage(activity);
		MCTestAdditionalData score = (MCTestAdditionalData) started.intent.getSerializableExtra("MCAdditionalData");
		// The score comes from the server's grading of the submission, not from the client.
		assertEquals("70", score.getScore());
		// Each stored answer is id, sequence and chosen keys joined by colons, with questions
		// separated by a bar.
		assertEquals("tq1:1:A|tq2:2:A|tq3:3:AC", server.getStore().find("testSubmissions", "testId", "t1").optString("answers"));

		MCTestResultActivity result = Robolectric.buildActivity(MCTestResultActivity.class, started.intent).setup().get();
		assertEquals("得分：70 / 100", ((TextView) result.findViewById(AppResources.IdResources.score_line)).getText().toString());
		// The detail button closes the result page with RESULT_REVIEW and hands the score back in
		// scoreFromResult.
		result.findViewById(AppResources.IdResources.detail).performClick();
		assertEquals(MCTestResultActivity.RESULT_REVIEW, shadowOf(result).getResultCode());
		assertEquals("70", shadowOf(result).getResultIntent().getStringExtra("scoreFromResult"));

		// The result is handed back by hand, which should switch the pages to showing the standard
		// answers.
		shadowOf(activity).receiveResult(started.intent, MCTestResultActivity.RESULT_REVIEW, shadowOf(result).getResultIntent());
		assertNotNull(find(showPage(activity, 1), "很遗憾,答错了!标准答案 : B"));
		assertNotNull(find(showPage(activity, 2), "恭喜你,答对了!"));
	}

	@Test
	public void theSectionHeaderGivesTheTypesCountAndScorePerQuestion() throws Exception {
		// A second single-choice question of 30 points; the test as the server lists it.
		server.getStore().find("tests", "id", "t1").getJSONArray("questions").put(new JSONObject().put("id", "tq4")
				.put("sequence", 4).put("type", "danxuan").put("score", 30).put("content", "main方法的返回类型是？")
				.put("options", new JSONArray("[{\"key\":\"A\",\"text\":\"void\"}]")).put("standardAnswer", "A"));
		// The test list is fetched straight from the server's HTTP endpoint, so the model includes
		// the question tq4 added above.
		URL list = new URL(server.getBaseUrl() + "/v1/test/list.action?courseId=c101");
		String body = new String(list.openStream().readAllBytes(), StandardCharsets.UTF_8);
		MCTestDoActivity activity = open(new JSONObject(body).getJSONArray("data").getJSONObject(0).toString());
		// The header is built from the model: question type, count, and score per question.
		assertNotNull(find(showPage(activity, 0), "单选题 ( 共2题,每题30分 ) "));
	}

	@Test
	public void theCountdownSubmitsByItselfAtZero() throws Exception {
		// A 5-second countdown, with no answers given.
		MCTestDoActivity activity = open("{\"id\":\"t2\",\"courseId\":\"c102\",\"type\":\"selftest\",\"title\":\"线性表小测\",\"countdown\":5}");
		// Nothing is started before time runs out.
		assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
		// Advances the main looper by 6 s, past the 5-second countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("倒计时: 00:00:00", ((TextView) activity.findViewById(AppResources.IdResources.tv_time)).getText().toString());

		ShadowActivity.IntentForResult started = awaitResultPage(activity);
		assertEquals("0", ((MCTestAdditionalData) started.intent.getSerializableExtra("MCAdditionalData")).getScore());
		// With nothing chosen, the single question is stored with its id and sequence and an empty
		// answer part.
		assertEquals("tq21:1:", server.getStore().find("testSubmissions", "testId", "t2").optString("answers"));
	}
}
