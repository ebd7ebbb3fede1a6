/*
 * Singleton that persists download records through a ContentProviderClient and runs download tasks
 * one at a time on a single-thread executor. A task moves from the waiting list to the running
 * list inside its executor job. A pause removes it from waiting and cancels it, and a job whose
 * task is no longer waiting returns at once. pauseActive and restart record paused ids in one of
 * two separate lists, so network pauses and transaction pauses are undone independently of each
 * other. Changes reach the UI through broadcasts.
 */
package com.zaldevo.base.download;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.ui.download.DownloadNetworkSevice;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：把下载记录写进 downloadinfo 表（经内容提供者），并在一个后台线程里依次执行下载任务。
 * 任务按记录 id（DownloadItem.getId()）登记在 downloadTasks；SFP/SCORM 汇总记录的 id 为 章节id+"SFP"，
 * 所以 taskMap 与 downloadTasks 是同一张表。
 */
public class DbSession {

	private static final String TAG = DbSession.class.getSimpleName();

	/**
	 * Insertion-ordered map from record id to its current task. startTask replaces the entry when
	 * a paused task is rerun, so callers should look a task up by id again instead of keeping an
	 * old object.
	 */
	public static final Map<String, DownloadTask> downloadTasks = Collections
			.synchronizedMap(new LinkedHashMap<String, DownloadTask>());
	public static final Map<String, DownloadTask> taskMap = downloadTasks;

	private static DbSession instance;

	private final Context context;
	/**
	 * With one worker thread, queued downloads run in submission order and never in parallel.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/** 排队等待的任务 */
	private final List<DownloadTask> waiting = Collections.synchronizedList(new ArrayList<DownloadTask>());
	/** 正在下载的任务 */
	private final List<DownloadTask> running = Collections.synchronizedList(new ArrayList<DownloadTask>());
	/** beginTransaction 时暂停、endTransaction 时恢复的任务 id */
	private final List<String> suspended = new ArrayList<String>();
	/** pauseAll 时暂停、resumeAll 时恢复的任务 id */
	private final List<String> networkPaused = new ArrayList<String>();
	/**
	 * Acquired lazily by client() and released by close(); it is null between a close and the next
	 * use.
	 */
	private ContentProviderClient client;

