package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Filter;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.cache.ImageCacheInitializer;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.FileInfo;
import com.zaldevo.imooc.logic.model.HomeworkModel;
import com.zaldevo.imooc.logic.model.LiveCourse;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.model.NoteItem;
import com.zaldevo.imooc.logic.model.NoticeListItem;
import com.zaldevo.imooc.logic.model.QuestionItem;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests of the learning screens: Q&A and homework lists, live lessons, notices, self-tests
 * and file uploads. Results arrive through the callback on the main thread.
 */
public class LiveService extends BaseService implements QuestionDataLoader {

	private static final String TAG = "LiveService";
	private static final int PAGE_SIZE = 10;
	/** The notices' key in ImageCacheInitializer.newMessageCounts. */
	private static final int NOTICE_COUNT_KEY = 0;

	@Override
	public void loadCourseList(int page, int pageSize, String keyword, ResultCallback callback, Context context) {
		Map<String, String> params = pageParams(page, pageSize);
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		get(AppConfig2.getInstance().homeworkCourseListUrl, params, QuestionItem.class, callback, context);
	}

	@Override
	public void queryQuestionList(String courseId, int page, String type, String keyword, ResultCallback callback,
			Context context) {
		Map<String, String> params = pageParams(page, PAGE_SIZE);
		if (!TextUtils.isEmpty(courseId)) {
			params.put("courseId", courseId);
		}
		params.put("type", TextUtils.isEmpty(type) ? "general" : type);
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		get(AppConfig2.getInstance().questionListUrl, params, QuestionItem.class, callback, context);
	}

	@Override
	public void searchQuestions(String courseId, int page, String type, String keyword, ResultCallback callback,
			Context context) {
		queryQuestionList(courseId, page, type, keyword, callback, context);
	}

	/** A page (from 1) of the user's courses with their question count, filtered by keyword; items are QuestionItem. */
	public void loadQuestionCourseList(int page, int pageSize, String keyword, ResultCallback callback, Context context) {
		Map<String, String> params = pageParams(page, pageSize);
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		get(AppConfig2.getInstance().questionCourseListUrl, params, QuestionItem.class, callback, context);
	}

	/** A question with its answers: item 0 is the question, the items after it its answers (all QuestionItem). */
	public void getQuestionDetail(String questionId, final ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionId", questionId);
		request(false, AppConfig2.getInstance().questionDetailUrl, params, new DataReader() {
			@Override
			public void read(Object data, ApiResult2 result, List<Object> list) {
				if (!(data instanceof JSONObject)) {
					return;
				}
				QuestionItem parser = new QuestionItem();
				Filter question = parser.parse(data);
				if (question != null) {
					list.add(question);
					JSONArray answers = ((JSONObject) data).optJSONArray("answers");
					for (int i = 0; answers != null && i < answers.length(); i++) {
						Filter a = parser.parse(answers.opt(i));
						if (a != null) {
							list.add(a);
						}
					}
				}
			}
		}, callback, context);
	}

	/** Posts a question of the user to a course; the item is the new question (QuestionItem). */
	public void saveQuestion(String courseId, String content, ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("content", content);
		post(AppConfig2.getInstance().questionSaveUrl, params, QuestionItem.class, callback, context);
	}

	/** A page (from 1) of the user's notes, filtered by keyword; items are NoteItem. */
	public void loadNoteList(int page, String keyword, ResultCallback callback, Context context) {
		Map<String, String> params = pageParams(page, PAGE_SIZE);
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		get(AppConfig2.getInstance().noteListUrl, params, NoteItem.class, callback, context);
	}

	/** A page (from 1) of the homework of a course; items are HomeworkModel. */
	public void loadHomeworkList(String courseId, int page, ResultCallback callback, Context context) {
		Map<String, String> params = pageParams(page, PAGE_SIZE);
		params.put("courseId", courseId);
		get(AppConfig2.getInstance().homeworkListUrl, params, HomeworkModel.class, callback, context);
	}

	/** [LiveCourse] of the live lesson with the given item id. */
	public void getLiveInfo(String itemsId, ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("itemsId", itemsId);
		get(AppConfig2.getInstance().liveInfoUrl, params, LiveCourse.class, callback, context);
	}

	/** A page (from 1) of notices; items are NoticeListItem. */
	public void getNoticeList(Context context, int page, ResultCallback callback) {
		get(AppConfig2.getInstance().noticeListUrl, pageParams(page, PAGE_SIZE), NoticeListItem.class,
				countUnread(callback, context), context);
	}

	/** Marks a notice read (and counts the view); the reply is the notice with the unread count left. */
	public void markNoticeRead(Context context, String id, String ownerId, String category, ResultCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("ownerId", ownerId);
		params.put("category", category);
		post(AppConfig2.getInstance().noticeViewUrl, params, NoticeListItem.class, countUnread(callback, context), context);
	}

