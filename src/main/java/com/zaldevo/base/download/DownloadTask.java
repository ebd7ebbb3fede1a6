/*
 * Runnable that downloads a Task on a background thread and reports to an optional TaskListener:
 * onStart first, onError with the exception message if the download throws, and onFinish only when
 * the item ends complete. Items of the two MC types download their incomplete children one by one,
 * and others download themselves; each download receives this task. Cancellation is a flag read
 * between children, and start clears it and launches a new thread. Completed tasks are removed
 * from the DbSession.
 */
package com.zaldevo.base.download;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.log.Logger;
import java.util.Iterator;

public class DownloadTask implements Runnable {
	private static String TAG = DownloadTask.class.getSimpleName();

	private ResourceType type;


	/**
	 * Volatile because cancel runs on the caller's thread while run reads the flag on the download
	 * thread.
	 */
	private volatile boolean cancelled = false;
	private Task item;
	private TaskListener listener;


	public DownloadTask(Task task) {
		this(task, null);
		// Only this constructor sets type from the task state; the two-argument constructor leaves
		// it null.
		this.type = task.state;
	}

	public DownloadTask(Task task, TaskListener listener) {
		this.item = task;
		this.listener = listener;

	}

	public void cancel(boolean stop) {
		cancelled = true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask))
			return false;
		DownloadTask task = (DownloadTask) o;
		// Tasks with equal items are equal; otherwise this falls back to identity.
		return task.item.equals(this.item) ? true : super.equals(o);
	}

	/**
	 * 如果暂停，则调用此方法进行恢复
	 */
	public void start() {
		cancelled = false;
		new Thread(this).start();

	}

	public TaskListener getListener() {
		return listener;
	}

	public DownloadItem getItem() {
		// Every task holds a DownloadItem, the only Task subclass.
		return (DownloadItem) item;
	}

	public boolean isCancelled() {
		return cancelled;
	}


	/**
	 * The value is ignored; the listener is handed the whole item.
	 */
	public void onProgressUpdate(Integer value) {
		if (listener != null) {
			listener.onProgress(item);
		}
	}

	@Override
	public void run() {

		if (listener != null) {
			listener.onStart(item);
		}

		try {
			if (item.state == ResourceType.MC_SFP_TYPE ||   item.state == ResourceType.MC_SCORM_TYPE) {
				if (item.children != null && item.children.size() > 0) {
					// 依次下载未完成的子任务，取消时停止
					Iterator<Task> iter = item.children.iterator();
					while (iter.hasNext()) {
						Task child = iter.next();
						if (!child.isComplete()) {
							child.download(this);
							Logger.debug(TAG, child.getFileName() + "[" + child.getTotalSize()
									+ "]下载完成！");
						}
						// Checked only after a child's download returns, so the current child is
						// not interrupted here.
						if (isCancelled()) {
							Logger.debug(TAG,
									child.getFileName() + "下载被取消！");
							break;
						}

					}

				}
			} else {
				item.download(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (listener != null) {
				listener.onError(item, msg);
			}
		}

		if (listener != null &&   item.isComplete()) {
			listener.onFinish(item);
		}
		// Cancelled or failed tasks stay in the session, so start can resume them.
		if (item.isComplete()) {
			DbSession.getInstance().remove(this);
		}

	}


	public void setListener(TaskListener mListener) {
		this.listener = mListener;
	}

	public void setItem(Task mItem) {
		this.item = mItem;
	}


	public ResourceType getType() {
		return type;
	}

	public void setType(ResourceType type) {
		this.type = type;
	}
}
