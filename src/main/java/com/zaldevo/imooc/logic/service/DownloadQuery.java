package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.widget.TextView;

import com.zaldevo.base.common.enums.ResourceType;

import java.util.List;

public interface DownloadQuery {

    /**
     * 以节为单位查询资源
     * @param resourceSection
     * @param resultCallback
     * @param context
     */
    void queryResourcesBySection(String resourceSection, ResultCallback resultCallback,Context context);



    /**
     * 查询课程中缓存大小,累加
     * @param resourceType
     * @param courseId
     * @param resultCallback
     * @param context
     */
    void queryCacheSize(ResourceType resourceType, String courseId, ResultCallback resultCallback,Context context);

    /**
     * 查询课程列表
     * @param resourceType
     * @param resultCallback
     * @param context
     */
    void queryCourses(ResourceType resourceType,ResultCallback resultCallback,Context context);

    /**
     * 查询课程中缓存过的数量
     * @param resourceType
     * @param courseId
     * @param resultCallback
     * @param context
     */
    void countDownloaded(ResourceType resourceType,String courseId,ResultCallback resultCallback,Context context);

    /**
     * Returns a course's download rows as DownloadItem objects, optionally narrowed by type.
     */
    void queryCourseResources(ResourceType resourceType,String courseId,ResultCallback resultCallback,Context context);

    /**
     * Returns the non-empty file names recorded for a section.
     */
    void queryFileNames(String resourceSection,ResultCallback resultCallback,Context context);

    /**
     * Renames cached files by replacing oldId with newId in each path, and optionally deletes the
     * originals. textView may be null.
     */
    void renameCachedFiles(List<String> paths,final String oldId, final String newId,final boolean isDelete, TextView textView,ResultCallback resultCallback, Context context);

}
