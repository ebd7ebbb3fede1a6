/*
 * Drives the SCORM record screens against the test server. Before each test it starts the server,
 * logs in and builds a bare host activity; after each test it stops the server. The record sync
 * starts its screen from the host, and started() picks up that Intent, checks its target class and
 * builds the screen from it. rows() flattens the screen's list into "name status" strings. One
 * test compares a section's online record with the one read back after the network is removed; the
 * other checks each SCO row of a courseware section.
 */
package com.zaldevo.imooc.ui.showmooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.imooc.logic.model.Chapter;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.scorm.StudyData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The record screens a chapter row's icon opens: SCO statuses and progress, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

	private StandInServer server;
	/**
	 * Application context, used for the local study data, the SCO store and the connectivity
	 * service.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Receives the Intents the sync code starts; it is rebuilt for each test after login.
	 */
	private Activity host;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The record screen the host started, built with the started Intent. */
	private <T extends Activity> T started(final Class<T> type) throws Exception {
		// One-element holder so the anonymous Callable can hand the Intent out.
		final Intent[] intent = new Intent[1];
		// The screen starts only after the sync's server round-trip, so the check is handed to
		// TestServer.await; getNextStartedActivity also removes the Intent from the host's queue.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(host).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** Each row's name and its status or percentage text. */
	private static List<String> rows(Activity screen) {
		ListView list = find((ViewGroup) screen.findViewById(R.id.synrecord_listV));
		// The list carries header views, so its adapter is a HeaderViewListAdapter; the wrapped
		// adapter counts only data rows.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convertView is passed, so each row is freshly bound for its position.
			View row = adapter.getView(i, null, list);
			TextView status = (TextView) row.findViewById(R.id.completion_percentage);
			rows.add(((TextView) row.findViewById(R.id.id_item_text)).getText()
					+ (status.getVisibility() == View.VISIBLE ? " " + status.getText() : ""));
		}
		return rows;
	}


	/**
	 * Depth-first search for the first ListView under group, in child order; it returns null when
	 * there is none. A child group that holds one is searched twice, once to test and once to
	 * return.
	 */
	private static ListView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}

	@Test
	public void scormRecordsComeFromTheServerAndOfflineFromTheLocalStore() throws Exception {
		// 5 of the first SCO's 6 seconds are studied on the server.
		server.getStore().add("scoRecords", new JSONObject().put("uId", "u1001").put("scoId", "sco101241")
				.put("itemId", "it10124").put("studyTime", 5));
		// item returns the chapter at index 0 and the section at index 1, as the second test also
		// reads them.
		final StudyItem section = (StudyItem) StudyData.item("c101", "it10124", context)[1];
		ScormRecordSync.syncSectionRecords(section, new DialogHelper(), host, false);
		List<String> online = rows(started(MCScormScoRecordActivity.class));
		assertEquals("[第二章 面向对象, 2.3 SCORM课件：封装与继承 50%, 2.3.1 封装 已完成, 2.3.2 继承 未学习]", online.toString());

		// Offline the same tree is read back from what the visit stored.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// The offline read depends on the SCO records that the online visit stored
				// locally, so the test waits for them before dropping the network.
				return ScormRecordSync.scoDao.querySco(context, section.getId()) != null;
			}
		});
		// With a null active network the app finds no connection and takes the offline path.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ScormRecordSync.syncSectionRecords(section, new DialogHelper(), host, true);
		// The offline screen must list the same rows, with the same statuses and in the same
		// order, as the online one.
		assertEquals(online, rows(started(MCScormScoRecordActivity.class)));
	}

	@Test
	public void coursewareRecordShowsEachScoOfTheSection() throws Exception {
		Object[] found = StudyData.item("c101", "it10123", context);
		ChapterItem row = new ChapterItem();
		row.setChapter((Chapter) found[0]);
		row.setSection((StudyItem) found[1]);
		// The row is opened through the sync, so the record screen appears only after the study
		// records are synced.
		ScormRecordSync.syncStudyRecordThenOpen(row, new DialogHelper(), host, false);
		MCVideoRecordActivity screen = started(MCVideoRecordActivity.class);
		// Seeded: 4 of 4 s, 2 of 4 s and nothing; the section has 6 of its 12 s.
		assertEquals("[第二章 面向对象, 2.2 面向对象三分屏课件 50%, 2.2.1 类的定义 已完成, 2.2.2 对象的创建 学习中, 2.2.3 构造方法 未学习]",
				rows(screen).toString());
		assertNotNull(screen);
	}
}
