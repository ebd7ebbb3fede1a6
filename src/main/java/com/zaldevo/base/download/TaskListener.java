package com.zaldevo.base.download;

/**
 * Callbacks for one task: start, progress text, finish and error.
 */
public interface TaskListener {
	void onTaskStart(Task task);

	void onTaskProgress(Task task, String progress);

	void onTaskFinished(Task task);

	void onTaskError(Task task);
}
