package com.zaldevo.base.download;

/**
 * Callbacks for one task: start, progress, finish and error (with its message), under the names
 * DownloadTask calls.
 */
public interface TaskListener {
	void onStart(Task task);

	void onProgress(Task task);

	void onFinish(Task task);

	void onError(Task task, String message);
}
