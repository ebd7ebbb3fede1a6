/*
 * Declares the course operations that CourseService implements: paged search, login with or
 * without a site code, course detail lookup and queued downloads. Each method is asynchronous and
 * reports through a ResultCallback.
 */
package com.jalnorio.imooc.service;

import android.content.Context;

import com.zaldevo.base.model.TreeNode;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.security.sign.CryptoMode;
import com.zaldevo.base.security.sign.ResponseMode;
import com.zaldevo.base.security.sign.SignatureType;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.List;

public interface CourseServiceApi {
    /**
     * CourseService treats pageIndex as 1-based and derives a row offset of (pageIndex-1)*10.
     */
    void searchCourses(int pageIndex, String courseName, ResultCallback listener, Context context);

    void login(String username, String password, SignatureType responseSignature, String siteCode,
               ResponseMode responseMode, CryptoMode cryptoMode, String iv, ResultCallback listener, Context context);

    /**
     * In CourseService, an empty courseName selects the lookup by id.
     */
    void getCourseDetail(String courseName, String courseId, ResultCallback listener, Context context);

    void loginWithSiteCode(String username, String password, String client, SignatureType method,
                           String format, ResponseMode responseSignature, CryptoMode responseMode, String cryptoMode,
                           ResultCallback listener, Context context);

    /**
     * Completion is signalled through the callback after the background save.
     */
    void downloadCourse(List<TreeNode> nodes, StudyItem item, Course course, ResourceType resourceType, ResultCallback callback, Context context);
}
