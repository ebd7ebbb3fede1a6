/*
 * Builds and sends the course server requests (paged search, two login variants and course detail)
 * and queues course downloads on a background job. Each network method fills a RequestInfo with a
 * URL taken from the AppConfig2 singleton and a parameter map passed through buildParams. It also
 * attaches a RequestCallback that hands the reply to processResponse along with the model class to
 * parse into, then starts the request with NetworkUtils.getAsync. Results reach the caller only
 * through the supplied callback, never as a return value. downloadCourse instead runs
 * CourseDownloader work inside an AsyncJob and reports success when that work returns.
 */
package com.jalnorio.imooc.service;

import android.content.Context;
import android.text.TextUtils;

import com.jalnorio.imooc.logic.model.LoginResult;
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestCallback;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.security.sign.CryptoMode;
import com.zaldevo.base.security.sign.ResponseMode;
import com.zaldevo.base.security.sign.SignatureType;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.AsyncJob;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppConfig2;
import com.zaldevo.imooc.ui.download.CourseDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 课程相关的入口类类，供外界调用
 */
public class CourseService extends ServiceBase implements CourseServiceApi {

    /**
     * 分页搜索课程
     *
     * @param pageNo 页码，从1开始
     */
    @Override
    public void searchCourses(int pageNo, String keywords, final ResultCallback callback, Context context) {
        RequestInfo requestInfo = new RequestInfo();
        // 主SiteCode使用原搜索地址，其它站点使用站点搜索地址
        Object objSiteCode = ConfigStore.getValue(AppConstants.KEY_SITE_CODE, context);
        // toString is called without a null check, so ConfigStore must already hold a value under
        // KEY_SITE_CODE before a search is started.
        String siteCode = objSiteCode.toString() ;
        if (TextUtils.isEmpty(siteCode) || siteCode.equals(AppConstants.DEFAULT_SITE_CODE)) {
            requestInfo.url = AppConfig2.getInstance().searchUrl;
        } else {
            requestInfo.url = AppConfig2.getInstance().siteSearchUrl;
        }
        Map<String, String> params = new HashMap<>();
        params.put("params.type", "0");
        params.put("params.host", AppConfig.deviceId);
        // Turns the 1-based page number into a zero-based row offset with a fixed page size of 10:
        // page 1 gives offset 0, page 3 gives offset 20.
        params.put("params.startIndex", (pageNo-1)*10 + "");
        params.put("params.pageSize", "10");// pageSize 多少条数据一页
        params.put("params.siteCode", AppConfig.deviceId);
        params.put("params.courseName", keywords);
        // The map returned by buildParams, not the raw map, becomes the request parameters.
        requestInfo.params = buildParams(params,context);
        requestInfo.callback = new RequestCallback() {
            @Override
            public void onResult(Response response, String data) {
                // Runs when the request completes; the raw data is parsed as Course and the
                // outcome is forwarded to the caller's callback.
                processResponse(response, data, Course.class, callback);
            }
        };
        // Returns at once; the search result arrives later through the callback.
        NetworkUtils.getAsync(requestInfo, context);
    }

