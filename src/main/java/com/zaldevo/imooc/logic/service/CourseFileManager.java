/*
 * Declares course-scoped file operations (paged queries, lookup by an id list, status updates and
 * record saving), each reporting through a ResultCallback with a Context; deleteFile alone takes
 * no callback and returns nothing.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

public interface CourseFileManager {

    public void queryPage(String courseId, int page, int pageSize, ResultCallback resultCallback, Context context);

    public void queryPagedList(String courseId,String filePath, int page, int pageSize, String orderBys, ResultCallback resultCallback, Context context);

    public void deleteFile(String courseId,String filePath, String canvasType);

    public void queryByIds(String courseId,String filePath, String fileIds, ResultCallback resultCallback, Context context);

    public void updateStatus(String courseId,String filePath, String status, ResultCallback resultCallback, Context context);

    public void saveRecord(String courseId,String filePath, String record, ResultCallback resultCallback, Context context);

}
