/*
 * Reads download records from the content provider at DbContract.DownloadColumns.CONTENT_URI and
 * hands each outcome to a ResultCallback as an ApiResult2 code plus a list. Most query methods
 * assemble a selection, often through buildTypeClause, then query and map rows into DownloadItem
 * objects, file names or one numeric total. They close the cursor in a finally block and call back
 * before returning. Cache size and downloaded counts treat SFP and SCORM rows specially, counting
 * them only when sectionId ends in "SFP". renameCachedFiles instead hands its work to an AsyncJob
 * that renames files inside a DbSession transaction and reports progress to an optional TextView.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.model.Response;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadQueryImpl implements DownloadQuery{

    private static String logTag = DownloadQueryImpl.class.getSimpleName();

    /**
     * Lists rows of one resourceSection restricted to MC_RESOURCE_TYPE, so every item is tagged
     * with that type instead of reading the type column; size fields come straight from fileSize
     * and downloadSize.
     */
    @Override
    public void queryResourcesBySection(String resourceSection,ResultCallback resultCallback,Context context){
        List<DownloadItem> downloadInfos = new ArrayList<DownloadItem>();
        Cursor c = null;
        try {
            // Only the section is a bound argument; the type value is pasted in as a quoted
            // literal. String.valueOf turns a null section into the text "null", which matches
            // only rows holding that text.
            c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI, DbContract.DownloadColumns.columns, "resourceSection=? and " + "type='" + ResourceType.MC_RESOURCE_TYPE.getValue() + "'", new String[]{String.valueOf(resourceSection)}, null);
            // A null cursor throws here and is caught below, so the caller gets a failure result
            // rather than an exception.
            while (c.moveToNext()) {
                DownloadItem info = new DownloadItem(context);
                info.setCourseId(c.getString(c.getColumnIndex("courseId")));
                info.setCourseName(c.getString(c.getColumnIndex("courseName")));
                info.setCourseImageUrl(c.getString(c.getColumnIndex("courseImageUrl")));
                info.setChapterSeq(c.getInt(c.getColumnIndex("chapter_seq")));
                info.setSectionSeq(c.getInt(c.getColumnIndex("section_seq")));
                info.setSectionId(c.getString(c.getColumnIndex("sectionId")));
                info.setSectionName(c.getString(c.getColumnIndex("sectionName")));
                info.setResourceSection(c.getString(c.getColumnIndex("resourceSection")));
                info.downloadUrl=c.getString(c.getColumnIndex("downloadUrl"));
                info.fileName=c.getString(c.getColumnIndex("filename"));
                info.setResourceType(ResourceType.MC_RESOURCE_TYPE);
                info.fileSize = c.getLong(c.getColumnIndex("fileSize"));
                info.downloadSize = c.getLong(c.getColumnIndex("downloadSize"));
                downloadInfos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the callback still receives whatever items were built before the
            // exception, so the list may be partial.
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE,null),downloadInfos);
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // A successful query with no rows is reported as MC_RESULT_CODE_EMPTY with an empty list,
        // not as failure.
        if (downloadInfos.size() > 0) {
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS,null), downloadInfos);
        } else {
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_EMPTY,null), downloadInfos);
        }
    }


    /**
     * 查询课程的总缓存大小
     *
     * @param resourceType
     * @param courseId
     * @param resultCallback
     * @param context
     */
    @Override
    public void queryCacheSize(ResourceType resourceType, String courseId, ResultCallback resultCallback,Context context){
        // The query runs before the try, so an exception from the provider itself reaches the
        // caller and no callback fires; a null cursor instead fails inside the try and reports
        // failure with a total of 0.
        Cursor c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI, DbContract.DownloadColumns.columns, buildTypeClause(resourceType)
                + " and courseId=?", new String[]{String.valueOf(courseId)}, null);
        List<Object> result = new ArrayList<Object>();
        long size = 0;
        try {
            while (c.moveToNext()) {
                // type is stored as text and parsed here; a null or non-integer value throws
                // NumberFormatException and ends the sum with a failure result.
                String typeStr = c.getString(c.getColumnIndex("type"));
                String sectionId = c.getString(c.getColumnIndex("sectionId"));
                int type = Integer.valueOf(typeStr);
                long downloadSize = c.getLong(c.getColumnIndex("downloadSize"));
                // SFP and SCORM rows contribute only when their sectionId ends in "SFP"; every
                // other type contributes its full downloadSize. Example: a video row at 100, an
                // SFP row with sectionId "s1SFP" at 50 and a SCORM row with sectionId "s2" at 30
                // sum to 150. A null sectionId on an SFP or SCORM row throws and reports failure.
                if (type == ResourceType.MC_SFP_TYPE.getValue() || type == ResourceType.MC_SCORM_TYPE.getValue()) {
                    if (sectionId.endsWith("SFP")) {
                        size += downloadSize;
                    }
                } else if (type != ResourceType.MC_SFP_TYPE.getValue() && type != ResourceType.MC_SCORM_TYPE.getValue()) {
                    size += downloadSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure result still carries the partial sum accumulated so far as its only
            // element.
            result.add(size);
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE,null), result);
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The callback's list holds exactly one Long, the summed downloadSize of the counted rows.
        result.add(size);
        if (result.size() > 0) {
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS,null), result);
        } else {
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_EMPTY,null), result);
        }
    }

    /**
     * 查询缓存过的课程列表
     *
     * @param context
     */
    @Override
    public void queryCourses(ResourceType resourceType, ResultCallback resultCallback,Context context){
        // A null context returns without invoking the callback, so a caller waiting on it gets no
        // reply.
        if(context ==null){
            return;
        }
        List<DownloadItem> downloadInfos = new ArrayList<DownloadItem>();
        Cursor c = null;
        try {
            String whereClause = "";
            // The combined SFP-and-video type expands to three type values through
            // buildTypeClause, any other type matches its own value, and null uses the always-true
            // 1=1 so the site_code and group-by fragments can still be appended.
            if (resourceType != null) {
                if (resourceType == ResourceType.MC_SFP_AND_VIDEO_TYPE) {
                    whereClause = buildTypeClause(resourceType) + "  ";
                } else {
                    whereClause = "type='" + resourceType.getValue() + "'  ";
                }
            } else {
                whereClause = "   1=1 ";
            }

            // Rows are narrowed to the configured site code only when one is set; an empty code
            // leaves all sites in the result.
            String site_code = ConfigStore.get(AppConstants.SITE_CODE, MoocApplication.getAppContext()).toString();
            String[] selectionArgs = null;
            if(!TextUtils.isEmpty(site_code)){
                whereClause+=" and site_code=? ";
                selectionArgs = new String[]{site_code};
            }
            // The group-by text travels inside the selection string, so it collapses rows to one
            // per courseId only if the provider places the selection at the end of its SQL; the
            // chapter and section fields then describe just one row of each course.
            whereClause+="  group by courseId ";

            c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI, DbContract.DownloadColumns.columns, whereClause, selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    DownloadItem info = new DownloadItem(context);
                    info.setCourseId(c.getString(c.getColumnIndex("courseId")));
                    info.setCourseName(c.getString(c.getColumnIndex("courseName")));
                    info.setCourseImageUrl(c.getString(c.getColumnIndex("courseImageUrl")));
                    info.setChapterSeq(c.getInt(c.getColumnIndex("chapter_seq")));
                    info.setSectionSeq(c.getInt(c.getColumnIndex("section_seq")));
                    info.setSectionId(c.getString(c.getColumnIndex("sectionId")));
                    info.setSectionName(c.getString(c.getColumnIndex("sectionName")));
                    // Unlike queryResourcesBySection, the type comes from the row, so each course
                    // is tagged with the type of the row that represents it.
                    info.setResourceType(ResourceType.fromValue(c.getString(c.getColumnIndex("type"))));
                    downloadInfos.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApiResult2 apiResult =  ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE,null);
            if(resourceType!=null){
                // For a non-null resourceType the result code is replaced with the type's name,
                // here and on the success and empty paths, so the reply tells which type it
                // answers but no longer carries its status code.
                apiResult.setResultCode(resourceType.toString());
            }
            resultCallback.onResult(apiResult, downloadInfos);
            // The failure is the only callback; the finally block still closes an open cursor.
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (downloadInfos.size() > 0) {
            ApiResult2 apiResult =  ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS,null);
            if(resourceType!=null){
                apiResult.setResultCode(resourceType.toString());
            }
            resultCallback.onResult(apiResult, downloadInfos);
        } else {
            ApiResult2 apiResult =  ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_EMPTY,null);
            if(resourceType!=null){
                apiResult.setResultCode(resourceType.toString());
            }
            resultCallback.onResult(apiResult, downloadInfos);
        }
    }

    /**
     * 查询课程中缓存过的数量
     *
     * @param resourceType
     * @param courseId
     * @param resultCallback
     * @param context
     */
    @Override
    public void countDownloaded(ResourceType resourceType, String courseId,ResultCallback resultCallback,Context context){
        // A row counts when its download is unfinished or its finished file still exists; SFP and
        // SCORM rows count only when sectionId ends in "SFP".
        List<Object> result = new ArrayList<Object>();
        int count = 0;
        Cursor c = null;
        try {
            // buildTypeClause dereferences resourceType, so a null type throws inside the try and
            // yields a failure result.
            c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI, DbContract.DownloadColumns.columns, buildTypeClause(resourceType)
                            + " and courseId=?", new String[]{String.valueOf(courseId)}, null
            );
            if (c != null) {
                while (c.moveToNext()) {
                    int type = Integer.valueOf(c.getString(c.getColumnIndex("type")));
                    if (ResourceType.MC_SFP_TYPE.getValue() != type && ResourceType.MC_SCORM_TYPE.getValue() != type) {
                        // Rows whose downloadSize differs from fileSize are counted without a file
                        // check, so partial downloads count too. Example: video rows at 40 of 100,
                        // at 100 of 100 with the file present, and at 100 of 100 with the file
                        // gone give a count of 2.
                        if (c.getLong(c.getColumnIndex("downloadSize")) == c.getLong(c.getColumnIndex("fileSize"))) {
                            // 需要判断文件是否存在
                            boolean isDownloaded = FileUtils.isFileDownloaded(c.getString(c.getColumnIndex("filename")),context);
                            if (isDownloaded) {
                                count += 1;
                            }
                        } else {
                            count += 1;
                        }
                    } else {
                        // Unlike queryCacheSize, a null sectionId here is skipped instead of
                        // throwing.
                        String sectionId = c.getString(c.getColumnIndex("sectionId"));
                        if (sectionId != null) {
                            if (sectionId.endsWith("SFP")) {
                                count += 1;

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure result carries an empty list, with no partial count.
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE,null), result);
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Success always carries one Integer, including 0 when nothing matched; this method never
        // reports MC_RESULT_CODE_EMPTY.
        result.add(count);
        resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS,null), result);
    }

    /**
     * 查询课程下的资源
     * @param resourceType
     * @param courseId
     * @param resultCallback
     * @param context
     */
    @Override
    public void queryCourseResources(ResourceType resourceType, String courseId, ResultCallback resultCallback,Context context){
        List<DownloadItem> downloadInfos = new ArrayList<DownloadItem>();
        Cursor c = null;
        try {

            String whereClause = "";
            // The type fragment ends in "and" so " courseId=?" can follow; after a closing quote
            // or bracket SQLite still reads it as a separate keyword. With no resourceType only
            // courseId=? remains, returning rows of every type.
            if (resourceType != null) {
                if (resourceType == ResourceType.MC_SFP_AND_VIDEO_TYPE) {
                    whereClause = buildTypeClause(resourceType) + "and";
                } else {
                    whereClause = "type='" + resourceType.getValue() + "'and";
                }
            }

            whereClause += " courseId=?";
            c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI, DbContract.DownloadColumns.columns, whereClause, new String[]{String.valueOf(courseId)}, null);
            // As in the other queries, a null cursor throws here and the method reports failure.
            while (c.moveToNext()) {
                DownloadItem info = new DownloadItem(context);
                info.setCourseId(c.getString(c.getColumnIndex("courseId")));
                info.setCourseName(c.getString(c.getColumnIndex("courseName")));
                info.setCourseImageUrl(c.getString(c.getColumnIndex("courseImageUrl")));
                info.setChapterSeq(c.getInt(c.getColumnIndex("chapter_seq")));
                info.setSectionSeq(c.getInt(c.getColumnIndex("section_seq")));
                info.setSectionId(c.getString(c.getColumnIndex("sectionId")));
                info.setSectionName(c.getString(c.getColumnIndex("sectionName")));
                info.setResourceSection(c.getString(c.getColumnIndex("resourceSection")));
                info.downloadUrl=c.getString(c.getColumnIndex("downloadUrl"));
                info.fileName=c.getString(c.getColumnIndex("filename"));
                info.fileSize = c.getLong(c.getColumnIndex("fileSize"));
                info.downloadSize = c.getLong(c.getColumnIndex("downloadSize"));
                info.setResourceType(ResourceType.fromValue(c.getString(c.getColumnIndex("type"))));
                downloadInfos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE,null), downloadInfos);
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (downloadInfos.size() > 0) {
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS,null), downloadInfos);
        } else {
            resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_EMPTY,null), downloadInfos);
        }
    }

    /**
     * 获取文件名列表
     *
     * @param resourceSection
     * @param resultCallback
     * @param context
     */
    @Override
    public void queryFileNames(String resourceSection, ResultCallback resultCallback,Context context){
        String whereClause;
        List<Object> downloadInfos = new ArrayList<Object>();
        Cursor c = null;
        try {
            // Unlike queryResourcesBySection, no type filter applies, so file names of every
            // resource type in the section are returned.
            whereClause = " resourceSection=?";
            c = context.getContentResolver().query(DbContract.DownloadColumns.CONTENT_URI, DbContract.DownloadColumns.columns, whereClause, new String[]{String.valueOf(resourceSection)}, null);
            while (c.moveToNext()) {
                String fileName = c.getString(c.getColumnIndex("filename"));
                // Rows with a null or empty filename are left out, so the list can be shorter than
                // the row count.
                if (!TextUtils.isEmpty(fileName))
                    downloadInfos.add(fileName);
            }
        } catch (Exception e) {
            // Errors are only printed; execution falls through to the success callback with
            // whatever names were gathered.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // This always reports MC_RESULT_CODE_SUCCESS, even for an empty list or after an
        // exception.
        resultCallback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS,null), downloadInfos);
    }


    /**
     * 构建按资源类型的查询条件
     *
     * @param resourceType
     * @return
     */
    private String buildTypeClause(ResourceType resourceType) {
        // Returns a fragment padded with spaces so callers can concatenate "and ..." onto it.
        // MC_SFP_AND_VIDEO_TYPE yields " (type='<sfp>' or type = '<video>' or type = '<scorm>')  "
        // from the three getValue results; any other type yields " type='<value>' ".
        StringBuilder whereClause = new StringBuilder();
        if (resourceType == ResourceType.MC_SFP_AND_VIDEO_TYPE) {
            whereClause.append(" (")
                    .append("type='")
                    .append(ResourceType.MC_SFP_TYPE.getValue()).append("'")
                    .append(" or type = '")
                    .append(ResourceType.MC_VIDEO_TYPE.getValue()).append("'")
                    .append(" or type = '")
                    .append(ResourceType.MC_SCORM_TYPE.getValue()).append("'")
                    .append(")  ");
        } else {
            // A null resourceType throws NullPointerException here; countDownloaded catches it as
            // a failure, while queryCacheSize, which builds its query outside the try, lets it
            // reach its caller.
            whereClause.append(" type='")
                    .append(resourceType.getValue())
                    .append("' ");
        }
        return whereClause.toString();
    }


    /**
     * 重命名缓存中的文件名
     *
     * @param paths
     * @param resultCallback
     * @param context
     */
    @Override
    public void renameCachedFiles(final List<String> paths, final String oldId, final String newId, final boolean isDelete, final TextView textView, final ResultCallback resultCallback, Context context){
        // The work runs in AsyncJob's doInBackground; progress goes to onProgressUpdate and the
        // final "SUCCESS" or "FAIL" string to onPostExecute, the only place the callback fires.
        new AsyncJob(new CacheTaskCallback() {

            @Override
            public String doInBackground(AsyncJob asyncJob) {
                try {
                    // A null or empty list reports SUCCESS without renaming or deleting anything.
                    if (paths == null || paths.size() == 0) {
                        return "SUCCESS";
                    }
                    DbSession.getInstance().beginTransaction();

                    int i = 0;
                    for (String path : paths) {
                        i++;
                        // Progress is 1-based and sent before each rename, so a list of 3 shows
                        // [1/3], [2/3] and [3/3].
                        asyncJob.publishProgress(i);

                        // String.replace swaps every occurrence. With oldId "12" and newId "34",
                        // /c/12/v12.mp4 becomes /c/34/v34.mp4. A path without oldId maps to
                        // itself, and the delete pass then keeps it.
                        String newPath = path.replace(oldId, newId);
                        FileUtils.renameFile(path, newPath);
                    }

                    // Deletion runs only after every rename has been attempted, and it removes
                    // originals still present at their old paths once their new file exists.
                    if(isDelete){
                        for (String path : paths) {
                            File file = new File(path);
                            String newPath = path.replace(oldId, newId);
                            if (file.exists() && !newPath.equals(path) && new File(newPath).exists()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception stops the remaining renames and skips the delete pass
                    // entirely; files already renamed stay renamed.
                    return "FAIL";
                } finally {
                    // endTransaction runs on every exit from the try, whether the job ends in
                    // SUCCESS or FAIL.
                    DbSession.getInstance().endTransaction();
                }
                return "SUCCESS";
            }

            @Override
            public void onPostExecute(String result) {
                // The status string is also passed as the second argument of ApiResult2.of, and
                // the callback's list argument is always null.
                ApiResult2 apiResult = "SUCCESS".equals(result)?ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS,result):
                        ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE,result);
                resultCallback.onResult(apiResult,null);
            }

            @Override
            public void onProgressUpdate(Integer progress) {
                // The TextView is optional; with null, progress is dropped and only the final
                // callback reports.
                if(textView!=null){
                    StringBuilder sb = new StringBuilder();
                    sb.append("[")
                            .append(progress)
                            .append("/")
                            .append(paths.size())
                            .append("] ")
                            .append("已缓存文件处理中……");
                    textView.setText(sb.toString());
                }
            }
        }).execute(500);
    }

}
