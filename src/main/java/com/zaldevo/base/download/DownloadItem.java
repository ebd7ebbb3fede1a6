/*
 * A download record that also performs its own transfer. start, pause and cancel delegate to the
 * DbSession singleton by record id. download fetches the file for a DownloadTask, resuming from
 * the local file length with an HTTP Range request. Every size change goes through setSizes, which
 * keeps the stored and live size fields equal and, for a file row, re-sums its summary parent.
 * Equality and hashing follow the record id, so two items loaded separately for the same id
 * compare equal.
 */
package com.zaldevo.base.download;

import android.content.Context;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一条下载记录（downloadinfo 表的一行），也是可执行的下载任务。
 * <ul>
 * <li>fileSize/downloadSize 是表里存的大小；下载过程中 totalSize/finishedSize 跟着更新，两者保持一致。</li>
 * <li>视频：sectionId 为章节 id，文件默认为 DOWNLOAD_ROOT_PATH/&lt;id&gt;&lt;扩展名&gt;。</li>
 * <li>SFP/SCORM：整节一条汇总记录，sectionId 为 章节id+"SFP"（isReady 为 true），children 是各个文件，
 * 文件记录的 resourceSection 为汇总记录的 id。</li>
 * </ul>
 */
public class DownloadItem extends Task {

	private static final String SFP_SUFFIX = "SFP";

	public String downloadUrl;
	/** 保存的文件名，相对 directory；也可带子目录 */
	public String fileName;
	public long fileSize;
	public long downloadSize;
	public ResourceType type;

	private String courseId;
	private String courseName;
	private String courseImageUrl;
	private int chapterSeq;
	private int sectionSeq;
	private String sectionId;
	private String sectionName;
	private String resourceSection;

	public DownloadItem(Context context) {
		this.directory = AppConstants.DOWNLOAD_ROOT_PATH;
	}

	@Override
	public void start() {
		DbSession.getInstance().startTask(getId());
	}

	@Override
	public void pause() {
		DbSession.getInstance().pauseTask(getId());
	}

	@Override
	public void cancel() {
		// Cancelling deletes the record and its files rather than only stopping the transfer.
		DbSession.getInstance().deleteTask(getId());
	}

