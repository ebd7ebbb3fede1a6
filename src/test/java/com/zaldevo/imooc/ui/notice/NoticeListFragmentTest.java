/*
 * Drives the notice list fragment against a local test server that is started and logged in before
 * each test and stopped after it. The one test waits for the adapter to hold three notices and
 * taps an unread row. It checks the detail intent, then polls the server through LiveService until
 * that notice comes back read. Last, it opens the detail screen and passes the screen's result
 * code to the fragment, so the unread marker goes away. The steps depend on their order: the
 * server check relies on the tap having happened, and the marker is checked again only after
 * onActivityResult.
 */
package com.zaldevo.imooc.ui.notice;

import static cn.com.calvotra.mooc.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.model.NoticeListItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.notic.MCNoticeDetailActivity;
import com.zaldevo.imooc.ui.question.ListScreens;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeListFragmentTest {

	/**
	 * Set in startServer and stopped in stopServer, which JUnit runs after every test, including
	 * failing ones.
	 */
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		// Login comes after start because it needs the server just started; every test here runs
		// as the same user.
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void showsTheNoticesAndATapMarksOneReadAndOpensIt() throws Exception {
		final NoticeListFragment fragment = new NoticeListFragment();
		// Once hosted, the fragment starts loading by itself; the test only waits for the rows.
		FragmentActivity host = ListScreens.host(fragment);
		// zhangsan sees the site notice and those of his courses c101 and c102, the pinned one first.
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The list loads asynchronously, so the count is polled rather than read once.
				return fragment.adapter.getCount() == 3;
			}
		});
		assertEquals("平台维护通知", ((NoticeListItem) fragment.adapter.getItem(0)).getTitle());
		// Row 1 is the unread notice; row 0 is the pinned site notice checked just above.
		int position = 1;
		final NoticeListItem unread = (NoticeListItem) fragment.adapter.getItem(position);
		assertTrue(unread.isUnread());
		// With null convertView and parent the adapter inflates a fresh row, so the marker
		// reflects the item's current read state.
		View row = fragment.adapter.getView(position, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_isread).getVisibility());

		ListScreens.tapRow(fragment.contentView, position);
		// The tap should have started exactly this intent, which is read back from the host
		// activity.
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(MCNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("公告详情", detail.getStringExtra("publicNotice"));
		assertEquals(unread.getTitle(), ((MCNotice) detail.getSerializableExtra("MCNotice")).getTitle());

		// The server now counts the notice as read for him.
		final Context context = RuntimeEnvironment.getApplication();
		// Three-state flag: null means send a request, FALSE means a request is in flight, TRUE
		// means the notice came back read. The callback resets it to null while the notice is
		// still unread, so the next poll sends a fresh request.
		final Boolean[] read = new Boolean[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				if (read[0] == null) {
					read[0] = Boolean.FALSE;
					// Page 1 is the page that holds the tapped notice, as the first load showed.
					new LiveService().getNoticeList(context, 1, new ResultCallback() {
						public void onResult(ApiResult2 result, List list) {
							for (Object o : list) {
								if (((NoticeListItem) o).getId().equals(unread.getId())) {
									read[0] = ((NoticeListItem) o).isUnread() ? null : Boolean.TRUE;
								}
							}
						}
					});
				}
				return Boolean.TRUE.equals(read[0]);
			}
		});
		// The mark-read reply is not taken for a page of the list.
		assertEquals(3, fragment.adapter.getCount());

		// setup runs the detail screen through create, start and resume with the tap's intent.
		MCNoticeDetailActivity shown = Robolectric.buildActivity(MCNoticeDetailActivity.class, detail).setup().get();
		assertEquals(unread.getTitle(), ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
		// The detail screen sets result 200 as it opens; the next line hands that same code to the
		// fragment by hand.
		assertEquals(200, shadowOf(shown).getResultCode());
		fragment.onActivityResult(0, 200, null);
		row = fragment.adapter.getView(position, null, null);
		// Building the row again after onActivityResult shows whether the fragment updated the
		// item's read state.
		assertFalse(row.findViewById(R.id.iv_isread).getVisibility() == View.VISIBLE);
	}
}
