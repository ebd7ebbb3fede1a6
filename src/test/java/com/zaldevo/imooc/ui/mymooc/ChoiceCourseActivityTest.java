/*
 * Tests the course choice screen, opened with a course built from only an id and a name. With a
 * teacher login, choosing enrols the account on the server and switches the label. A second click
 * then opens the course page, sets RESULT_OK with the course id and finishes. Without a login, a
 * click closes the screen and the course's learnedCount on the server stays the same. Each test
 * starts its own server, and tearDown stops it.
 */
package com.zaldevo.imooc.ui.mymooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Choosing a course: its detail with teachers, enrolment on the server, then "enter". */
@RunWith(RobolectricTestRunner.class)
public class ChoiceCourseActivityTest {

	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Only id and name are set in the course passed in; the choose view is awaited in the first
	 * test before it is used.
	 */
	private ChoiceCourseActivity open(String courseId) throws Exception {
		Course course = (Course) new Course().parse(new JSONObject().put("id", courseId).put("name", "数据结构与算法"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiceCourseActivity.class);
		intent.putExtra("course", course);
		return Robolectric.buildActivity(ChoiceCourseActivity.class, intent).setup().get();
	}

	@Test
	public void chooseEnrolsOnTheServerAndEnterOpensTheCoursePage() throws Exception {
		server = TestServer.start();
		TestServer.login("wanglaoshi", "teach2024");
		final ChoiceCourseActivity screen = open("c102");
		final View choose = screen.findViewById(R.id.choice_course);
		TestServer.await(() -> choose.getVisibility() == View.VISIBLE);
		LinearLayout teachers = screen.findViewById(R.id.teacher_layout);
		// c102 names no teacher accounts: the server gives its teacher by name, one row.
		assertEquals(1, teachers.getChildCount());

		choose.performClick();
		final TextView label = screen.findViewById(R.id.choice_course_text);
		TestServer.await(() -> "进入课程".equals(label.getText().toString()));
		JSONObject user = server.getStore().userByLogin("wanglaoshi");
		assertTrue(user.getJSONArray("courses").toString().contains("\"c102\""));

		// The same view, now labelled to enter, opens the course page instead of enrolling again.
		choose.performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowMoocActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("c102", ((Course) started.getSerializableExtra("course")).getId());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("c102", shadowOf(screen).getResultIntent().getStringExtra("courseId"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void chooseWithoutALoginAsksForOneAndCloses() throws Exception {
		server = TestServer.start();
		// Read before the click, so the count afterwards can be compared with it.
		int chosen = server.getStore().course("c102").optInt("learnedCount");
		ChoiceCourseActivity screen = open("c102");
		screen.findViewById(R.id.choice_course).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(chosen, server.getStore().course("c102").optInt("learnedCount"));
	}
}
