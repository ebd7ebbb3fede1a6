/*
 * Builds and sends the course content requests. Most methods turn their arguments into a parameter
 * map and pass it, with a URL from AppConfig2 and a model class, to BaseService's get or post.
 * List requests start from pageParams, which starts from siteParams, so they carry the site code
 * plus a zero-based start index. The two node loaders run an AsyncJob whose background step fills
 * a list shared with its onPostExecute, and deliverNodes turns the error string and that list into
 * one ApiResult2. requestData and the category loaders call NetworkUtils and RequestUtil directly
 * and parse the reply themselves.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Filter;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.base.network.RequestUtil;
import com.zaldevo.base.scorm.ScormParser;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Chapter;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.model.CourseType;
import com.zaldevo.imooc.logic.model.FunctionModel;
import com.zaldevo.imooc.logic.model.ResourceContent;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ChapterPresenter over the server API, plus the filter data of the course lists (categories and
 * classes, feature switches). Lists page by ten; results arrive on the main thread.
 */
public class ContentLoader extends BaseService implements ChapterPresenter {

	/**
	 * Tag of the log lines written when courseware or course-type parsing fails.
	 */
	private static final String TAG = "ContentLoader";
	/**
	 * Page size of every paged request here; pageParams also derives the start index from it.
	 */
	private static final int PAGE_SIZE = 10;

	@Override
	public void loadCourses(int page, String key, ResultCallback callback, Context context) {
		// pageParams always adds the site code and paging; the tag is added only when non-empty,
		// so an empty key lists every category.
		Map<String, String> params = pageParams(page);
		if (!TextUtils.isEmpty(key)) {
			params.put("courseTag", key);
		}
		get(AppConfig2.getInstance().courseListUrl, params, Course.class, callback, context);
	}

	/**
	 * Same request as CourseService.searchCourses: the main site uses searchUrl, other sites
	 * siteSearchUrl.
	 */
	@Override
	public void searchCourses(int page, String keyword, ResultCallback callback, Context context) {
		// An empty site code or the default one selects searchUrl; any other code selects
		// siteSearchUrl.
		String siteCode = ConfigStore.getValue(AppConstants.KEY_SITE_CODE, context).toString();
		String url = TextUtils.isEmpty(siteCode) || siteCode.equals(AppConstants.DEFAULT_SITE_CODE)
				? AppConfig2.getInstance().searchUrl : AppConfig2.getInstance().siteSearchUrl;
		Map<String, String> params = pageParams(page);
		params.put("params.type", "0");
		params.put("params.host", AppConfig.deviceId);
		// A null keyword is sent as an empty course name rather than left out.
		params.put("params.courseName", keyword == null ? "" : keyword);
		get(url, params, Course.class, callback, context);
	}

	@Override
	public void chooseCourse(String courseId, ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		// The course id is sent under both names, plain and with the params. prefix, and no model
		// class is passed to post.
		params.put("courseId", courseId);
		params.put("params.courseId", courseId);
		post(AppConfig2.getInstance().chooseCourseUrl, params, null, callback, context);
	}

	@Override
	public void loadCourseDetail(String courseName, String courseId, ResultCallback callback, Context context) {
		Map<String, String> params = detailParams(courseId);
		String url = AppConfig2.getInstance().courseDetailUrl;
		// With a name the by-name address is used, but the course id from detailParams is still
		// sent alongside the name.
		if (!TextUtils.isEmpty(courseName)) {
			url = AppConfig2.getInstance().courseDetailByNameUrl;
			params.put("params.courseName", courseName);
		}
		get(url, params, CourseDetail.class, callback, context);
	}

	@Override
	public void getCourseDetail(String userId, String courseId, ResultCallback callback, Context context) {
		Map<String, String> params = detailParams(courseId);
		// A missing user id leaves params.userId out; both course id keys are still sent.
		if (!TextUtils.isEmpty(userId)) {
			params.put("params.userId", userId);
		}
		get(AppConfig2.getInstance().courseDetailUrl, params, CourseDetail.class, callback, context);
	}

	@Override
	public void loadChapterList(String courseId, String userId, ResultCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		get(AppConfig2.getInstance().chapterListUrl, params, Chapter.class, callback, context);
	}

	/**
	 * The play URL goes through absolute, so a relative link is requested against baseUrl, with an
	 * empty parameter map.
	 */
	@Override
	public void loadChapter(String playUrl, ResultCallback callback, Context context) {
		get(absolute(playUrl), new HashMap<String, String>(), ResourceContent.class, callback, context);
	}

