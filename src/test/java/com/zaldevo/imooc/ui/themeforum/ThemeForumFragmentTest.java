/*
 * Opens the theme forum screen for theme th1 of forum f1 with the test server running, a logged-in
 * user and a stored nickname, then waits for its three replies. Helpers read the replies from the
 * list's adapter, bind a reply's row view, and fetch the server's current page of replies through
 * CourseFileManagerImpl to check what was saved there. The tests cover the replies shown, liking
 * and unliking r2 with the like names on the server and in the list, and replying to r2 with a
 * draft that survives closing the input box.
 */
package com.zaldevo.imooc.ui.themeforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.calvotra.mooc.TestServer;
import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.logic.service.CourseFileManagerImpl;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.ArrayList;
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
public class ThemeForumFragmentTest {

	private StandInServer server;
	private ThemeForumInfoActivity activity;
	private ListView list;

	@Before
	public void openTheme() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
		// The like test expects this stored nickname as the like name, both in the list and on the
		// server.
		ConfigStore.put(AppConstants.KEY_NICKNAME, "小张", RuntimeEnvironment.getApplication());

		Intent intent = new Intent().putExtra("forumId", "f1").putExtra("themeId", "th1").putExtra("themeTitle", "Java学习心得交流");
		activity = Robolectric.buildActivity(ThemeForumInfoActivity.class, intent).setup().get();
		list = findList(activity.getWindow().getDecorView());
		// Replies arrive from the server after setup; the tests index them 0 to 2, so all three
		// must be present.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return replies().size() == 3;
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Depth-first: it returns view itself when that is a ListView, otherwise the first ListView
	 * among its children in order, and null when there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Only ForumReply items are kept, so other adapter entries do not shift the indexes the tests
	 * use; an adapter not yet set yields an empty list.
	 */
	private List<ForumReply> replies() {
		List<ForumReply> out = new ArrayList<ForumReply>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ForumReply) {
				out.add((ForumReply) adapter.getItem(i));
			}
		}
		return out;
	}

	/** The row as the list binds it for the reply with this id. */
	private View row(String replyId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ForumReply && replyId.equals(((ForumReply) adapter.getItem(i)).getId())) {
				// No convertView is passed, so every call binds a new, separate view, even for the
				// same reply.
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError(replyId);
	}

	/** r2 as the server lists it now. */
	private ForumReply serverReply() throws Exception {
		// Final holders that the callback fills and the wait reads.
		final List<ForumReply> page = new ArrayList<ForumReply>();
		final boolean[] done = new boolean[1];
		// Asks for page 1, at 10 per page, of theme th1 in forum f1.
		new CourseFileManagerImpl().queryPagedList("th1", "f1", 1, 10, null, new ResultCallback() {
			public void onResult(ApiResult2 result, List rows) {
				page.addAll(rows);
				done[0] = true;
			}
		}, activity);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		// The page's second entry is taken as r2.
		return page.get(1);
	}

	/**
	 * The like control is reached through the row's talk menu, which is clicked first.
	 */
	private void tapLike(String replyId) {
		View row = row(replyId);
		row.findViewById(AppResources.IdResources.talk_menu).performClick();
		row.findViewById(AppResources.IdResources.forum_like).performClick();
	}

	private void awaitLikeNames(final String names) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each check sends a new query, so the wait keeps reading the server's current
				// like names.
				return names.equals(serverReply().getLikeNames());
			}
		});
	}

	@Test
	public void theRepliesOfTheThemeAreShown() throws Exception {
		assertEquals("王老师", replies().get(0).getUserName());
		TextView names = (TextView) row("r1").findViewById(AppResources.IdResources.forum_usernames);
		assertEquals("四哥", names.getText().toString());
		assertEquals("多写代码，多看API文档。", replies().get(1).getContent());
	}

	@Test
	public void aLikeIsCountedOnceAndUndoneByUnlike() throws Exception {
		tapLike("r2");
		// The list shows the like at once, before the server has confirmed it.
		assertEquals("小张", replies().get(1).getLikeNames());
		awaitLikeNames("小张");
		// A second like by the same user leaves one name on the server.
		final boolean[] done = new boolean[1];
		// The wait covers only the callback; its result is not inspected.
		new CourseFileManagerImpl().queryByIds("r2", null, "0", new ResultCallback() {
			public void onResult(ApiResult2 result, List rows) {
				done[0] = true;
			}
		}, activity);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		assertEquals("小张", serverReply().getLikeNames());
		// The like's answer is not a page of replies: the list stays in view.
		assertEquals(View.VISIBLE, list.getVisibility());

		View liked = row("r2");
		liked.findViewById(AppResources.IdResources.talk_menu).performClick();
		View other = row("r3"); // bound after r2
		liked.findViewById(AppResources.IdResources.forum_like).performClick();
		// The server reports empty like names after the unlike, while the list's copy below is
		// null.
		awaitLikeNames("");
		// Undoing r2's like empties r2's like row, not the one of the row bound last.
		assertEquals(1, ((ViewGroup) other.findViewById(AppResources.IdResources.froum_discuss)).getChildCount());
		assertEquals(null, replies().get(1).getLikeNames());
		assertEquals(3, replies().size());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void aReplyAppearsInTheListAndADraftWaitsForItsReply() throws Exception {
		View row = row("r2");
		row.findViewById(AppResources.IdResources.talk_menu).performClick();
		View comment = row.findViewById(AppResources.IdResources.forum_comments);
		// The comment control toggles a reply box that belongs to the activity, not to the row, so
		// the box is looked up through activity.
		comment.performClick();
		View box = activity.findViewById(AppResources.IdResources.forum_reply);
		EditText input = (EditText) box.findViewById(AppResources.IdResources.forum_reply_context);
		assertEquals(View.VISIBLE, box.getVisibility());
		input.setText("多写");
		comment.performClick(); // closes the box and keeps the draft
		assertEquals(View.GONE, box.getVisibility());
		comment.performClick();
		assertEquals("多写", input.getText().toString());
		input.setText("多写多练");
		box.findViewById(AppResources.IdResources.forum_reply_pinglun).performClick();

		// Rebinding r2 shows the new sub-reply in its discussion area without a reload, and the
		// reply count stays 3.
		ViewGroup discuss = (ViewGroup) row("r2").findViewById(AppResources.IdResources.froum_discuss);
		assertEquals(1, discuss.getChildCount());
		assertEquals("多写多练", ((TextView) discuss.getChildAt(0).findViewById(AppResources.IdResources.forum_reply_context)).getText().toString());
		assertEquals(3, replies().size());
		// The server copy is checked separately: exactly one sub-reply, whose getValue3 holds the
		// sent text.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<?> subs = serverReply().getSubReplies();
				return subs.size() == 1 && "多写多练".equals(((com.zaldevo.imooc.logic.model.ExtraInfo) subs.get(0)).getValue3());
			}
		});
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
