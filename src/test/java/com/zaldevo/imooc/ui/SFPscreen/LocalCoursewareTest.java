/*
 * Builds a downloaded courseware folder: the server's sfp1 files are copied under the download
 * root, their presentation file is parsed with ScormParser, and the node list is saved as
 * nodeList.xml. MCSFPScreenActivity is then opened in local mode for that section. The test checks
 * the page names in the list, the local video paths of the two players, the thumbnails, and that
 * tapping a row changes the current page.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.mediaplayer.ResourceIds;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.base.scorm.ScormParser;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.scorm.StudyData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The SFP three-split player on a downloaded courseware, as the downloads screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class LocalCoursewareTest {

	/**
	 * The server supplies the courseware files copied below and serves the login done in setup.
	 */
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

	/**
	 * Reads the VideoView inside a player fragment's view, whose shadow exposes the path it was
	 * given.
	 */
	private static VideoView video(JalnorioMediaPlayerCommonFragment fragment) {
		return (VideoView) fragment.getView().findViewById(ResourceIds.IdRes.mp4_surface_view);
	}

	/**
	 * Lists each node's path, which the list shows as the page name.
	 */
	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TreeNode) adapter.getItem(i)).getPath());
		}
		return names;
	}

	@Test
	public void downloadedCoursewareOpensFromItsFiles() throws Exception {
		// A download's folder: the courseware's files and the nodeList.xml parsed from them.
		final File dir = new File(AppConstants.DOWNLOAD_ROOT_PATH, "it10123");
		Path source = new File(server.getFilesDir(), "learnspace/courseware/c101/sfp1").toPath();
		// try-with-resources closes the directory walk's stream.
		try (Stream<Path> files = Files.walk(source)) {
			// The walk yields a folder before its contents, starting with source itself, so every
			// directory exists before a file is copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = dir.toPath().resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// REPLACE_EXISTING lets the copy succeed over files already in the download
					// folder.
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		List<TreeNode> groups = new ArrayList<TreeNode>();
		// Parses with the download folder as base and sco1 as the courseware id, so the resolved
		// paths point at the copied files.
		ScormParser.parsePresentation(dir.getPath() + "/", dir + "/sco1/JalnorioFlash/Data/jalnorioPresentation.xml", "sco1", groups);
		// Writes the parsed groups into nodeList.xml, starting from an empty chapters document.
		ScormParser.saveChapters(dir + "/nodeList.xml", groups,
				new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"utf-8\"?><chapters/>".getBytes("UTF-8")));

		Intent intent = new Intent(context, MCSFPScreenActivity.class);
		intent.putExtra("courseId", "c101");
		// isLocal makes the activity load the section from the download folder.
		intent.putExtra("isLocal", true);
		intent.putExtra("sectionId", "it10123");
		final MCSFPScreenActivity activity = Robolectric.buildActivity(MCSFPScreenActivity.class, intent).setup().get();
		// Runs the main looper for 300 ms so work the activity posted at start can execute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ListView nodes = (ListView) activity.findViewById(R.id.section_list);
		// Waits until the list holds the three pages.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return nodes.getAdapter().getCount() == 3;
			}
		});
		assertEquals("[类的定义, 对象的创建, 构造方法]", names(nodes.getAdapter()).toString());
		// The screen fragment plays video.mp4 and the ppt fragment plays screen.mp4, both from the
		// download folder.
		assertEquals(new File(dir, "sco1/JalnorioFlash/Data/video.mp4").getPath(), shadowOf(video(activity.screenFragment)).getVideoPath());
		assertEquals(new File(dir, "sco1/JalnorioFlash/Data/screen.mp4").getPath(), shadowOf(video(activity.pptFragment)).getVideoPath());
		// Every page has its thumbnail from the download.
		assertEquals(3, activity.thumbnailAdapter.getCount());
		assertEquals(new File(dir, "sco1/JalnorioFlash/Data/slides/2.png").getPath(),
				((TreeNode) activity.thumbnailAdapter.getItem(1)).getRemark());

		// Tapping the last page selects it in the list.
		nodes.performItemClick(null, 2, 2);
		assertEquals("构造方法", activity.currentPage.getPath());
	}
}
