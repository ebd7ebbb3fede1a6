/*
 * Base for a tree of download tasks. A plain task measures bytes finished against a total. A
 * composite task counts as complete only when all of its children are. Subclasses supply start,
 * pause, cancel and the download itself.
 */
package com.zaldevo.base.download;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import com.zaldevo.base.common.enums.ResourceType;

public abstract class Task implements Serializable {
	public String title;
	public String directory;
	public long totalSize;
	public long finishedSize;
	public boolean active;
	public boolean composite = false;
	public List<Task> children;
	public Task parent;
	public int priority = 0;

	public int getPercent() {
		// This guard avoids dividing by zero when the total is still unknown.
		if (totalSize == 0) {
			return 0;
		}
		// Multiplying before dividing keeps integer precision; 250 of 1000 gives 25000/1000 = 25.
		return (int)(finishedSize*100/totalSize);
	}

	public boolean isComplete() {
		boolean result;
		if (!this.composite) {
			// A leaf with 0 bytes finished is never complete, even when its total is 0.
			result = (getFinishedSize()!=0 && getFinishedSize() >= getTotalSize());
		} else {
			// A composite with null or empty children counts as complete.
			result = true;
			if (children != null) {
				for (Task task : children) {
					// Recursion stops at the first unfinished child, and a composite's own sizes
					// are ignored.
					if (!task.isComplete()) {
						return false;
					}
				}
			}
		}
		return result;
	}
	public ResourceType state;
	public ResourceType getState() {
		return state;
	}

	public void setState(ResourceType state) {
		this.state = state;
	}
	/**
	 * 资源保存的路径
	 */
	private String savePath;
	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * 本地保存的文件名
	 */
	private String fileName;
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public abstract void start();

	public abstract void pause();

	public abstract void cancel();

	public abstract long download(DownloadTask task) throws Exception;

	public long getFinishedSize() {
		return finishedSize;
	}

	public String getTitle() {
		return title;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public String getDirectory() {
		return directory;
	}
}
