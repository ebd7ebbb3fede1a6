package com.zaldevo.imooc.ui.download;

import android.content.Context;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;

import java.util.List;

/**
 * 把课程的节点加入下载：每个节点一条下载记录，保存课程时写入下载表并排队下载
 */
public class CourseDownloader {

	/**
	 * 为节点建一条下载记录（节点标题是文件地址，描述是节点 id），返回已知的文件大小
	 */
	public static long addNode(Context context, TreeNode node, StudyItem item, Course course, ResourceType type,
			List list) {
		DownloadItem download = new DownloadItem(context);
		download.setCourseId(course.getId());
		download.setCourseName(course.getName());
		download.setCourseImageUrl(course.getImageUrl());
		download.setSectionId(node.getDescription());
		download.setSectionName(node.getPath() == null ? item.getTitle() : node.getPath());
		download.setResourceSection(item.getId());
		download.setSectionSeq(list.size());
		download.downloadUrl = node.getTitle();
		download.type = type;
		list.add(download);
		return download.fileSize;
	}

	/**
	 * 写入下载表并排队下载各条记录
	 */
	public static void saveCourse(Context context, StudyItem item, Course course, long size, ResourceType type,
			List list) {
		for (Object download : list) {
			DbSession.getInstance().addTask((DownloadItem) download);
		}
	}
}
