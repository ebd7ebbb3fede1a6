/*
 * Turns a course section's nodes into download records and queues them. Callers pass a shared list
 * through addNode per node, then call saveCourse once for the section. Plain types get one record
 * per node, each queued alone. SFP and SCORM nodes are also kept in the static pendingNodes map
 * under the section id and get a record per distinct network file; saveCourse then puts those
 * records under one composite record, writes nodeList.xml with local paths and queues only the
 * composite. pendingNodes is shared across calls and guarded by locking on it.
 */
package com.zaldevo.imooc.ui.download;

import android.content.Context;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.download.Task;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.base.scorm.ScormParser;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把课程的节点加入下载：每个节点一条下载记录，保存课程时写入下载表并排队下载。
 * SFP/SCORM：节点的视频、屏幕和缩略图各是一个文件（存在 章节id/ 下），整节一条 章节id+"SFP" 的汇总记录，
 * 节点表写成 章节id/nodeList.xml（地址换成本地文件）供离线播放读取。
 */
public class CourseDownloader {

	/** addNode 收到的 SFP/SCORM 节点，按章节 id；saveCourse 时写成 nodeList.xml */
	private static final Map<String, List<TreeNode>> pendingNodes = new HashMap<String, List<TreeNode>>();

	/**
	 * 为节点建一条下载记录（节点标题是文件地址，描述是节点 id），返回已知的文件大小
	 */
	public static long addNode(Context context, TreeNode node, StudyItem item, Course course, ResourceType type,
			List list) {
		if (type == ResourceType.MC_SFP_TYPE || type == ResourceType.MC_SCORM_TYPE) {
			return addFiles(context, node, item, course, type, list);
		}
		DownloadItem download = new DownloadItem(context);
		download.setCourseId(course.getId());
		download.setCourseName(course.getName());
		download.setCourseImageUrl(course.getImageUrl());
		download.setSectionId(node.getDescription());
		download.setSectionName(node.getPath() == null ? item.getTitle() : node.getPath());
		download.setResourceSection(item.getId());
		// The sequence is the list size before the add, so records are numbered 0, 1, 2 in order.
		download.setSectionSeq(list.size());
		download.downloadUrl = node.getTitle();
		download.fileName = new File(download.getFilePath()).getName();
		download.setResourceType(type);
		list.add(download);
		return download.fileSize;
	}

	/**
	 * SFP/SCORM 节点：视频（title）、屏幕（code）和缩略图（remark）中尚未加入的网络地址各建一条文件记录
	 */
	private static long addFiles(Context context, TreeNode node, StudyItem item, Course course, ResourceType type,
			List list) {
		// The map is static, so access is locked on it.
		synchronized (pendingNodes) {
			if (!pendingNodes.containsKey(item.getId())) {
				pendingNodes.put(item.getId(), new ArrayList<TreeNode>());
			}
			pendingNodes.get(item.getId()).add(node);
		}
		long size = 0;
		for (String url : new String[] { node.getTitle(), node.getCode(), node.getRemark() }) {
			// Skips nulls, values without "://" and URLs already recorded in the list, so a file
			// shared by several nodes is downloaded once.
			if (url == null || !url.contains("://") || localPath(list, url) != null) {
				continue;
			}
			DownloadItem file = new DownloadItem(context);
			file.setCourseId(course.getId());
			file.setCourseName(course.getName());
			file.setCourseImageUrl(course.getImageUrl());
			file.fileName = item.getId() + File.separator + node.getDescription() + "_"
					+ url.substring(url.lastIndexOf('/') + 1);
			file.setSectionId(file.fileName);
			file.setSectionName(node.getPath() == null ? item.getTitle() : node.getPath());
			// Matches the section id of the composite record that saveCourse builds.
			file.setResourceSection(item.getId() + "SFP");
			file.setSectionSeq(list.size());
			file.downloadUrl = url;
			file.setResourceType(type);
			list.add(file);
			size += file.fileSize;
		}
		return size;
	}

	private static String localPath(List list, String url) {
		for (Object o : list) {
			DownloadItem file = (DownloadItem) o;
			if (url.equals(file.downloadUrl)) {
				return file.getFilePath();
			}
		}
		return null;
	}

	/**
	 * 写入下载表并排队下载各条记录；SFP/SCORM 先写节点表，再以整节的汇总记录排队
	 */
	public static void saveCourse(Context context, StudyItem item, Course course, long size, ResourceType type,
			List list) {
		if (type == ResourceType.MC_SFP_TYPE || type == ResourceType.MC_SCORM_TYPE) {
			DownloadItem section = new DownloadItem(context);
			section.setCourseId(course.getId());
			section.setCourseName(course.getName());
			section.setCourseImageUrl(course.getImageUrl());
			section.setSectionId(item.getId() + "SFP");
			section.setSectionName(item.getTitle());
			section.setResourceSection(item.getId());
			section.setResourceType(type);
			section.fileSize = size;
			section.composite = true;
			section.children = new ArrayList<Task>();
			// Each file record points to the composite and is one of its children; only the
			// composite is queued.
			for (Object download : list) {
				((DownloadItem) download).parent = section;
				section.children.add((DownloadItem) download);
			}
			saveNodeList(item, list);
			DbSession.getInstance().addTask(section);
			return;
		}
		for (Object download : list) {
			DbSession.getInstance().addTask((DownloadItem) download);
		}
	}

	/**
	 * 节点表写到 DOWNLOAD_ROOT_PATH/章节id/nodeList.xml；节点复制一份，地址换成下载后的本地路径
	 */
	private static void saveNodeList(StudyItem item, List list) {
		List<TreeNode> nodes;
		synchronized (pendingNodes) {
			// Removing the entry leaves nothing for a later download of the same section; null
			// means no SFP/SCORM node was added, so no file is written.
			nodes = pendingNodes.remove(item.getId());
		}
		if (nodes == null) {
			return;
		}
		Map<TreeNode, TreeNode> copies = new HashMap<TreeNode, TreeNode>();
		List<TreeNode> saved = new ArrayList<TreeNode>();
		for (TreeNode node : nodes) {
			TreeNode copy = new TreeNode();
			copy.setSelected(node.isSelected());
			copy.setDescription(node.getDescription());
			copy.setPath(node.getPath());
			copy.setIconUrl(node.getIconUrl());
			copy.setSortOrder(node.getSortOrder());
			copy.setDepth(node.getDepth());
			copy.setTitle(local(list, node.getTitle()));
			copy.setCode(local(list, node.getCode()));
			copy.setRemark(local(list, node.getRemark()));
			// A parent is linked to its copy only if the parent node was copied earlier in the
			// list; otherwise the copy's parent is null.
			copy.setParent(copies.get(node.getParent()));
			copies.put(node, copy);
			saved.add(copy);
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><nodeList/>";
		ScormParser.saveChapters(AppConstants.DOWNLOAD_ROOT_PATH + File.separator + item.getId() + "/nodeList.xml",
				saved, new ByteArrayInputStream(xml.getBytes()));
	}

	private static String local(List list, String url) {
		// A URL with a download record becomes that record's local path; any other value, null
		// included, stays as it is.
		String path = url == null ? null : localPath(list, url);
		return path == null ? url : path;
	}
}
