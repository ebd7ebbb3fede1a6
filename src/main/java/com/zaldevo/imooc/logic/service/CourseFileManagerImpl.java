package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import java.util.HashMap;
import java.util.Map;

/**
 * CourseFileManager as the theme forum uses it. The interface's parameter names do not match
 * this use:
 * queryPagedList(themeId, forumId, page, pageSize, essenceFlag) lists replies (ForumReply);
 * queryByIds(replyId, subId, type) likes a reply ("0") or cancels the like ("1");
 * updateStatus(replyId, subId, content) posts a reply to a reply (or to its sub-reply subId);
 * queryPage(themeId, page, pageSize) lists all replies of a theme; saveRecord is updateStatus;
 * deleteFile(replyId, subId, type) deletes the user's own reply or sub-reply.
 */
public class CourseFileManagerImpl extends BaseService implements CourseFileManager {

	@Override
	public void queryPage(String themeId, int page, int pageSize, ResultCallback resultCallback, Context context) {
		queryPagedList(themeId, null, page, pageSize, null, resultCallback, context);
	}

	@Override
	public void queryPagedList(String themeId, String forumId, int page, int pageSize, String essenceFlag,
			ResultCallback resultCallback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeId", themeId);
		if (!TextUtils.isEmpty(forumId)) {
			params.put("forumId", forumId);
		}
		params.put("page", String.valueOf(Math.max(page, 1)));
		params.put("pageSize", String.valueOf(pageSize));
		if (!TextUtils.isEmpty(essenceFlag)) {
			params.put("essence", essenceFlag);
		}
		send(false, AppConfig2.getInstance().forumReplyListUrl, params, ForumReply.class, resultCallback, context);
	}

	@Override
	public void deleteFile(String replyId, String subId, String type) {
		Map<String, String> params = replyParams(replyId, subId);
		if (!TextUtils.isEmpty(type)) {
			params.put("type", type);
		}
		Context context = com.zaldevo.imooc.ui.mymooc.MoocApplication.getAppContext();
		send(true, AppConfig2.getInstance().forumDeleteUrl, params, null, null, context);
	}

	@Override
	public void queryByIds(String replyId, String subId, String type, ResultCallback resultCallback,
			Context context) {
		Map<String, String> params = replyParams(replyId, subId);
		params.put("type", type);
		send(true, AppConfig2.getInstance().forumLikeUrl, params, null, resultCallback, context);
	}

	@Override
	public void updateStatus(String replyId, String subId, String content, ResultCallback resultCallback,
			Context context) {
		Map<String, String> params = replyParams(replyId, subId);
		params.put("content", content);
		send(true, AppConfig2.getInstance().forumReplyUrl, params, null, resultCallback, context);
	}

	@Override
	public void saveRecord(String replyId, String subId, String content, ResultCallback resultCallback,
			Context context) {
		updateStatus(replyId, subId, content, resultCallback, context);
	}

	private static Map<String, String> replyParams(String replyId, String subId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("replyId", replyId);
		if (!TextUtils.isEmpty(subId)) {
			params.put("subId", subId);
		}
		return params;
	}
}
