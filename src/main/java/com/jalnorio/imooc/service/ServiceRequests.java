/*
 * Declares further course operations: listing, progress, submitting and removing chapter items,
 * lookups by key or name, file downloads, record edits, feedback, uploads and resuming downloads.
 * Every method returns void, takes an Android Context and reports its outcome through a callback.
 */
package com.jalnorio.imooc.service;

import android.content.Context;

import com.zaldevo.base.model.TreeNode;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.List;

public interface ServiceRequests {
    void loadCourseList(int pageNum, String courseId, ResultCallback callback, Context context);

    void loadCourseProgress(StudyItem studyItem, ResultCallback callback, Context context);

    /**
     * Shares its signature with removeCourseItems: one course plus the ChapterItem list to act on.
     */
    void submitCourseItems(Course course, List<ChapterItem> items, ResultCallback callback, Context context);

    /**
     * Takes a string id together with an integer tag id, unlike the single-key lookups below.
     */
    void loadPagedItems(String id, int tagId, ResultCallback callback, Context context);

    void fetchByKey(String key, ResultCallback callback, Context context);

    /**
     * Unlike the other methods, this takes a CacheTaskCallback instead of a ResultCallback.
     */
    void fetchWithCallback(String key, CacheTaskCallback callback, Context context);

    void queryByName(String name, String id, ResultCallback callback, Context context);

    /**
     * Unlike CourseServiceApi.downloadCourse, this takes no ResourceType.
     */
    void downloadCourseFiles(List<TreeNode> nodes, StudyItem studyItem, Course course, ResultCallback callback, Context context);

    void removeCourseItems(Course course, List<ChapterItem> items, ResultCallback callback, Context context);

    void deleteRecord(String id, ResultCallback listener, Context context);

    void updateRecord(String id, String value, ResultCallback listener, Context context);

    void cancelRequest(String id, ResultCallback listener, Context context);

    void sendFeedback(String id, String value, ResultCallback listener, Context context);

    void uploadFile(String id, String files, ResultCallback listener, Context context);

    /**
     * Takes both a key and a URL, whereas fetchByKey takes only the key.
     */
    void resumeDownload(String key, String url, ResultCallback listener, Context context);
}
