/*
 * Opens the SCORM three-split player on online section it10124 of course c101. It checks the node
 * list, the video path, and that played seconds reach the server when the activity is torn down.
 * StudyData supplies the section and its SCO tree as the intent extras the player receives. video
 * finds the player fragment's VideoView, names lists the adapter's node paths, and serverSeconds
 * reads u1001's stored seconds for one SCO. The prepared callback must fire before the position
 * moves, and the server is checked both before and after destroy.
 */
package com.zaldevo.imooc.ui.scorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.mediaplayer.ResourceIds;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.imooc.logic.model.StudyItem;

import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The SCORM three-split player on an online section. */
@RunWith(RobolectricTestRunner.class)
public class ScormPlayersTest {

	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static VideoView video(JalnorioMediaPlayerCommonFragment fragment) {
		// The VideoView is found by the media library's resource id inside the player fragment's
		// view.
		return (VideoView) fragment.getView().findViewById(ResourceIds.IdRes.mp4_surface_view);
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is a TreeNode, and its path is the node name shown in the list.
			names.add(((TreeNode) adapter.getItem(i)).getPath());
		}
		return names;
	}

	/**
	 * Returns 0 when u1001 has no record for the SCO, so 0 also means nothing was posted.
	 */
	private int serverSeconds(String scoId) {
		for (JSONObject r : server.getStore().items("scoRecords")) {
			if ("u1001".equals(r.optString("uId")) && scoId.equals(r.optString("scoId"))) {
				return r.optInt("studyTime");
			}
		}
		return 0;
	}

	@Test
	public void onlineScormSectionOpensWithItsNodesAndPostsThePlayedTime() throws Exception {
		// item returns chapter and item, so index 1 is the study item itself.
		StudyItem section = (StudyItem) StudyData.item("c101", "it10124", context)[1];
		Intent intent = new Intent(context, MCScormSFPScreenActivity.class);
		intent.putExtra("section", section);
		intent.putExtra("bundleMode", StudyData.scoTree("it10124", context));
		intent.putExtra("startTime", "00:00:00");
		ActivityController<MCScormSFPScreenActivity> controller = Robolectric.buildActivity(MCScormSFPScreenActivity.class, intent).setup();
		final MCScormSFPScreenActivity activity = controller.get();
		// Advances the main looper clock by 300 ms so the delayed node load runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));  // the delayed node load
		final ListView nodes = (ListView) activity.findViewById(R.id.section_list);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return nodes.getAdapter().getCount() == 2;
			}
		});
		assertEquals("[封装, 继承]", names(nodes.getAdapter()).toString());
		VideoView screen = video(activity.screenFragment);
		assertTrue(shadowOf(screen).getVideoPath(),
				shadowOf(screen).getVideoPath().endsWith("/learnspace/courseware/c101/scorm1/sco1/JalnorioFlash/Data/video.mp4"));

		// Prepared: the SCO list is built and the seconds counter runs while the position moves.
		shadowOf(screen).getOnPreparedListener().onPrepared(new MediaPlayer());
		// Seeks to 1500, 2500 and 3500 ms, sleeping 1.1 s of real time after each, so about 3.3 s
		// pass while the counter runs.
		for (int position = 1500; position <= 3500; position += 1000) {
			screen.seekTo(position);
			Thread.sleep(1100);
		}
		// Nothing is posted while the player is still open.
		assertEquals(0, serverSeconds("sco101241"));
		// Leaving posts what the first SCO has been played.
		controller.pause().stop().destroy();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return serverSeconds("sco101241") > 0;
			}
		});
		// At most 3, since only about 3.3 s of real time passed; all of it is expected on
		// sco101241 and none on sco101242.
		assertTrue(serverSeconds("sco101241") <= 3);
		assertEquals(0, serverSeconds("sco101242"));
	}
}