    /**
     * Sends the same login request as login, but also sends client under the siteCode key; the
     * reply is parsed as LoginResult.
     */
    @Override
    public void loginWithSiteCode(String username, String password, String client, SignatureType method,
                                  String format, ResponseMode responseSignature, CryptoMode responseMode, String cryptoMode,
                                  ResultCallback listener, Context context) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = AppConfig2.getInstance().loginUrl;
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("passwd", password);
        params.put("siteCode", client);
        // The alias is derived from the username, e.g. "user.name-1@host" becomes
        // "user_name_1_host".
        params.put("alias", toAliasKey(username));
        params.put("appType", "1");
        params.put("sign", "0");
        requestInfo.params = params;
        requestInfo.params = buildParams(params,context);
        requestInfo.callback = new RequestCallback() {
            @Override
            public void onResult(Response response, String data) {
                Logger.debug("MCBaseService", "responeData:" + data);
                processResponse(response, data, LoginResult.class, listener);
            }
        };
        NetworkUtils.getAsync(requestInfo, context);
    }

    /**
     * courseName only chooses the endpoint: null or empty uses courseDetailUrl, anything else uses
     * courseDetailByNameUrl. It is not sent as a parameter, while courseId is sent under two keys.
     */
    @Override
    public void getCourseDetail(String courseName, String courseId, final ResultCallback callback, Context context) {
        RequestInfo requestInfo = new RequestInfo();
        if (TextUtils.isEmpty(courseName)) {
            requestInfo.url = AppConfig2.getInstance().courseDetailUrl;
        } else {
            requestInfo.url = AppConfig2.getInstance().courseDetailByNameUrl;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page.searchItem.openCourse", courseId);
        params.put("params.courseId", courseId);
        requestInfo.params = this.buildParams(params, context);
        requestInfo.callback = new RequestCallback() {
            @Override
            public void onResult(Response response, String data) {
                Logger.debug("MCBaseService", "getCourseDetailByCourseId responeData:" + data);
                processResponse(response, data, CourseDetail.class, callback);
            }
        };
        NetworkUtils.getAsync(requestInfo, context);
    }

    @Override
    public void downloadCourse(final List<TreeNode> nodes, final StudyItem chapter, final Course course, final ResourceType resourceType,
                        final ResultCallback callback, final Context context) {
        new AsyncJob(new CacheTaskCallback() {
            @Override
            public String doInBackground(AsyncJob asyncJob) {
                // Running total of the sizes returned by addNode for every node; saveCourse then
                // stores it with the course.
                long size = 0L;
                // Collects the items that addNode appends for each node and is passed to
                // saveCourse as a single list.
                ArrayList downloadItemList = new ArrayList();
                Iterator cacheInfo = nodes.iterator();
                while (cacheInfo.hasNext()) {
                    TreeNode query = (TreeNode) cacheInfo.next();
                    size += CourseDownloader.addNode(context, query, chapter, course, resourceType, downloadItemList);
                }
                // Called only after every node has been added, so it receives the full size and
                // the complete item list.
                CourseDownloader.saveCourse(context, chapter, course, size, resourceType, downloadItemList);

                // Closes the shared DbSession singleton once the save step has finished.
                DbSession.getInstance().close();
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // Success is reported whenever the background step returns, with no data payload.
                ApiResult2 apiResult = ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS, null);
                callback.onResult(apiResult, null);
            }

            // Progress updates are ignored.
            @Override
            public void onProgressUpdate(Integer progress) {
            }
        }).execute(1000);
    }

    /**
     * 把username中的@、.、-转化成_
     *
     * @param username
     * @return
     */
    private String toAliasKey(String username) {
        username = username.replace("@", "_");
        username = username.replace(".", "_");
        username = username.replace("-", "_");
        return username;
    }

    /**
     * Sends the username, the password, the derived alias and fixed appType and sign values to
     * loginUrl, and parses the reply as LoginResult.
     */
    @Override
    public void login(String username, String password, SignatureType method, String client, ResponseMode format,
                       CryptoMode encmusic, String responseMode, ResultCallback callback, Context context) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = AppConfig2.getInstance().loginUrl;
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("passwd", password);
        params.put("alias", toAliasKey(username));
        params.put("appType", "1");
        params.put("sign", "0");
        requestInfo.params = params;
        requestInfo.params = buildParams(params,context);
        requestInfo.callback = new RequestCallback() {
            @Override
            public void onResult(Response response, String data) {
                Logger.debug("MCBaseService", "responeData:" + data);
                processResponse(response, data, LoginResult.class, callback);
            }
        };
        NetworkUtils.getAsync(requestInfo, context);
    }
}
