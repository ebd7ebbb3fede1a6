package com.zaldevo.imooc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.ui.allcourse.AllCourseFragment;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.ui.mymooc.ChoiceCourseActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.imooc.ui.view.AutoFlowLayout;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The all-course list, "my courses" with the filter panel of the main screen, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class CourseListFragmentTest {

	private StandInServer server;
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void host(Fragment fragment, int containerId, ViewGroup root) {
		root.setId(containerId);
		activity.setContentView(root);
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
	}

	private static List<String> names(List<?> courses) {
		List<String> names = new ArrayList<String>();
		for (Object c : courses) {
			names.add(((Course) c).getName());
		}
		return names;
	}

	@Test
	public void listShowsTheServersCoursesAndPagesThenOpensByFocus() throws Exception {
		final CountingList list = new CountingList();
		host(list, View.generateViewId(), new FrameLayout(activity));
		TestServer.await(() -> list.replies == 1);
		List<String> names = names(list.adapter.getItems());
		// The list asks for the courses of the app's site (AppInitializer's default, modelb).
		int ofSite = 0;
		for (org.json.JSONObject course : server.getStore().items("courses")) {
			ofSite += course.getJSONArray("sites").toString().contains("\"modelb\"") ? 1 : 0;
		}
		assertEquals(ofSite, names.size());
		assertTrue(!names.contains("大学语文"));
		assertTrue(names.contains("Java程序设计") && names.contains("大学英语（一）"));

		// The next page is empty: the rows stay.
		list.onFooterRefresh(list.refreshView);
		TestServer.await(() -> list.replies == 2);
		assertEquals(2, list.page);
		assertEquals(names, names(list.adapter.getItems()));

		// zhangsan chose c101: it opens the course page; c103 (not chosen) opens the choice screen.
		for (Object o : list.adapter.getItems()) {
			Course c = (Course) o;
			if (c.getId().equals("c101") || c.getId().equals("c103")) {
				list.onItemClicked(c);
				Intent started = shadowOf(activity).getNextStartedActivity();
				Class<?> expected = c.getId().equals("c101") ? ShowMoocActivity.class : ChoiceCourseActivity.class;
				assertEquals(expected.getName(), started.getComponent().getClassName());
				assertEquals(c.getId(), ((Course) started.getSerializableExtra("course")).getId());
			}
		}
	}

	@Test
	public void filterOnMyCoursesNarrowsTheUsersOwnCoursesAndKeepsItOnRefresh() throws Exception {
		MCMainActivity main = Robolectric.buildActivity(MCMainActivity.class).setup().get();
		final AllCourseFragment mine = (AllCourseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// zhangsan's own courses: c101, c102 (cat1) and c201 (cat2).
		TestServer.await(() -> mine.adapter.getCount() == 3);
		TextView filterText = main.findViewById(R.id.right_title_tv1);
		assertTrue(filterText.isShown() && "筛选".equals(filterText.getText().toString()));
		filterText.performClick();
		// The drawer slides in over the next frames: a second later, one frame settles it.
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isDrawerOpen(main.filterAnchor));

		final AutoFlowLayout categories = main.findViewById(R.id.afl_cotent);
		TestServer.await(() -> categories.getChildCount() == server.getStore().items("categories").size());
		View cat2 = null;
		for (int i = 0; i < categories.getChildCount(); i++) {
			TextView tag = categories.getChildAt(i).findViewById(R.id.tv_attr_tag);
			if ("经济管理".equals(tag.getText().toString())) {
				cat2 = categories.getChildAt(i);
			}
		}
		cat2.performClick();
		main.findViewById(R.id.tv_confirm1).performClick();
		TestServer.await(() -> mine.adapter.getCount() == 1);
		assertEquals(java.util.Arrays.asList("管理学原理"), names(mine.adapter.getItems()));

		// zhangsan chooses c202 (cat2) too; pulling the list again keeps the filter.
		server.getStore().userByLogin("zhangsan").getJSONArray("courses").put("c202");
		mine.listView.refresh();
		TestServer.await(() -> mine.adapter.getCount() != 1);
		assertEquals(java.util.Arrays.asList("管理学原理", "会计学基础"), names(mine.adapter.getItems()));

		// With 13 courses of that category the list shows 10; scrolling to its end brings the
		// other 3 (the filter kept), and scrolling there again says there are no more.
		for (int i = 0; i < 11; i++) {
			server.getStore().add("courses", new org.json.JSONObject(server.getStore().course("c202").toString())
					.put("id", "c90" + i).put("name", "会计学专题" + i));
			server.getStore().userByLogin("zhangsan").getJSONArray("courses").put("c90" + i);
		}
		mine.listView.refresh();
		TestServer.await(() -> mine.adapter.getCount() == 10);
		ListView rows = (ListView) ((ViewGroup) mine.listView.getChildAt(1)).getChildAt(0);
		scrollToEnd(mine.listView, rows);
		TestServer.await(() -> mine.adapter.getCount() == 13);
		assertTrue(!names(mine.adapter.getItems()).contains("Java程序设计"));
		scrollToEnd(mine.listView, rows);
		TestServer.await(() -> hasText(mine.getView(), "没有更多了"));
		assertEquals(13, mine.adapter.getCount());
	}

	/** A scroll by the user that comes to rest on the list's last row. */
	private static void scrollToEnd(MCPullToRefreshView list, ListView rows) {
		rows.setSelection(rows.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void emptyListShowsTheEmptyTextAndNoNetworkTheNetworkFailure() throws Exception {
		// A user with no chosen course sees the empty text.
		server.getStore().userByLogin("zhangsan").put("courses", new org.json.JSONArray());
		final AllCourseFragment mine = new AllCourseFragment();
		host(mine, View.generateViewId(), new FrameLayout(activity));
		TestServer.await(() -> hasText(mine.getView(), "列表为空"));
		assertEquals(0, mine.adapter.getCount());

		// No network: the list says so instead of showing rows.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final CourseListFragment list = new CourseListFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(mine.getId(), list).commitNow();
		TestServer.await(() -> hasText(list.getView(), "网络连接失败，下拉重试"));
		assertEquals(0, list.adapter.getCount());
	}

	/** The list, counting the replies it gets. */
	public static class CountingList extends CourseListFragment {
		int replies;

		@Override
		public void onResult(ApiResult2 result, List items) {
			replies++;
			super.onResult(result, items);
		}
	}

	public static boolean hasText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