	/**
	 * Keeps the unread notice count that a reply's notices carry in the menu's new-message counts
	 * and tells the menu (ACTION_NOTICE_CHANGED), then hands the reply on.
	 */
	private static ResultCallback countUnread(final ResultCallback callback, final Context context) {
		return new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List list) {
				if (list != null && list.size() > 0) {
					ImageCacheInitializer.newMessageCounts.put(NOTICE_COUNT_KEY,
							Integer.valueOf(((NoticeListItem) list.get(0)).getUnreadCount()));
					context.sendBroadcast(new Intent(AppConstants.ACTION_NOTICE_CHANGED).setPackage(context.getPackageName()));
				}
				if (callback != null) {
					callback.onResult(result, list);
				}
			}
		};
	}

	/** The tests of a course item; items are MCTestModel. */
	public void loadItemTests(String courseId, String itemId, final ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		params.put("itemId", itemId);
		request(false, AppConfig2.getInstance().testListUrl, params, new DataReader() {
			@Override
			public void read(Object data, ApiResult2 result, List<Object> list) {
				for (int i = 0; data instanceof JSONArray && i < ((JSONArray) data).length(); i++) {
					MCTestModel test = new MCTestModel().parse(((JSONArray) data).opt(i));
					if (test != null) {
						list.add(test);
					}
				}
			}
		}, callback, context);
	}

	/** The questions of a test; items are MCTestQuesModel. */
	public void loadTestQuestions(String testId, String courseId, String type, final ResultCallback callback,
			Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("testId", testId);
		params.put("courseId", courseId);
		params.put("type", type);
		request(false, AppConfig2.getInstance().testQuestionsUrl, params, new DataReader() {
			@Override
			public void read(Object data, ApiResult2 result, List<Object> list) {
				JSONArray array = data instanceof JSONArray ? (JSONArray) data
						: data instanceof JSONObject ? ((JSONObject) data).optJSONArray("questions") : null;
				MCTestQuesModel parser = new MCTestQuesModel();
				for (int i = 0; array != null && i < array.length(); i++) {
					MCTestQuesModel q = parser.parse(array.opt(i));
					if (q != null) {
						list.add(q);
					}
				}
			}
		}, callback, context);
	}

	/**
	 * Submits the answers ("questionId:sequence:keys|...") of a test. Items are MCTestResultModel,
	 * one per question; the score summary is the result's extra (MCTestAdditionalData).
	 */
	public void submitTestAnswers(String testId, String answers, int submitType, final ResultCallback callback,
			Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("testId", testId);
		params.put("answers", answers);
		params.put("submitType", String.valueOf(submitType));
		request(true, AppConfig2.getInstance().testSubmitUrl, params, new DataReader() {
			@Override
			public void read(Object data, ApiResult2 result, List<Object> list) {
				JSONArray array = null;
				if (data instanceof JSONObject) {
					result.setExtra(new MCTestAdditionalData().parse(data));
					array = ((JSONObject) data).optJSONArray("results");
				} else if (data instanceof JSONArray) {
					array = (JSONArray) data;
				}
				MCTestResultModel parser = new MCTestResultModel();
				for (int i = 0; array != null && i < array.length(); i++) {
					Filter r = parser.parse(array.opt(i));
					if (r != null) {
						list.add(r);
					}
				}
			}
		}, callback, context);
	}

	/** Uploads the files at the given paths in one request; items are FileInfo, one per file. */
	public void uploadFiles(List<String> paths, final ResultCallback callback, Context context) {
		RequestInfo request = new RequestInfo();
		request.url = AppConfig2.getInstance().uploadFileUrl;
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		if (paths != null) {
			for (String path : paths) {
				files.add(new BasicNameValuePair("entity.file.file", path));
			}
		}
		request.pairs = files;
		request.params = buildParams(new HashMap<String, String>(), context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String data) {
				handleResponse(response, data, FileInfo.class, callback);
			}
		};
		NetworkUtils.uploadAsync(request, context);
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, String> pageParams(int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(Math.max(page, 1)));
		params.put("pageSize", String.valueOf(pageSize));
		return params;
	}

	/** The reply's data: an object or array, also when sent as a string holding one. */
	/** Reads the data of a successful reply into the items of its list. */
	private interface DataReader {
		void read(Object data, ApiResult2 result, List<Object> list);
	}

	/** GETs (or POSTs) url with the common params; a successful reply's data goes through reader. */
	private void request(boolean post, String url, Map<String, String> params, final DataReader reader,
			final ResultCallback callback, Context context) {
		RequestInfo request = new RequestInfo();
		request.url = url;
		request.params = buildParams(params, context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String body) {
				ApiResult2 result = toResult(response, body);
				List<Object> list = new ArrayList<Object>();
				if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
					reader.read(dataOf(body), result, list);
				}
				if (callback != null) {
					callback.onResult(result, list);
				}
			}
		};
		if (post) {
			NetworkUtils.postAsync(request, context);
		} else {
			NetworkUtils.getAsync(request, context);
		}
	}

	private static Object dataOf(String body) {
		try {
			Object data = new JSONObject(body).opt("data");
			if (data instanceof String && ((String) data).trim().length() > 0) {
				data = new JSONTokener((String) data).nextValue();
			}
			return data;
		} catch (Exception e) {
			Logger.error(TAG, "data parse failed: " + e);
			return null;
		}
	}
}
