/*
 * Runs downloads through CourseService.downloadCourse, using the course, study item and node lists
 * fetched from the test server by ContentLoader. Each test then waits until DbSession holds a task
 * for the id and has no pending work. Setup resets the DbSession singleton, clears its static task
 * map, deletes the download folder and logs in, so tasks and files from one test cannot leak into
 * the next. The checks compare the saved file with the served bytes and read the download row
 * through the content provider. They cover pause and resume with an HTTP Range request, deletion,
 * a file already on disk, a failed fetch, and a section made of several files.
 */
package com.zaldevo.base.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import cn.com.calvotra.mooc.R;
import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.service.CourseService;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Chapter;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.download.DownloadSectionsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServer;

/**
 * Downloads started the way the course page starts them (CourseService.downloadCourse with nodes
 * built from the chapter list), run by DbSession against the stand-in's files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

	/**
	 * Path of the first section's video relative to the server's files directory; the pause test's
	 * handler tells that video's requests from the other section's by checking whether the request
	 * path ends with it.
	 */
	private static final String VIDEO = "learnspace/video/c101/1-1.mp4";

	/**
	 * A fresh server is started before each test and stopped after it; tests read its files
	 * directory to compare downloaded bytes with the served ones.
	 */
	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Range header of each request for VIDEO, recorded by the pause test's handler; String.valueOf
	 * turns a missing header into "null". The list is synchronized because the handler runs on
	 * server threads while the test thread reads it.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void start() throws Exception {
		// DbSession is a process-wide singleton; each test gets one bound to its own application.
		Field instance = DbSession.class.getDeclaredField("instance");
		// Clearing the static field makes the next getInstance build a new session bound to this
		// test's application.
		instance.setAccessible(true);
		instance.set(null, null);
		// Without this, awaitIdle could find a task left by an earlier test and return before the
		// new download has even been queued.
		DbSession.downloadTasks.clear();
		// A finished or partial file left on disk would change how the next download starts, since
		// the fileAlreadyComplete test shows a local file leads to a Range request.
		deleteAll(new File(AppConstants.DOWNLOAD_ROOT_PATH));
		// The server must be running before login, because login talks to it.
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void videoItemIsSavedToFileAndCompletedRow() throws Exception {
		// Downloads the video to completion, then checks that the saved file is byte-for-byte the
		// served one.
		DownloadItem item = downloadVideo("it10111");
		byte[] served = Files.readAllBytes(new File(server.getFilesDir(), VIDEO).toPath());
		assertArrayEquals(served, Files.readAllBytes(new File(item.getFilePath()).toPath()));

		// row leaves the cursor on the matching row; it is closed here once the columns have been
		// read.
		Cursor c = row("it10111");
		assertEquals("c101", c.getString(c.getColumnIndex("courseId")));
		assertEquals("1.1 Java的历史与特点", c.getString(c.getColumnIndex("sectionName")));
		assertEquals(String.valueOf(ResourceType.MC_VIDEO_TYPE.getValue()), c.getString(c.getColumnIndex("type")));
		// A completed row has fileSize and downloadSize both equal to the served length.
		assertEquals(served.length, c.getLong(c.getColumnIndex("fileSize")));
		assertEquals(served.length, c.getLong(c.getColumnIndex("downloadSize")));
		c.close();
	}

	@Test
	public void pausedDownloadResumesWithRangeRequest() throws Exception {
		// Holds the first video's request open until the pause has been requested, so the pause
		// lands while a reply is pending.
		final CountDownLatch release = new CountDownLatch(1);
		// Holds the other section's request until the sections list has bound its rows.
		final CountDownLatch second = new CountDownLatch(1);
		final List<String> secondRequests = Collections.synchronizedList(new ArrayList<String>());
		// Every request under /learnspace/video/ passes through this handler, which blocks on the
		// matching latch and then answers from the file, honouring any Range header.
		server.prefix("/learnspace/video/", new StandInServer.Handler() {
			public StandInServer.Reply handle(StandInServer.Req req) throws Exception {
				if (req.path.endsWith(VIDEO)) {
					ranges.add(String.valueOf(req.header("Range")));
					// Each await has a 10-second limit, so a latch that is never released slows
					// the test but does not hang it.
					release.await(10, TimeUnit.SECONDS);
				} else {
					secondRequests.add(req.path);
					second.await(10, TimeUnit.SECONDS);
				}
				// substring(1) drops the leading slash so the request path resolves inside the
				// server's files directory.
				return StandInServer.fileReply(new File(server.getFilesDir(), req.path.substring(1)), req.header("Range"));
			}
		});
		startVideo("it10111");
		startVideo("it10121");
		// Waits until the first request has arrived, which guarantees the pause below happens
		// while its reply is blocked.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ranges.size() == 1;
			}
		});
		// Paused while the first request is waiting for its reply: one block is written, then it stops.
		DbSession.getInstance().pauseTask("it10111");
		// Lets the blocked reply go; per the comment above, one block is written and then the task
		// stops.
		release.countDown();
		// Waits until the second section's request reaches the handler, i.e. its task is running.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return !secondRequests.isEmpty();
			}
		});
		// A batch of file changes (a transaction) around the other section's running block lets it go on.
		DbSession.getInstance().beginTransaction();
		DbSession.getInstance().endTransaction();
		// The other section downloads on Wi-Fi: the sections list, binding its row, applies the
		// network rule; the paused one stays paused.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Registers a connected Wi-Fi network in Robolectric's ConnectivityManager shadow before
		// the sections list checks the network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		Intent intent = new Intent(context, DownloadSectionsActivity.class).putExtra("courseId", "c101");
		// Starts DownloadSectionsActivity for course c101, so its list shows this course's
		// download rows.
		ListView sections = (ListView) Robolectric.buildActivity(DownloadSectionsActivity.class, intent).setup().get()
				.findViewById(R.id.mListView);
		// getView binds every row, and binding is the step that applies the network rule to each
		// section's task.
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			sections.getAdapter().getView(i, null, sections);
		}
		// Lets the second section's reply go, so that section can finish.
		second.countDown();
		// Once no work is pending, the second section has completed and the first is still paused.
		awaitIdle("it10111");
		assertTrue(DbSession.downloadTasks.get("it10121").getItem().isComplete());
		// Still one request for the paused video: pausing did not start a new fetch.
		assertEquals(1, ranges.size());
		final DownloadTask paused = DbSession.downloadTasks.get("it10111");
		long partial = new File(paused.getItem().getFilePath()).length();
		long size = new File(server.getFilesDir(), VIDEO).length();
		// The paused file holds some but not all of the bytes, e.g. more than 0 and fewer than the
		// served length.
		assertTrue(partial > 0 && partial < size);
		assertFalse(paused.getItem().isComplete());
		Cursor c = row("it10111");
		// The row's downloadSize matches the bytes actually on disk, so a resume can start from
		// it.
		assertEquals(partial, c.getLong(c.getColumnIndex("downloadSize")));
		c.close();

		DbSession.getInstance().resumeTask("it10111");
		awaitIdle("it10111");
		// The resumed request asks for the rest of the file from the saved length; if 4096 bytes
		// had been written, the header is "bytes=4096-".
		assertEquals("bytes=" + partial + "-", ranges.get(1));
		DownloadItem done = DbSession.downloadTasks.get("it10111").getItem();
		assertTrue(done.isComplete());
		assertArrayEquals(Files.readAllBytes(new File(server.getFilesDir(), VIDEO).toPath()),
				Files.readAllBytes(new File(done.getFilePath()).toPath()));
	}

	@Test
	public void deletingRemovesRowAndFile() throws Exception {
		DownloadItem item = downloadVideo("it10111");
		File file = new File(item.getFilePath());
		assertTrue(file.exists());
		// Deleting removes the file, the database row and the task map entry, as the three checks
		// below show.
		DbSession.getInstance().deleteTask("it10111");
		assertFalse(file.exists());
		assertNull(row("it10111"));
		assertNull(DbSession.downloadTasks.get("it10111"));
	}

	@Test
	public void fileAlreadyCompleteOnDiskCompletesTheRow() throws Exception {
		// The server answers 416 "bytes */size" to a Range from the end of the file.
		File file = new File(AppConstants.DOWNLOAD_ROOT_PATH, "it10111.mp4");
		file.getParentFile().mkdirs();
		Files.copy(new File(server.getFilesDir(), VIDEO).toPath(), file.toPath());
		DownloadItem item = downloadVideo("it10111");
		// The task accepts the existing file as finished, and its finished size is the file's
		// length.
		assertEquals(file.length(), item.getFinishedSize());

		// A longer local file is not the served one: marked failed.
		DbSession.getInstance().deleteTask("it10111");
		// Writes zeros one byte longer than the served file, so the local length is beyond the end
		// the server reports.
		Files.write(file.toPath(), new byte[(int) new File(server.getFilesDir(), VIDEO).length() + 1]);
		startVideo("it10111");
		awaitIdle("it10111");
		// The oversized file ends the task cancelled and incomplete rather than complete.
		assertTrue(DbSession.downloadTasks.get("it10111").isCancelled());
		assertFalse(DbSession.downloadTasks.get("it10111").getItem().isComplete());
	}

	@Test
	public void failedDownloadIsMarkedFailedAndKeptForRetry() throws Exception {
		StudyItem item = studyItem("it10111");
		// Points the item at a file the server does not have, so the fetch fails.
		item.setUrl(server.getBaseUrl() + "/learnspace/video/c101/missing.mp4");
		download(item, node(item), ResourceType.MC_VIDEO_TYPE);
		awaitIdle("it10111");
		DownloadTask task = DbSession.downloadTasks.get("it10111");
		// Failed: out of the queue, cancelled (so a start makes a new task), row kept with nothing done.
		assertTrue(task.isCancelled());
		assertFalse(task.getItem().isComplete());
		// The failed task leaves nothing pending in the queue.
		assertEquals(0, DbSession.getInstance().getPendingCount());
		Cursor c = row("it10111");
		assertEquals(0, c.getLong(c.getColumnIndex("downloadSize")));
		c.close();
	}

	@Test
	public void sfpSectionDownloadsItsFilesAndLocalNodeList() throws Exception {
		// it10123 is the item whose courseware is fetched as several files rather than one video.
		final StudyItem item = studyItem("it10123");
		final List<TreeNode> nodes = new ArrayList<TreeNode>();
		// loadOnlineNodes delivers the node list through the callback, possibly later, so the test
		// waits below until it is non-empty.
		new ContentLoader().loadOnlineNodes(item, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				nodes.addAll(list);
			}
		}, context);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return !nodes.isEmpty();
			}
		});
		// The task for an MC_SFP_TYPE download is keyed by the item id with "SFP" appended, as the
		// awaitIdle call shows.
		download(item, nodes, ResourceType.MC_SFP_TYPE);
		awaitIdle("it10123SFP");
		DownloadItem section = DbSession.downloadTasks.get("it10123SFP").getItem();
		assertTrue(section.isComplete());
		// video, screen and three slide thumbnails
		assertEquals(5, section.children.size());
		// Every child file was written and is non-empty.
		for (Task child : section.children) {
			assertTrue(new File(((DownloadItem) child).getFilePath()).length() > 0);
		}
		Cursor c = row("it10123SFP");
		// The row records the section's total size as downloaded.
		assertEquals(section.getTotalSize(), c.getLong(c.getColumnIndex("downloadSize")));
		c.close();

		// The offline players read the node list, whose addresses are now the local files.
		final List<TreeNode> offline = new ArrayList<TreeNode>();
		new ContentLoader().loadOfflineNodes("c101", "it10123", ResourceType.MC_SFP_TYPE, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				offline.addAll(list);
			}
		}, context);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return !offline.isEmpty();
			}
		});
		// The offline list has the same number of nodes as the online one.
		assertEquals(nodes.size(), offline.size());
		// In the offline list, the first node's title and code and the second node's remark are
		// paths to files on disk.
		assertTrue(new File(offline.get(0).getTitle()).isFile());
		assertTrue(new File(offline.get(0).getCode()).isFile());
		assertTrue(new File(offline.get(1).getRemark()).isFile());
	}

	// ---------------------------------------------------------------- the course page's side

	private DownloadItem downloadVideo(String itemId) throws Exception {
		startVideo(itemId);
		awaitIdle(itemId);
		DownloadItem item = DbSession.downloadTasks.get(itemId).getItem();
		assertTrue(item.isComplete());
		return item;
	}

	/**
	 * Fetches the item from course c101's chapter list and queues it as a video download with a
	 * single node.
	 */
	private void startVideo(String itemId) throws Exception {
		StudyItem item = studyItem(itemId);
		download(item, node(item), ResourceType.MC_VIDEO_TYPE);
	}

	/**
	 * Builds the one-node list for a video: the title carries the item's URL and the description
	 * its id.
	 */
	private static List<TreeNode> node(StudyItem item) {
		TreeNode node = new TreeNode();
		node.setTitle(item.getUrl());
		node.setDescription(item.getId());
		return Collections.singletonList(node);
	}

	/**
	 * The one-element array lets the anonymous callback set a flag the test thread can read. The
	 * wait ends when downloadCourse reports back, not when the transfer ends.
	 */
	private void download(StudyItem item, List<TreeNode> nodes, ResourceType type) throws Exception {
		final boolean[] done = new boolean[1];
		new CourseService().downloadCourse(nodes, item, course("c101"), type, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				done[0] = true;
			}
		}, context);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/**
	 * Both checks are needed: with no task yet queued, the pending count is already 0, so the task
	 * entry must exist first.
	 */
	private void awaitIdle(final String id) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return DbSession.downloadTasks.get(id) != null && DbSession.getInstance().getPendingCount() == 0;
			}
		});
	}

	/**
	 * Searches the first page of the course list for the id and fails the test if it is absent.
	 */
	private Course course(String id) throws Exception {
		for (Object o : load(true, null)) {
			if (id.equals(((Course) o).getId())) {
				return (Course) o;
			}
		}
		throw new AssertionError("no course " + id);
	}

	/**
	 * Searches every chapter's sections of course c101 and fails the test if no item has the id.
	 */
	private StudyItem studyItem(String id) throws Exception {
		for (Object o : load(false, "c101")) {
			for (StudyItem item : ((Chapter) o).getSections()) {
				if (id.equals(item.getId())) {
					return item;
				}
			}
		}
		throw new AssertionError("no item " + id);
	}

	/**
	 * courses picks the course list (page 1) or course courseId's chapter list; the result arrives
	 * through the callback, and the method waits for it.
	 */
	private List load(boolean courses, String courseId) throws Exception {
		final List[] got = new List[1];
		ResultCallback cb = new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				got[0] = list;
			}
		};
		if (courses) {
			new ContentLoader().loadCourses(1, null, cb, context);
		} else {
			new ContentLoader().loadChapterList(courseId, "u1001", cb, context);
		}
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertNotNull(got[0]);
		return got[0];
	}

	/**
	 * Removes a tree depth-first. listFiles returns null for a plain file or a missing path, which
	 * ends the recursion. Children go first because deleting a non-empty directory fails.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/**
	 * Returns a cursor on the first matching row, which the caller must close, or null after
	 * closing it when no row matches.
	 */
	private Cursor row(String sectionId) {
		Cursor c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI,
				DbContract.DownloadColumns.columns, "sectionId=?", new String[] { sectionId }, null);
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}
}