	/**
	 * Downloads the item's imsmanifest.xml (beside its link) and the presentation it names, then
	 * reports the nodes: SUCCESS with the list, EMPTY when none, FAILURE with the parser's message.
	 */
	@Override
	public void loadOnlineNodes(final StudyItem item, final ResultCallback callback, Context context) {
		// Shared by both callback steps: doInBackground fills it on the worker thread and
		// onPostExecute reads it afterwards on the main thread.
		final List<TreeNode> nodes = new ArrayList<TreeNode>();
		new AsyncJob(new CacheTaskCallback() {
			@Override
			public String doInBackground(AsyncJob job) {
				// A null manifest means the item has neither url nor play URL; the returned
				// message becomes a FAILURE result.
				String manifest = manifestUrl(item);
				if (manifest == null) {
					return "课件地址不存在";
				}
				try {
					// The parser fills nodes, and its return value is treated as the error
					// message, so a null or empty return yields SUCCESS or EMPTY depending on the
					// list.
					return ScormParser.parseCourseware(item, manifest, nodes);
				} catch (Exception e) {
					Logger.error(TAG, "courseware parse failed: " + e);
					// Nodes added before the exception are dropped, so a failure is delivered with
					// an empty list.
					nodes.clear();
					return "课件解析出错";
				}
			}

			@Override
			public void onPostExecute(String error) {
				deliverNodes(error, nodes, callback);
			}
		}).execute(0);
	}

	/**
	 * Reads the node list saved with the download (DOWNLOAD_ROOT_PATH/sectionId/nodeList.xml).
	 */
	@Override
	public void loadOfflineNodes(String courseId, final String sectionId, ResourceType type,
			final ResultCallback callback, Context context) {
		final List<TreeNode> nodes = new ArrayList<TreeNode>();
		new AsyncJob(new CacheTaskCallback() {
			@Override
			public String doInBackground(AsyncJob job) {
				// The path depends only on the section id, as a folder under the download root.
				File list = new File(AppConstants.DOWNLOAD_ROOT_PATH + File.separator + sectionId + "/nodeList.xml");
				// A missing file is not an error: null is returned with an empty list, which
				// deliverNodes reports as EMPTY.
				if (!list.exists()) {
					return null;
				}
				// When loadChapters returns normally this step also returns null, so only EMPTY or
				// SUCCESS can come out of deliverNodes here.
				ScormParser.loadChapters(list, nodes);
				return null;
			}

			@Override
			public void onPostExecute(String error) {
				deliverNodes(error, nodes, callback);
			}
		}).execute(0);
	}

	/**
	 * GETs url and passes every array found under data (or the root) as a CourseType list under
	 * its key, e.g. "categories".
	 */
	@Override
	public void requestData(String url, final ResultListener listener, Context context) {
		RequestInfo request = new RequestInfo();
		// An empty url falls back to courseTypeUrl; any other is resolved through absolute.
		request.url = TextUtils.isEmpty(url) ? AppConfig2.getInstance().courseTypeUrl : absolute(url);
		request.params = buildParams(siteParams(), context);
		request.callback = new com.zaldevo.base.network.ResultCallback() {
			@Override
			public void onResult(Response response, String body) {
				ApiResult2 result;
				Map<String, List<Object>> map = new HashMap<String, List<Object>>();
				// A null response counts as FAILURE with no description; otherwise the response's
				// own code and description are kept, and the map stays empty.
				if (response == null || response.getResultCode() != Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
					result = ApiResult2.of(response == null ? Response.ResultCode.MC_RESULT_CODE_FAILURE
							: response.getResultCode(), response == null ? null : response.getDescription());
				} else {
					result = ApiResult2.parse(body);
					result.setResponse(body);
					try {
						JSONObject root = new JSONObject(body);
						// Root-level arrays are collected first, then those inside data, so a key
						// present in both, such as "categories", ends up holding data's list.
						collectLists(root, map);
						Object data = root.opt("data");
						// Data sent as a JSON string starting with { is parsed into an object; a
						// string holding an array stays a string and adds nothing.
						if (data instanceof String && ((String) data).trim().startsWith("{")) {
							data = new JSONTokener((String) data).nextValue();
						}
						if (data instanceof JSONObject) {
							collectLists((JSONObject) data, map);
						}
					} catch (Exception e) {
						// A malformed body is only logged; the listener still gets the parsed
						// result and whatever lists were collected before the error.
						Logger.error(TAG, "course types parse failed: " + e);
					}
				}
				if (listener != null) {
					listener.onResult(result, map);
				}
			}
		};
		NetworkUtils.getAsync(request, context);
	}

	/** Categories and classes of the course filter; the reply's data is a CourseCategory. */
	public void loadCourseCategories(LoadCallback callback, Context context) {
		// The built params are copied into a new HashMap before RequestUtil gets them.
		RequestUtil.request(AppConfig2.getInstance().categoryUrl,
				new HashMap<String, String>(buildParams(siteParams(), context)), callback, context);
	}

