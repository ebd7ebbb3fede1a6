/*
 * Sends learning-record requests asynchronously and passes each reply to the caller through the
 * parsing helpers inherited from BaseService. Each request is built the same way: a RequestInfo
 * gets its URL from AppConfig2, its parameter map is run through buildParams, and a network
 * callback is attached that forwards to the caller's ResultCallback before NetworkUtils sends it.
 * Log upload reads the app-private file mooc.txt and, after a successful POST, trims or deletes it
 * with keepAfter. clearRecord does nothing and never calls its callback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.base.utils.StreamUtils;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyRecordResult;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LearningRecordService extends BaseService implements LearningRecordApi {

    // 请求学习记录接口
    @Override
    public void queryItemRecord(String courseId, String itemId, final ResultCallback callback, Context context) {
        RequestInfo request = new RequestInfo();
        request.url = AppConfig2.getInstance().itemRecordUrl;
        Map<String, String> params = new HashMap<String, String>();
        // recordType is always sent as "0" here; only courseId and itemId vary per call.
        params.put("recordType", "0");
        params.put("courseId", courseId);
        params.put("itemId", itemId);
        // The request carries the map returned by buildParams, not the raw map, so any fields
        // BaseService adds travel with these three.
        request.params = buildParams(params, context);
        request.callback = new com.zaldevo.base.network.ResultCallback() {
            @Override
            public void onResult(Response response, String responeData) {
                // The raw reply goes to BaseService.handleResponse with Course as the target type,
                // and that helper is what reaches the caller's callback.
                handleResponse(response, responeData, Course.class, callback);
            }
        };
        // getAsync returns at once, so the caller's callback fires later and this method gives no
        // result.
        NetworkUtils.getAsync(request, context);
    }

    // 请求清除学习记录接口
    @Override
    public void clearRecord(String courseId, ResultCallback callback, Context context) {
    }

    // 上传学习时间接口
    @Override
    public void uploadStudyTime(CourseChapter chapter, final ResultCallback callback, Context context) {
        long studyTime = 0;
        try {
            // The study time is read from getParentCid as a string. A value like "300" parses to
            // 300, while text like "abc" throws, is printed, and leaves 0, which the check below
            // treats as nothing to send.
            studyTime = Long.valueOf(chapter.getParentCid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only values from 1 to 600 are sent, while negative values pass. Zero and anything above
        // 600 are not sent; the callback still hears EMPTY, so callers counting replies finish.
        if (studyTime == 0 || studyTime > 600) {
            if (callback != null) {
                callback.onResult(ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_EMPTY, null), new ArrayList<Object>());
            }
            return;
        }
        RequestInfo request = new RequestInfo();
        Map<String, String> params = new HashMap<String, String>();
        // The "sfp" type picks a different URL and sends the same time value as entity.scormTime,
        // plus a fixed percent. Every other type sends it as entity.studyTime with
        // entity.resourceTotalTime.
        if ("sfp".equals(chapter.getType())) {
            request.url = AppConfig2.getInstance().sfpStudyTimeUrl;
            params.put("entity.courseId", chapter.getCid());
            params.put("entity.scormTime", chapter.getParentCid());
            params.put("entity.totalTime", chapter.getTotalTime());
            params.put("entity.itemId", chapter.getClientResId());
            params.put("entity.percent", "0.8 ");
        } else {
            request.url = AppConfig2.getInstance().studyTimeUrl;
            params.put("entity.itemId", chapter.getClientResId());
            params.put("entity.courseId", chapter.getCid());
            params.put("entity.studyTime", chapter.getParentCid());
            params.put("entity.resourceTotalTime", chapter.getTotalTime());
        }
        request.params = buildParams(params, context);
        request.callback = new com.zaldevo.base.network.ResultCallback() {
            @Override
            public void onResult(Response response, String responeData) {
                // This reply is parsed by handleResponseResult into StudyRecordResult, unlike the
                // query above, which uses handleResponse.
                handleResponseResult(response, responeData, StudyRecordResult.class, callback);
                System.out.println("SFP==   " + responeData);
            }
        };
        NetworkUtils.getAsync(request, context);
    }

    // 上传本地日志
    @Override
    public void uploadLocalLogs(final Context context) {
        RequestInfo request = new RequestInfo();
        Map<String, String> params = new HashMap<String, String>();
        request.url = "http://stats.example/2.was";
        long now = System.currentTimeMillis();
        // The length is taken before the file is read, so anything appended while the upload is in
        // flight lies past this offset and survives the trim in the callback.
        final long sentLength = new File(context.getFilesDir(), "mooc.txt").length();
        try {
            String result = StreamUtils.readString(context.openFileInput("mooc.txt")); // 返回日志的内容
            // Entries are separated by "@@", so a file holding "@@a@@b" splits into "", "a" and
            // "b".
            String[] logs = result.split("@@");
            request.pairs = new ArrayList<NameValuePair>();
            request.params = buildParams(params, context);
            for (int i = 0; i < logs.length; i++) {
                try {
                    if (logs.length < 1)
                        break;
                    // Index 0 is the text before the first separator and is never sent; in the
                    // example above only "a" and "b" become info fields.
                    if (i != 0) {
                        NameValuePair nvp = new BasicNameValuePair("info", logs[i]);
                        request.pairs.add(nvp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // If the file cannot be read, the error is only logged and the request is still sent
            // below.
            Logger.debug("MCLearningRecordService", "msg：" + e.getMessage());
        }
        Logger.debug("MCLearningRecordService", "解析日志耗时：" + (System.currentTimeMillis() - now));
        request.callback = new com.zaldevo.base.network.ResultCallback() {
            @Override
            public void onResult(Response response, String responeData) {
                // Uploaded entries are removed only on success, so a failed upload keeps the entries
                // for the next call.
                if (response.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
                    File f = new File(context.getFilesDir().getAbsolutePath() + "/mooc.txt");
                    if (f.exists()) {
                        // If the file grew during the upload, for example from 1000 bytes sent to
                        // 1200 now, only the 200 newer bytes are kept. Otherwise nothing new
                        // arrived and the whole file goes.
                        if (f.length() > sentLength) {
                            try {
                                keepAfter(f, sentLength);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            f.delete();
                        }
                    }
                    Logger.debug("MCLearningRecordService", "日志上传成功并已删除！");
                } else {
                    Logger.debug("MCLearningRecordService", "日志上传失败！");
                }
            }
        };
        // POST, because GET sends no body fields and the logs would be lost.
        NetworkUtils.postAsync(request, context);
    }

    // Keeps only the bytes of the file that follow the given offset.
    private static void keepAfter(File f, long offset) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        try {
            long len = raf.length();
            // The offset is capped at the file length, so a file that shrank below it leaves an
            // empty tail instead of a negative array size.
            long start = Math.min(offset, len);
            // The whole tail is read into memory at once, so its size must fit in an int.
            byte[] rest = new byte[(int) (len - start)];
            raf.seek(start);
            raf.readFully(rest);
            raf.seek(0);
            raf.write(rest);
            // Writing the tail at offset 0 leaves the old bytes past it. Cutting the length to the
            // tail size removes them, so 1200 bytes with offset 1000 end up as 200.
            raf.setLength(rest.length);
        } finally {
            raf.close();
        }
    }
}