	/**
	 * 用 HttpURLConnection 下载到 getFilePath()，已有部分用 Range 续传；
	 * 每变化一个百分点调一次 task.onProgressUpdate，任务被取消时在下一块数据后停止
	 */
	@Override
	public long download(DownloadTask task) throws Exception {
		File file = new File(getFilePath());
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The existing file length is the resume point; for example, a 40,000-byte partial file
		// requests "bytes=40000-".
		long start = file.exists() ? file.length() : 0;
		// A known size that has already been reached skips the network. A fileSize of 0 means
		// unknown and never matches.
		if (fileSize > 0 && start >= fileSize) {
			setSizes(fileSize, fileSize);
			return finishedSize;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		// Allows 15 s to connect and 30 s between reads.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int code;
		try {
			code = conn.getResponseCode();
		} catch (Exception e) {
			// Disconnects before rethrowing, because no finally block covers the connection yet.
			conn.disconnect();
			throw e;
		}
		if (code == HttpURLConnection.HTTP_OK) {
			// 服务器不支持续传，从头下载
			start = 0;
		} else if (code == 416 && start > 0) {
			// 续传起点已到文件尾（服务器回 "bytes */总长"）：本地文件已完整
			String range = conn.getHeaderField("Content-Range");
			conn.disconnect();
			if (range == null || !range.endsWith("/" + start)) {
				throw new IOException("下载失败，HTTP " + code);
			}
			setSizes(start, start);
			DbSession.getInstance().saveProgress(this);
			return finishedSize;
		} else if (code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("下载失败，HTTP " + code);
		}
		// getContentLength is the number of remaining bytes, or -1 when unknown. For example,
		// start 40,000 plus length 60,000 sets the total to 100,000, while an unknown length keeps
		// the stored fileSize.
		long length = conn.getContentLength();
		setSizes(length >= 0 ? start + length : fileSize, start);

		CountingRandomAccessFile out;
		try {
			out = new CountingRandomAccessFile(file, "rw");
		} catch (Exception e) {
			conn.disconnect();
			throw e;
		}
		InputStream in = null;
		try {
			// Truncating to start drops any bytes past the resume point. After a 200 reply, where
			// start was reset to 0, it empties the file before the full body is written.
			out.setLength(start);
			out.seek(start);
			in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			// Progress is reported only when the integer percent changes, not once per 8 KB chunk.
			int lastPercent = getPercent();
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				setSizes(totalSize, finishedSize + read);
				if (getPercent() != lastPercent) {
					lastPercent = getPercent();
					task.onProgressUpdate(lastPercent);
				}
				if (task.isCancelled()) {
					break;
				}
			}
			// Setting the total to the bytes read makes total equal finished.
			if (read == -1 && length < 0) {
				// 长度未知时读到流尾即完成
				setSizes(finishedSize, finishedSize);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			out.close();
			conn.disconnect();
			// Saving in finally keeps the table's sizes in line with the partial file after a
			// cancel or an error.
			DbSession.getInstance().saveProgress(this);
		}
		return finishedSize;
	}

	private void setSizes(long total, long finished) {
		// Both pairs of fields are assigned together, then a file row's parent totals are
		// recomputed, so a summary's percent follows its files.
		totalSize = fileSize = total;
		finishedSize = downloadSize = finished;
		if (parent instanceof DownloadItem) {
			((DownloadItem) parent).sumChildren();
		}
	}

	/**
	 * 汇总记录的大小是各文件之和
	 */
	private void sumChildren() {
		if (children == null) {
			return;
		}
		long total = 0;
		long finished = 0;
		for (Task child : children) {
			// For example, files of 300 and 700 bytes with 300 and 200 done give the summary a
			// total of 1,000, 500 finished, and 50 percent.
			total += child.getTotalSize();
			finished += child.getFinishedSize();
		}
		totalSize = fileSize = total;
		finishedSize = downloadSize = finished;
	}

	@Override
	public long getTotalSize() {
		// A zero live size falls back to the stored size, which covers items read from the table
		// before any download.
		return totalSize != 0 ? totalSize : fileSize;
	}

	@Override
	public long getFinishedSize() {
		return finishedSize != 0 ? finishedSize : downloadSize;
	}

	@Override
	public int getPercent() {
		long total = getTotalSize();
		// Integer division rounds down, so 999 of 1,000 bytes gives 99; a total of 0 gives 0.
		return total == 0 ? 0 : (int) (getFinishedSize() * 100 / total);
	}

	public boolean isCompleted() {
		return isComplete();
	}

	/**
	 * SFP/SCORM 的整节汇总记录（列表里只显示它，不显示各个文件）
	 */
	public boolean isReady() {
		// An id of "12SFP" is a summary; "12" and null are not.
		return sectionId != null && sectionId.endsWith(SFP_SUFFIX);
	}

	/**
	 * 记录 id：表里的 sectionId 原值，也是 DbSession.downloadTasks 的键
	 */
	public String getId() {
		return sectionId;
	}

	/**
	 * 章节 id（去掉汇总记录的 "SFP" 后缀）
	 */
	public String getSectionId() {
		// For example, "12SFP" gives "12".
		return isReady() ? sectionId.substring(0, sectionId.length() - SFP_SUFFIX.length()) : sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getUrl() {
		return downloadUrl;
	}

	public String getImageUrl() {
		return courseImageUrl;
	}

	/**
	 * 本地文件路径；没有文件名时用 id 加下载地址的扩展名
	 */
	public String getFilePath() {
		String name = fileName;
		if (name == null) {
			// The query and fragment are cut off before the extension is taken, and an extension
			// counts only after the last slash. For example, id "7" with ".../v/a.mp4?t=1" gives
			// "7.mp4", while ".../v.d/file" gives "7".
			String path = downloadUrl == null ? "" : downloadUrl.split("[?#]", 2)[0];
			int dot = path.lastIndexOf('.');
			name = getId() + (dot <= path.lastIndexOf('/') ? "" : path.substring(dot));
		}
		return new File(getDirectory(), name).getPath();
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public ResourceType getType() {
		return type;
	}

	public ResourceType getResourceType() {
		return type;
	}

	public void setResourceType(ResourceType type) {
		this.type = type;
		// The type is also copied into the inherited state field.
		this.state = type;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseImageUrl() {
		return courseImageUrl;
	}

	public void setCourseImageUrl(String courseImageUrl) {
		this.courseImageUrl = courseImageUrl;
	}

	public int getChapterSeq() {
		return chapterSeq;
	}

	public void setChapterSeq(int chapterSeq) {
		this.chapterSeq = chapterSeq;
	}

	public int getSectionSeq() {
		return sectionSeq;
	}

	public void setSectionSeq(int sectionSeq) {
		this.sectionSeq = sectionSeq;
	}

	public String getSectionName() {
		return sectionName;
	}

	/**
	 * 章节名也是列表里显示的标题
	 */
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
		this.title = sectionName;
	}

	public String getResourceSection() {
		return resourceSection;
	}

	public void setResourceSection(String resourceSection) {
		this.resourceSection = resourceSection;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadItem)) {
			return false;
		}
		String id = ((DownloadItem) o).getId();
		// An item with a null id equals only itself.
		return id == null ? this == o : id.equals(getId());
	}

	@Override
	public int hashCode() {
		return sectionId == null ? super.hashCode() : sectionId.hashCode();
	}
}