	/** The course types of the filter panel: the same category tree as loadCourseCategories. */
	public void loadCourseTypes(LoadCallback callback, Context context) {
		// Same address, parameters and callback as loadCourseCategories.
		loadCourseCategories(callback, context);
	}

	/**
	 * A page of the current user's chosen courses filtered by class (classTag) and category
	 * (courseTag); null tags do not filter.
	 */
	public void loadFilteredList(String courseId, int page, ResultCallback callback, Context context,
			String classTag, String courseTag) {
		// Paging and site code come from pageParams; each of the three filters is added only when
		// non-empty.
		Map<String, String> params = pageParams(page);
		if (!TextUtils.isEmpty(courseId)) {
			params.put("courseId", courseId);
		}
		if (!TextUtils.isEmpty(classTag)) {
			params.put("classTag", classTag);
		}
		if (!TextUtils.isEmpty(courseTag)) {
			params.put("courseTag", courseTag);
		}
		get(AppConfig2.getInstance().myCourseUrl, params, Course.class, callback, context);
	}

	/** The app's feature switches; items are FunctionModel. */
	public void loadFunctionModels(ResultCallback callback, Context context) {
		get(AppConfig2.getInstance().functionModelUrl, new HashMap<String, String>(), FunctionModel.class,
				callback, context);
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, String> siteParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params.siteCode", AppConfig.deviceId);
		return params;
	}

	/** Paging as the course search sends it: zero-based start index and ten per page. */
	private static Map<String, String> pageParams(int page) {
		Map<String, String> params = siteParams();
		// Pages start at 1 and are clamped: page 3 gives startIndex (3-1)*10 = 20, and page 0 or a
		// negative page gives 0.
		params.put("params.startIndex", String.valueOf((Math.max(page, 1) - 1) * PAGE_SIZE));
		params.put("params.pageSize", String.valueOf(PAGE_SIZE));
		return params;
	}

	private static Map<String, String> detailParams(String courseId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.searchItem.openCourse", courseId);
		params.put("params.courseId", courseId);
		return params;
	}

	/** A relative link is resolved against the server address. */
	private static String absolute(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// One leading slash is dropped before appending to baseUrl, e.g. "/play/a.json" becomes
		// baseUrl + "play/a.json".
		return AppConfig2.getInstance().baseUrl + (url.startsWith("/") ? url.substring(1) : url);
	}

	/**
	 * The manifest beside the item's link: the link itself when it names imsmanifest.xml, else
	 * its folder + "imsmanifest.xml".
	 */
	static String manifestUrl(StudyItem item) {
		// The item's url wins over its play URL; with both empty there is no manifest.
		String url = !TextUtils.isEmpty(item.getUrl()) ? item.getUrl() : item.getPlayUrl();
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		url = absolute(url);
		// The query string is cut off before the name check, so "x/imsmanifest.xml?v=2" still
		// matches.
		int query = url.indexOf('?');
		if (query >= 0) {
			url = url.substring(0, query);
		}
		if (url.endsWith("imsmanifest.xml")) {
			return url;
		}
		int slash = url.lastIndexOf('/');
		if (slash > url.indexOf("//") + 1 && url.substring(slash + 1).contains(".")) {
			url = url.substring(0, slash + 1);
		}
		return url.endsWith("/") ? url + "imsmanifest.xml" : url + "/imsmanifest.xml";
	}

	private static void deliverNodes(String error, List<TreeNode> nodes, ResultCallback callback) {
		ApiResult2 result;
		// A non-empty error wins even if nodes were parsed; it becomes FAILURE with code 0 and the
		// error as message.
		if (!TextUtils.isEmpty(error)) {
			result = ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_FAILURE, error);
			result.setCode(0);
			result.setMessage(error);
		} else if (nodes.isEmpty()) {
			// No error and no nodes give EMPTY with code 1005; any nodes give SUCCESS with code 1.
			result = ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_EMPTY, "节点信息不存在");
			result.setCode(1005);
		} else {
			result = ApiResult2.of(Response.ResultCode.MC_RESULT_CODE_SUCCESS, null);
			result.setCode(1);
		}
		if (callback != null) {
			// The callback gets a copy of the node list typed as Object.
			callback.onResult(result, new ArrayList<Object>(nodes));
		}
	}

	private static void collectLists(JSONObject object, Map<String, List<Object>> map) {
		Iterator<String> keys = object.keys();
		CourseType parser = new CourseType();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys whose value is not a JSON array are skipped.
			JSONArray array = object.optJSONArray(key);
			if (array == null) {
				continue;
			}
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// Elements that parse to null are dropped, so a list can be shorter than its
				// array; an empty array still puts an empty list under its key.
				Filter type = parser.parse(array.opt(i));
				if (type != null) {
					list.add(type);
				}
			}
			map.put(key, list);
		}
	}
}