	private DbSession(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DbSession getInstance() {
		if (instance == null) {
			instance = new DbSession(MoocApplication.getAppContext());
		}
		return instance;
	}

	/**
	 * Synchronized so concurrent callers share one client instead of each acquiring their own.
	 */
	private synchronized ContentProviderClient client() {
		if (client == null) {
			client = context.getContentResolver().acquireContentProviderClient(DbContract.DownloadColumns.CONTENT_URI);
		}
		return client;
	}

	/**
	 * 释放到内容提供者的连接；之后用到时会重新取得
	 */
	public synchronized void close() {
		if (client != null) {
			client.release();
			client = null;
		}
	}

	/**
	 * 新增下载：写入 downloadinfo（已有同 id 的记录则更新），SFP/SCORM 的各个文件也各写一行，
	 * 然后登记任务并排队下载
	 */
	public void addTask(DownloadItem item) {
		// The parent row is written before the file rows. Each child must be a DownloadItem,
		// because of the cast.
		save(item);
		if (item.children != null) {
			for (Task child : item.children) {
				save((DownloadItem) child);
			}
		}
		DownloadTask task = new DownloadTask(item);
		// Put replaces any earlier entry for the same id.
		downloadTasks.put(item.getId(), task);
		enqueue(task);
		// 下载期间监听网络变化
		context.startService(new Intent(context, DownloadNetworkSevice.class));
		broadcast(AppConstants.DOWNLOAD_CHANGED_ACTION);
		broadcast(AppConstants.ACTION_DOWNLOAD_RELOAD);
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * Upserts by sectionId: it updates first and inserts only when no row matched. The type is
	 * stored as its code text, for example MC_PDF_TYPE as "8". A null type stores null, which
	 * fromValue later reads back as MC_OTHER_TYPE.
	 */
	private void save(DownloadItem item) {
		ContentValues values = new ContentValues();
		values.put(DbContract.courseIdColumn, item.getCourseId());
		values.put("courseName", item.getCourseName());
		values.put("courseImageUrl", item.getCourseImageUrl());
		values.put("chapter_seq", item.getChapterSeq());
		values.put("section_seq", item.getSectionSeq());
		values.put("sectionId", item.getId());
		values.put("sectionName", item.getSectionName());
		values.put("filename", item.fileName);
		values.put("fileSize", item.getTotalSize());
		values.put("downloadSize", item.getFinishedSize());
		values.put("downloadUrl", item.downloadUrl);
		values.put("type", item.type == null ? null : String.valueOf(item.type.getValue()));
		values.put("resourceSection", item.getResourceSection());
		values.put(DbContract.siteCodeColumn, siteCode());
		try {
			if (client().update(DbContract.DownloadColumns.CONTENT_URI, values, "sectionId=?",
					new String[] { item.getId() }) == 0) {
				client().insert(DbContract.DownloadColumns.CONTENT_URI, values);
			}
		} catch (RemoteException e) {
			Logger.error(TAG, "保存下载记录失败: " + e.getMessage());
		}
	}

	/**
	 * 把已下载大小和文件大小写回表里（汇总记录也一起写）
	 */
	public void saveProgress(DownloadItem item) {
		writeSizes(item);
		// After a file row, the summary row is rewritten too, with totals that setSizes has
		// already summed from its children.
		if (item.parent instanceof DownloadItem) {
			writeSizes((DownloadItem) item.parent);
		}
	}

	private void writeSizes(DownloadItem item) {
		ContentValues values = new ContentValues();
		values.put("fileSize", item.getTotalSize());
		values.put("downloadSize", item.getFinishedSize());
		try {
			client().update(DbContract.DownloadColumns.CONTENT_URI, values, "sectionId=?", new String[] { item.getId() });
		} catch (RemoteException e) {
			Logger.error(TAG, "更新下载进度失败: " + e.getMessage());
		}
	}

	private String siteCode() {
		return ConfigStore.get(AppConstants.SITE_CODE, context).toString();
	}

	/**
	 * 从表里读出一条记录；SFP/SCORM 汇总记录连同 resourceSection 指向它的文件记录一起读
	 */
	private DownloadItem load(String id) {
		DownloadItem item = readRow("sectionId=?", id);
		// Only a summary row gets its file rows attached; for example, id "12SFP" loads the rows
		// whose resourceSection is "12SFP".
		if (item != null && item.isReady()) {
			item.composite = true;
			item.children = new ArrayList<Task>();
			Cursor c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI,
					DbContract.DownloadColumns.columns, "resourceSection=?", new String[] { id }, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						DownloadItem child = fromCursor(c);
						// The parent link lets a child's setSizes re-sum this summary while it
						// downloads.
						child.parent = item;
						item.children.add(child);
					}
				} finally {
					c.close();
				}
			}
		}
		return item;
	}

	private DownloadItem readRow(String where, String arg) {
		Cursor c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI,
				DbContract.DownloadColumns.columns, where, new String[] { arg }, null);
		if (c == null) {
			return null;
		}
		try {
			// Only the first matching row is used.
			return c.moveToFirst() ? fromCursor(c) : null;
		} finally {
			c.close();
		}
	}

	private DownloadItem fromCursor(Cursor c) {
		DownloadItem item = new DownloadItem(context);
		item.setCourseId(c.getString(c.getColumnIndex("courseId")));
		item.setCourseName(c.getString(c.getColumnIndex("courseName")));
		item.setCourseImageUrl(c.getString(c.getColumnIndex("courseImageUrl")));
		item.setChapterSeq(c.getInt(c.getColumnIndex("chapter_seq")));
		item.setSectionSeq(c.getInt(c.getColumnIndex("section_seq")));
		item.setSectionId(c.getString(c.getColumnIndex("sectionId")));
		item.setSectionName(c.getString(c.getColumnIndex("sectionName")));
		item.setResourceSection(c.getString(c.getColumnIndex("resourceSection")));
		item.downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
		item.fileName = c.getString(c.getColumnIndex("filename"));
		// Stored sizes go only into fileSize and downloadSize. totalSize and finishedSize stay
		// zero until a download runs, and the getters fall back to the stored values.
		item.fileSize = c.getLong(c.getColumnIndex("fileSize"));
		item.downloadSize = c.getLong(c.getColumnIndex("downloadSize"));
		item.setResourceType(ResourceType.fromValue(c.getString(c.getColumnIndex("type"))));
		return item;
	}

	private void enqueue(final DownloadTask task) {
		// The task is added to waiting before the job is submitted, so the job's remove check
		// succeeds unless pauseTask took the task out in the meantime.
		waiting.add(task);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// 排队期间被暂停或删除的任务不再执行
				if (!waiting.remove(task)) {
					return;
				}
				running.add(task);
				try {
					task.run();
				} finally {
					running.remove(task);
				}
				// 既没完成也没被暂停：下载出错，标为失败
				if (!task.getItem().isComplete() && !task.isCancelled()) {
					markFailed(task);
				}
				broadcast(AppConstants.ACTION_DOWNLOAD_REFRESH);
			}
		});
	}

	/**
	 * 开始（或继续）下载；内存里没有该任务时从表里读出记录再建任务
	 */
	public void startTask(String id) {
		// There are four cases. An unknown id is loaded from the table, and nothing happens if
		// there is no record. A task that is queued, or running and not cancelled, is left alone.
		// A cancelled task is replaced by a fresh object. Any other task is queued again. A
		// complete item is never queued.
		DownloadTask task = downloadTasks.get(id);
		if (task == null) {
			DownloadItem item = load(id);
			if (item == null) {
				return;
			}
			task = new DownloadTask(item);
			downloadTasks.put(id, task);
		} else if (waiting.contains(task) || (running.contains(task) && !task.isCancelled())) {
			return;
		} else if (task.isCancelled()) {
			// 暂停过的任务换一个新任务对象重新执行，监听器沿用
			task = new DownloadTask(task.getItem(), task.getListener());
			task.setType(task.getItem().getType());
			downloadTasks.put(id, task);
		}
		if (!task.getItem().isComplete()) {
			enqueue(task);
		}
	}

	public void resumeTask(String id) {
		startTask(id);
	}

	/**
	 * 暂停：排队中的直接移出，下载中的在当前数据块写完后停止
	 */
	public void pauseTask(String id) {
		DownloadTask task = downloadTasks.get(id);
		if (task == null) {
			return;
		}
		waiting.remove(task);
		// Cancelling also marks a task that was only queued, which later makes startTask swap in a
		// fresh task object for it.
		task.cancel(true);
	}

	/**
	 * 删除任务、表里的记录（含 SFP/SCORM 的文件记录）和已下载的文件
	 */
	public void deleteTask(String id) {
		// Pauses first, so the task is cancelled and out of the queue before its files and rows
		// are removed.
		pauseTask(id);
		DownloadTask task = downloadTasks.remove(id);
		// Falls back to the table when no task is registered, so records never started in this
		// process can still be deleted.
		DownloadItem item = task != null ? task.getItem() : load(id);
		if (item != null) {
			new File(item.getFilePath()).delete();
			if (item.isReady()) {
				// A summary item also loses the nodeList.xml under directory/<section id>/, using
				// the id without the SFP suffix.
				new File(item.getDirectory(), item.getSectionId() + "/nodeList.xml").delete();
			}
			if (item.children != null) {
				for (Task child : item.children) {
					new File(((DownloadItem) child).getFilePath()).delete();
				}
			}
		}
		try {
			// One delete removes the record and every file row that points at it through
			// resourceSection.
			client().delete(DbContract.DownloadColumns.CONTENT_URI, "sectionId=? or resourceSection=?",
					new String[] { id, id });
		} catch (RemoteException e) {
			Logger.error(TAG, "删除下载记录失败: " + e.getMessage());
		}
		broadcast(AppConstants.DOWNLOAD_CHANGED_ACTION);
	}

	public void pauseAll() {
		pauseActive(networkPaused);
	}

	/**
	 * 继续 pauseAll 暂停的任务；用户暂停的任务保持暂停
	 */
	public void resumeAll() {
		restart(networkPaused);
	}

	/**
	 * 批量改动文件前暂停正在进行的下载，endTransaction 时恢复它们
	 */
	public void beginTransaction() {
		pauseActive(suspended);
	}

	public void endTransaction() {
		restart(suspended);
	}

	/** 暂停正在进行和排队的任务（已被暂停的除外），把它们的 id 记进 ids */
	private void pauseActive(List<String> ids) {
		// Locking the id list makes a concurrent restart of the same list wait. Tasks already
		// cancelled are skipped, so tasks the user paused are never recorded and never resumed
		// here.
		synchronized (ids) {
			// Iterates a copy, so pauseTask removing entries from waiting does not disturb the
			// loop.
			for (DownloadTask task : activeTasks()) {
				if (task.isCancelled()) {
					continue;
				}
				ids.add(task.getItem().getId());
				pauseTask(task.getItem().getId());
			}
		}
	}

	/** 重新开始 ids 里记下的任务并清空 ids */
	private void restart(List<String> ids) {
		synchronized (ids) {
			for (String id : ids) {
				// An id deleted since the pause has no record left, so startTask does nothing for
				// it.
				startTask(id);
			}
			ids.clear();
		}
	}

	/**
	 * 下载出错：移出队列，保留记录以便之后重试
	 */
	public void markFailed(DownloadTask task) {
		waiting.remove(task);
		running.remove(task);
		// The task registered under the id may be a newer object than the one passed in.
		// Cancelling it lets a later startTask replace it for a retry.
		DownloadTask registered = downloadTasks.get(task.getItem().getId());
		if (registered != null) {
			registered.cancel(true);
		}
		saveProgress(task.getItem());
	}

	/**
	 * 已完成的任务移出队列；仍留在 downloadTasks 里，界面可据此知道它已完成
	 */
	public void remove(DownloadTask task) {
		waiting.remove(task);
		running.remove(task);
		saveProgress(task.getItem());
	}

	public boolean isDownloading(DownloadTask task) {
		return running.contains(task);
	}

	/**
	 * 该课程是否有正在下载或排队的任务
	 */
	public boolean isDownloading(String courseId) {
		for (DownloadTask task : activeTasks()) {
			// A null courseId matches nothing.
			if (courseId != null && courseId.equals(task.getItem().getCourseId())) {
				return true;
			}
		}
		return false;
	}

	public boolean isWaiting(DownloadTask task) {
		return waiting.contains(task);
	}

	/**
	 * 正在下载或排队的该类型任务数；MC_SFP_AND_VIDEO_TYPE 统计 SFP、SCORM 和视频
	 */
	public int getDownloadingCount(ResourceType type) {
		int count = 0;
		for (DownloadTask task : activeTasks()) {
			ResourceType t = task.getItem().getType();
			// For example, asking for MC_SFP_AND_VIDEO_TYPE with one video running and one SCORM
			// waiting gives 2. Any other type counts only exact matches.
			if (t == type || (type == ResourceType.MC_SFP_AND_VIDEO_TYPE && (t == ResourceType.MC_SFP_TYPE
					|| t == ResourceType.MC_SCORM_TYPE || t == ResourceType.MC_VIDEO_TYPE))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 正在下载和排队的任务总数
	 */
	public int getPendingCount() {
		return activeTasks().size();
	}

	private List<DownloadTask> activeTasks() {
		// Each list is copied under its own lock, so callers can iterate the result without
		// holding either lock.
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		synchronized (running) {
			tasks.addAll(running);
		}
		synchronized (waiting) {
			tasks.addAll(waiting);
		}
		return tasks;
	}
}
