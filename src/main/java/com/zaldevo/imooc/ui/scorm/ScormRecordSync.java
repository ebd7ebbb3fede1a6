/*
 * Keeps SCORM and video study records in step between a local store and the server, then opens the
 * screen that shows them. Entry methods such as syncSectionRecords and syncStudyRecordThenOpen
 * show a shared loading dialog and upload any pending study time. They then reset those rows to
 * "0" with the server's totals, fetch the fresh record tree and start MCScormScoRecordActivity or
 * MCVideoRecordActivity; the load methods they call dismiss that dialog. syncStudyRecords uploads
 * pending time in bulk on a background job, grouped by course, and uses three static counters to
 * call back once the batches report. All state is static, so every sync shares the same dialog and
 * counters.
 */
package com.zaldevo.imooc.ui.scorm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.db.store.ScoStore;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.model.StudyRecordResult;
import com.zaldevo.imooc.logic.service.AsyncJob;
import com.zaldevo.imooc.logic.service.BaseService;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.service.LearningRecordService;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig2;
import com.zaldevo.imooc.logic.utils.ParseUtils;
import com.zaldevo.imooc.ui.showmooc.CourseLauncher;
import com.zaldevo.imooc.ui.showmooc.MCScormScoRecordActivity;
import com.zaldevo.imooc.ui.showmooc.MCVideoRecordActivity;
import com.zaldevo.uikit.dialog.CommonDialogFragment;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScormRecordSync {
	/**
	 * Set by syncSectionRecords and syncStudyRecordThenOpen before a load starts; the reply
	 * handlers of loadRemoteRecords and loadStudyRecord dismiss it, so they rely on a dialog
	 * having been stored here.
	 */
	private static CommonDialogFragment loadingDialog;
	/**
	 * Shared store for the SCO tree, used by the tree queries, inserts and updates in this class.
	 */
	public static ScoStore scoDao = new ScoStore();
	/**
	 * -1 marks a sync for one given cid; otherwise it counts the course batches started by
	 * syncStudyRecords, ending equal to the batch count that each batch carries as its round.
	 */
	private static int currentRound = -1;
	/**
	 * Number of batches whose reply was parsed and saved; reported as the first number of the
	 * result string.
	 */
	private static int roundCounter = 0;
	/**
	 * Batches that reached reportRoundResult with a positive round; compared with round to find
	 * the last report.
	 */
	private static int finishedRounds = 0;

	/**
	 * Delegates to fetchSectionRecords; no screen is opened on this path.
	 */
	public static void syncSection(Context context, StudyItem section,
			Course course) {
		ScormRecordSync.fetchSectionRecords(context, section, course);
	}

	/**
	 * Inserts the whole tree through the store, unlike saveScoTree, which updates flattened rows.
	 */
	public static void saveSco(Context context, CourseChapter originSco) {
		ScormRecordSync.scoDao.insertScoTree(context, originSco);
	}

	/**
	 * Fetches the section's tree from the server only when the local copy is missing or has no
	 * children; a present local tree makes this a no-op. The reply is saved only when its root has
	 * children, and parse errors are printed and dropped.
	 */
	public static void fetchSectionRecords(final Context context,
			StudyItem section, Course course) {
		CourseChapter originSco = ScormRecordSync.scoDao.querySco(context,
				section.getId());
		if (originSco == null || originSco.getChildren().size() <= 0) {
			ScormRecordSync.scoDao.loadScos(new LoadCallback() {
				@Override
				public void onResult(
						ApiResult2 result,
						JSONObject cacheData) {
					if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
						CourseChapter sco;
						try {
							String data = cacheData.getString("data");
							sco = new CourseChapter();
							// fromJson returns the parsed tree, which replaces the empty instance
							// used to call it.
							sco = (CourseChapter) sco.fromJson(data);
							if (sco.getChildren().size() > 0) {
								ScormRecordSync.saveSco(context, sco);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
						ToastUtil.show(context, "网络连接失败");
					} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_FAILURE) {
						ToastUtil.show(context, "请求数据失败");
					}
				}
			}, context, section.getId());
		}
	}

	/**
	 * Sends one SCO's pending time: study_time comes from getParentCid(), and total_time is added
	 * only when isExpanded() is true. The reply goes straight to the caller's callback.
	 */
	public static void postScoRecord(final CourseChapter sco,
			final ResultCallback callback, final Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sco_id", sco.getId());
		params.put("study_time", sco.getParentCid());
		if (sco.isExpanded()) {
			params.put("total_time", sco.getTotalTime());
		}
		BaseService service = new BaseService();
		service.sendRequest(AppConfig2.getInstance().saveScoRecordUrl, "saveScoRecord", params,
				null, callback, context);
	}

	/**
	 * Posts pending study time for a list of SCOs in one request. A null or empty list returns
	 * before any request, so the callback is never called. The context map is handed to
	 * sendRequest, and syncSectionRecords' callback later reads it back as data[1].
	 */
	public static void postSyncCourseScos(List<CourseChapter> scos,
			Map context, ResultCallback callback, Context applicationContext) {
		if (scos == null || scos.size() == 0) {
			return;
		}
		JSONArray array = new JSONArray();
		JSONObject object = null;
		Map<String, String> params = new HashMap<String, String>();
		try {
			int size = scos.size();
			for (int n = 0; n < size; ++n) {
				object = new JSONObject();
				object.put("id", scos.get(n).getId());
				object.put("studyTime", scos.get(n).getParentCid());
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Body is {"scos":[{"id":..,"studyTime":..}]}, with studyTime taken from each sco's
		// getParentCid(); syncSectionRecords decodes this same parameter to learn which ids were
		// sent.
		String scosString = "{\"scos\":" + array.toString() + "}";
		try {
			// URL-encoded as UTF-8; if encoding throws, the raw JSON string is sent instead.
			scosString = URLEncoder.encode(scosString, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// courseId comes from the first sco only, so the list is meant to share one cid;
		// syncStudyRecords groups by cid for this.
		params.put("courseId", scos.get(0).getCid());
		params.put("scos", scosString);
		BaseService service = new BaseService();
		service.sendRequest(AppConfig2.getInstance().syncCourseScoUrl, "saveSyncCourseSco", params, context, callback, applicationContext);
	}

	/**
	 * Uploads one batch, then on success resets each sent SCO's pending time to "0" in the store
	 * and records the server's total_study_time. round is -1 for a sync of one given cid and the
	 * batch count otherwise.
	 */
	private static void resetScosStudyTime(final List<CourseChapter> scos,
			final Context context, final int round,
			final ResultCallback callback) {
		ScormRecordSync.postSyncCourseScos(scos, null, new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result,
					List data) {
				if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
					try {
						// The reply is read as data, then data.sco, each taken as a string and
						// parsed again, giving an array of objects with id and total_study_time.
						JSONObject json = new JSONObject(result.getResponse());
						JSONObject dataJson = new JSONObject(
								json.getString("data"));
						JSONArray sco = new JSONArray(
								dataJson.getString("sco"));
						// Maps sco id to the server's total_study_time; ids missing from the reply
						// get no total set.
						Map<String, String> map = new HashMap<String, String>();
						for (int i = 0; i < sco.length(); i++) {
							JSONObject obj = new JSONObject(sco.get(i)
									.toString());
							map.put(obj.getString("id"),
									obj.getString("total_study_time"));
						}
						if (data != null && data.size() > 0) {
							List<CourseChapter> scoList = new ArrayList<CourseChapter>();
							// Rows are rebuilt from the batch that was sent, not from the reply,
							// so every uploaded sco is reset to "0" even when the server omits it.
							for (int i = 0; i < scos.size(); i++) {
								CourseChapter sco_t = new CourseChapter();
								sco_t.setId(scos.get(i).getId());
								sco_t.setParentCid("0");
								String study_time = map.get(sco_t.getId());
								if (study_time != null) {
									sco_t.setTotalStudyTime(study_time);
								}
								Logger.debug("syncSco",
										"updatesco study_time=0, scoid:"
												+ scos.get(i).getId());
								scoList.add(sco_t);
							}
							CourseChapter originSco = new CourseChapter();
							originSco.setChildren(scoList);
							// These nodes have no children set, so saveScoTree's flattening writes
							// exactly these rows as updates.
							ScormRecordSync.saveScoTree(originSco, null,
									context);
							// Counted only after the rows are saved, so the reported first number
							// counts batches that completed this path.
							ScormRecordSync.roundCounter++;
							// When syncStudyRecords found a single course group, this batch
							// reports code 1 at once and skips reportRoundResult; round -1 and
							// multi-course batches go through it.
							if (round == 1) {
								ApiResult2 resultsync = new ApiResult2();
								resultsync.setCode(1);
								if (callback != null) {
									callback.onResult(resultsync, null);
								}
							} else {
								ScormRecordSync.reportRoundResult(round,
										callback);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse failures and failure codes still report, so the last batch can
						// call back; roundCounter is not raised for them.
						ScormRecordSync.reportRoundResult(round, callback);
					}
				} else {
					ScormRecordSync.reportRoundResult(round, callback);
				}
			}
		}, context);
	}

	// Reports the synced count once the last course batch has finished.
	private static void reportRoundResult(int round, ResultCallback callback) {
		// After the grouping loop in syncStudyRecords, currentRound holds the number of course
		// batches, and each batch is passed that same number as its round; finishedRounds counts
		// the batches that have reported, so only the last one calls back. The response reads
		// "succeeded,total": "2,3" means two of three batches finished the success path.
		if (round > 0) {
			ScormRecordSync.finishedRounds++;
		}
		// For round -1 the single batch reports at once: after one success the response is "1,-1",
		// after a failure "0,-1".
		if (ScormRecordSync.currentRound == round && (round < 0 || ScormRecordSync.finishedRounds == round)) {
			ApiResult2 resultsync = new ApiResult2();
			resultsync.setCode(0);
			resultsync.setResponse("" + ScormRecordSync.roundCounter + "," + round);
			if (callback != null) {
				callback.onResult(resultsync, null);
			}
		}
	}

	/**
	 * Uploads locally pending records (study_time>0) on an AsyncJob, for one course when cid is
	 * given or for all courses otherwise. Without a network it returns at once and the callback is
	 * not called.
	 */
	public static void syncStudyRecords(final Context context,
			final String cid, final ResultCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		AsyncJob job = new AsyncJob(new CacheTaskCallback() {
			@Override
			public String doInBackground(AsyncJob job) {
				// Raw SQL fragment for the store; single quotes in cid are doubled so the value
				// stays one string literal.
				String selection = cid != null
						? " and study_time>0    and cid='" + cid.replace("'", "''") + "' "
						: " and study_time>0  ";
				List<CourseChapter> scos = ScormRecordSync.scoDao.queryScos(context, selection);
				if (scos != null && scos.size() > 0) {
					// A given cid needs no grouping: the counters are reset and the whole list is
					// sent as one batch with round -1.
					if (cid != null) {
						ScormRecordSync.currentRound = -1;
						ScormRecordSync.roundCounter = 0;
						ScormRecordSync.finishedRounds = 0;
						ScormRecordSync.resetScosStudyTime(scos, context, -1, callback);
					} else {
						// TreeMap groups the scos by cid with keys in sorted order, giving one
						// batch per course.
						Map<String, List<CourseChapter>> sortScoMap = new TreeMap<String, List<CourseChapter>>();
						List<CourseChapter> scoList = null;
						int size = scos.size();
						for (int n = 0; n < size; ++n) {
							scoList = sortScoMap.get(scos.get(n).getCid());
							if (scoList == null) {
								scoList = new ArrayList<CourseChapter>();
							}
							scoList.add(scos.get(n));
							sortScoMap.put(scos.get(n).getCid(), scoList);
						}
						// currentRound climbs to the key count, and every batch gets that count as
						// round. Example: scos from three courses give three calls with round 3;
						// the callback fires only once currentRound is 3 and finishedRounds has
						// reached 3.
						ScormRecordSync.currentRound = 0;
						ScormRecordSync.roundCounter = 0;
						ScormRecordSync.finishedRounds = 0;
						for (String key : sortScoMap.keySet()) {
							ScormRecordSync.currentRound++;
							ScormRecordSync.resetScosStudyTime(
									sortScoMap.get(key), context,
									sortScoMap.keySet().size(), callback);
						}
					}
				} else if (cid == null) {
					if (callback != null) {
						ApiResult2 result = new ApiResult2();
						result.setCode(-1);
						callback.onResult(result, null);
					}
				}
				return null;
			}
		});
		job.execute(1);
	}

	public static void updateScoInDb(CourseChapter sco, Context context) {
		ScormRecordSync.scoDao.updateSco(context, sco);
	}

	/**
	 * Flattens up to three levels below the given root and updates those rows in one call; the
	 * root itself is not written and deeper levels are skipped. Within each branch the deepest
	 * nodes come first: root→A→B→C yields [C, B, A]. A null or childless root writes nothing.
	 */
	public static void saveScoTree(CourseChapter sco,
			final ResultCallback callback, Context context) {
		List<CourseChapter> scoList = new ArrayList<CourseChapter>();
		if (sco == null || sco.getChildren() == null
				|| sco.getChildren().size() == 0) {
			return;
		}
		for (CourseChapter _sco : sco.getChildren()) {
			if (_sco != null && _sco.getChildren() != null) {
				for (CourseChapter __sco : _sco.getChildren()) {
					if (__sco != null && __sco.getChildren() != null) {
						for (CourseChapter _sco1 : __sco.getChildren()) {
							scoList.add(_sco1);
						}
					}
					scoList.add(__sco);
				}
			}
			scoList.add(_sco);
		}
		ScormRecordSync.scoDao.updateScos(context, scoList);
	}

	/**
	 * Offline path for SCORM: opens the record screen from the locally stored tree, or shows a
	 * toast asking to go online when the section has no stored tree.
	 */
	public static void openStudyRecord(final com.zaldevo.imooc.logic.model.StudyItem section, final Context context, boolean isOffLine) {
		CourseChapter originSco = ScormRecordSync.scoDao.querySco(context,section.getId());
		if (originSco != null && originSco.getChildren().size() > 0) {
			ScormRecordSync.startRecordActivity(originSco, null, section,
					context, isOffLine, true);
		} else {
			ToastUtil.show(context, "没有找到学习记录，请联网后再试");
		}
	}

	/**
	 * Fetches the section's record tree, saves it on a background job and opens the SCORM record
	 * screen. insertTree true updates existing rows through saveScoTree; false inserts the whole
	 * tree through saveSco. Each reply branch handled here dismisses the loading dialog stored by
	 * the caller.
	 */
	public static void loadRemoteRecords(final com.zaldevo.imooc.logic.model.StudyItem section, final boolean insertTree, final Activity activity, final boolean isOffLine) {
		Logger.debug("syncSco",
				"loadRequestData fk_parent_id:" + section.getId());
		ScormRecordSync.scoDao.loadScos(
				new LoadCallback() {
					@Override
					public void onResult(
							ApiResult2 result,
							JSONObject cacheData) {
						if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
							try {
								String data = cacheData.getString("data");
								final CourseChapter sco = (CourseChapter) new CourseChapter().fromJson(data);
								if (sco.getChildren().size() > 0) {
									Logger.debug("syncSco",
													"loadRequestData scos size:"
															+ sco.getChildren()
																	.size());
									// The save runs in the background while the screen is started
									// right away with the parsed tree, so the screen does not wait
									// for the database write.
									AsyncJob job = new AsyncJob(
											new CacheTaskCallback() {
												@Override
												public String doInBackground(AsyncJob job) {
													if (insertTree) {
														ScormRecordSync
																.saveScoTree(
																		sco,
																		null,
																		activity);
													} else {
														ScormRecordSync
																.saveSco(
																		activity,
																		sco);
													}
													return null;
												}
											});
									job.execute(1);
									ScormRecordSync.startRecordActivity(sco,
											null, section, activity, isOffLine,
											true);
									ScormRecordSync.loadingDialog.dismiss();
								} else {
									ScormRecordSync.loadingDialog.dismiss();
									ToastUtil.show(activity, "请求数据失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
								ScormRecordSync.loadingDialog.dismiss();
								ToastUtil.show(activity, "请求数据失败");
							}

						} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
							ToastUtil.show(activity, "网络连接失败");
							ScormRecordSync.loadingDialog.dismiss();
						} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_FAILURE) {
							ToastUtil.show(activity, "网络连接失败");
							ScormRecordSync.loadingDialog.dismiss();
						}
					}
				}, activity, section.getId());

	}

	/**
	 * Entry point for a SCORM section: shows a non-cancelable loading dialog. It then opens the
	 * local tree when offline, fetches and inserts the tree when the section has no local rows, or
	 * uploads pending time before fetching and updating.
	 */
	public static void syncSectionRecords(final com.zaldevo.imooc.logic.model.StudyItem section, DialogHelper dialogHelper,
			final Activity activity, final boolean isOffLine) {
		ScormRecordSync.loadingDialog = dialogHelper.showLoadingDialog(
				activity, "加载中...", 1);
		ScormRecordSync.loadingDialog.setCancelable(false);
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Logger.debug("syncSco", "no network loading local db");
			ScormRecordSync.openStudyRecord(section, activity, isOffLine);
			ScormRecordSync.loadingDialog.dismiss();
			return;
		}
		// Selects every local sco whose fk_parent_id is this section; quotes are doubled as in
		// syncStudyRecords.
		String selection = "  and fk_parent_id='"
				+ String.valueOf(section.getId()).replace("'", "''") + "' ";
		final List<CourseChapter> scos = ScormRecordSync.scoDao.queryScos(
				activity, selection);
		if (scos == null || scos.size() == 0) {
			ScormRecordSync.loadRemoteRecords(section, false, activity,
					isOffLine);
		} else {
			List<CourseChapter> unSyncedScos = new ArrayList<CourseChapter>();
			for (int i = 0; i < scos.size(); i++) {
				// A getParentCid() above zero marks time not yet sent to the server; only those
				// scos are uploaded.
				if (ParseUtils.toInteger(scos.get(i).getParentCid()).intValue() > 0) {
					Logger.error("syncSco",
							"id:" + scos.get(i).getId() + ",studyTime:"
									+ scos.get(i).getParentCid() + ",totalTime:"
									+ scos.get(i).getTotalTime());
					Logger.error("syncSco",
							"id:" + scos.get(i).getStartTime() + ",studyTime:"
									+ scos.get(i).getEndTime()
									+ ",totalTime:"
									+ scos.get(i).getTotalStudyTime());
					unSyncedScos.add(scos.get(i));
				}
			}
			if (unSyncedScos != null && unSyncedScos.size() > 0) {
				Logger.debug("syncSco",
						"study_time>0,scosize:" + unSyncedScos.size());
				// The section travels with the request in this map so the reply handler can reload
				// it.
				Map<String, StudyItem> context = new HashMap<String, StudyItem>();
				context.put("sectionModel", section);
				ScormRecordSync.postSyncCourseScos(unSyncedScos, context,
						new ResultCallback() {
							@Override
							public void onResult(ApiResult2 result,
									List data) {
								if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
									try {
										JSONObject json = new JSONObject(result
												.getResponse());
										JSONObject dataJson = new JSONObject(
												json.getString("data"));
										JSONArray sco = new JSONArray(dataJson
												.getString("sco"));
										Map<String, String> map = new HashMap<String, String>();
										for (int i = 0; i < sco.length(); i++) {
											JSONObject obj = new JSONObject(sco
													.get(i).toString());
											map.put(obj.getString("id"),
													obj.getString("total_study_time"));
										}
										// With no request data in the reply, the dialog is only
										// dismissed and no screen opens.
										if (data != null && data.size() > 0) {
											// data[0] is the RequestInfo of the sent request and
											// data[1] the map passed to postSyncCourseScos.
											RequestInfo requestInfo = (RequestInfo) data
													.get(0);
											final HashMap<String, StudyItem> context = (HashMap<String, StudyItem>) data
													.get(1);
											final Map scosData = requestInfo.params;
											AsyncJob job = new AsyncJob(
													new CacheTaskCallback() {
														@Override
														public String doInBackground(
																AsyncJob job) {
															try {
																List<CourseChapter> scoList = new ArrayList<CourseChapter>();
																// Rebuilds the uploaded id list from the request's
																// own scos parameter, so only the SCOs that were
																// sent are reset to "0".
																// The sent value is URL-encoded (postSyncCourseScos).
																JSONObject jsonObj = new JSONObject(URLDecoder.decode(
																		scosData.get(
																				"scos")
																				.toString(), "UTF-8"));
																JSONArray scosArr = new JSONArray(
																		jsonObj.get(
																				"scos")
																				.toString());
																for (int i = 0; i < scosArr
																		.length(); i++) {
																	JSONObject object = (JSONObject) scosArr
																			.get(i);
																	CourseChapter sco = new CourseChapter();
																	sco.setId(object
																			.get(
																					"id")
																			.toString());
																	sco.setParentCid("0");
																	String study_time = map
																			.get(sco
																					.getId());
																	if (study_time != null) {
																		sco.setTotalStudyTime(study_time);
																	}
																	Logger.debug(
																					"syncSco",
																					"updatesco study_time=0, scoid:"
																							+ object
																									.get(
																											"id")
																									.toString());
																	scoList.add(sco);
																}
																CourseChapter sco = new CourseChapter();
																sco.setChildren(scoList);
																ScormRecordSync
																		.saveScoTree(
																				sco,
																				null,
																				activity);
																// After the sent rows are reset, the tree is fetched
																// again with insertTree true so stored rows are
																// updated; that call also opens the screen and
																// dismisses the dialog.
																StudyItem section = context
																		.get("sectionModel");
																ScormRecordSync
																		.loadRemoteRecords(
																				section,
																				true,
																				activity,
																				isOffLine);
															} catch (Exception e) {
																e.printStackTrace();
																// Returned as the error string so onPostExecute
																// shows it as a toast.
																return "解析数据出错了";
															}
															return null;
														}

														@Override
														public void onPostExecute(String error) {
															// The toast is shown on the main thread.
															if (error != null) {
																ToastUtil.show(activity, error);
															}
														}
													});
											job.execute(1);
										} else {
											ScormRecordSync.loadingDialog
													.dismiss();
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
										ScormRecordSync.loadingDialog
												.dismiss();
										ToastUtil.show(activity,
												"提交学习记录失败");
									}
								} else {
									ScormRecordSync.loadingDialog.dismiss();
									ToastUtil.show(activity,
											"提交学习记录失败");
								}
							}
						}, activity);
			} else {
				// Nothing pending: fetch the tree and update the stored rows directly.
				ScormRecordSync.loadRemoteRecords(section, true, activity,
						isOffLine);
			}
		}
	}

	/**
	 * Packs the tree under "bundleMode" together with the section and the offline flag; isScorm
	 * picks the SCORM record screen, otherwise the video record screen.
	 */
	public static void startRecordActivity(CourseChapter sco,
			ChapterItem chapterItem, StudyItem section, Context context,
			boolean isOFfline, boolean isScorm) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundleMode", sco);
		bundle.putSerializable("section", section);
		bundle.putBoolean("isOffLine", isOFfline);
		intent.putExtras(bundle);
		if (isScorm) {
			intent.setClass(context,
					MCScormScoRecordActivity.class);
		} else {
			intent.setClass(context,
					MCVideoRecordActivity.class);
		}
		context.startActivity(intent);
	}

	/**
	 * Offline path for video records: reads the stored record for the section and wraps it as root
	 * → chapter-titled node → copy of the record's title, times and type → the record. That is the
	 * same depth loadStudyRecord reads from the server tree, and the result opens the video record
	 * screen.
	 */
	public static void openOfflineRecord(ChapterItem chapterItem,
			Context context, boolean isOFfline) {
		List<CourseChapter> scos = StudyRecordStore
				.queryRecords("id=?",
						new String[] { chapterItem.getSection().getId() },
						context);
		CourseChapter sco = null;
		if (scos != null && scos.size() > 0) {
			sco = scos.get(0);
			CourseChapter vedioSco = new CourseChapter();
			vedioSco.setTitle(sco.getTitle());
			vedioSco.setTotalStudyTime(sco.getTotalStudyTime());
			vedioSco.setTotalTime(sco.getTotalTime());

			vedioSco.setType(sco.getType());
			List<CourseChapter> scoList = new ArrayList<CourseChapter>();
			scoList.add(sco);
			vedioSco.setChildren(scoList);

			CourseChapter section = new CourseChapter();
			section.setTitle(chapterItem.getChapter().getTitle());
			List<CourseChapter> sectionList = new ArrayList<CourseChapter>();
			sectionList.add(vedioSco);
			section.setChildren(sectionList);

			CourseChapter originSco = new CourseChapter();
			List<CourseChapter> chapterList = new ArrayList<CourseChapter>();
			chapterList.add(section);
			originSco.setChildren(chapterList);

			ScormRecordSync.startRecordActivity(originSco, chapterItem,
					chapterItem.getSection(), context, isOFfline, false);
		} else {
			ToastUtil.show(context, "没有找到学习记录，请联网后再试");
		}
	}

	/**
	 * Fetches a video or courseware record tree and takes the node three levels down as the
	 * record, saving it on a background job. inTree updates the stored row by id; otherwise the
	 * node is inserted. isSync2Op suppresses the screen start, the dialog dismissal and the
	 * data-failure toasts; network and failure codes still show a toast.
	 */
	public static void loadStudyRecord(final ChapterItem chapterItem,
			final boolean inTree, final Context context,
			final boolean isOffLine, final boolean isSync2Op) {
		final com.zaldevo.imooc.logic.model.StudyItem section = chapterItem.getSection();
		Logger.debug("showStudyRecord",
				"loadRequestData fk_parent_id:" + section.getId());
		ScormRecordSync.scoDao.loadScos(
				new LoadCallback() {
					@Override
					public void onResult(
							ApiResult2 result,
							JSONObject cacheData) {
						if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
							try {
								String data = cacheData.getString("data");
								final CourseChapter sco = (CourseChapter) new CourseChapter().fromJson(data);
								if (sco.getChildren().size() > 0) {
									Logger.debug(
													"showStudyRecord",
													"loadRequestData scos size:"
															+ sco.getChildren()
																	.size());
									// The record is taken as the first node three levels down the
									// returned tree. A shallower tree throws, and the catch below
									// handles it.
									final CourseChapter scos = (CourseChapter) ((CourseChapter) ((CourseChapter) sco
											.getChildren().get(0)).getChildren()
											.get(0)).getChildren().get(0);
									// Type is set from the section's item type; other item types
									// keep the type from the reply.
									if (section.getItemType() == ItemType.MC_VIDEO_TYPE) {
										scos.setType("video");
									} else if (section.getItemType() == ItemType.MC_COURSEWARE_TYPE) {
										scos.setType("sfp");
									}
									AsyncJob job = new AsyncJob(
											new CacheTaskCallback() {
												@Override
												public String doInBackground(AsyncJob job) {
													if (inTree) {
														// Only non-null fields are put into the update map,
														// so null values from the reply are not written by
														// this update.
														Map<String, String> valueMap = new HashMap<String, String>();
														if (scos.getTitle() != null) {
															valueMap.put(
																	"title",
																	scos.getTitle());
														}
														if (scos.getTotalTime() != null) {
															valueMap.put(
																	"total_time",
																	scos.getTotalTime());
														}
														if (scos.getParentCid() != null) {
															valueMap.put(
																	"study_time",
																	scos.getParentCid());
														}
														if (scos.getTotalStudyTime() != null) {
															valueMap.put(
																	"total_study_time",
																	scos.getTotalStudyTime());
														}
														StudyRecordStore
																.updateById(
																		valueMap,
																		scos.getId(),
																		context);
													} else {
														StudyRecordStore
																.insertRecord(
																		scos,
																		context);
													}
													return null;
												}
											});
									// As in loadRemoteRecords, the screen opens without waiting
									// for this write, and it receives the whole tree, not only the
									// extracted node.
									job.execute(1);
									if (!isSync2Op) {
										ScormRecordSync.startRecordActivity(sco,
												chapterItem, section, context,
												isOffLine, false);
										ScormRecordSync.loadingDialog.dismiss();
									}
								} else if (!isSync2Op) {
									ScormRecordSync.loadingDialog.dismiss();
									ToastUtil.show(context, "请求数据失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (!isSync2Op) {
									ScormRecordSync.loadingDialog.dismiss();
									ToastUtil.show(context, "请求数据失败");
								}
							}

						} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
							ToastUtil.show(context, "网络连接失败");
							if (!isSync2Op) {
								ScormRecordSync.loadingDialog.dismiss();
							}
						} else if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_FAILURE) {
							ToastUtil.show(context, "网络连接失败");
							if (!isSync2Op) {
								ScormRecordSync.loadingDialog.dismiss();
							}
						}
					}
				}, context, section.getId());
	}

	/**
	 * Entry point for a video record: offline opens the stored record, and with no stored record
	 * the tree is fetched and inserted. A stored record with pending time is uploaded first, then
	 * the tree is fetched and the row updated.
	 */
	public static void syncStudyRecordThenOpen(
			final ChapterItem chapterItem, DialogHelper dialogHelper,
			final Activity context, final boolean isOffline) {
		final com.zaldevo.imooc.logic.model.StudyItem section = chapterItem.getSection();
		final LearningRecordService service = new LearningRecordService();
		ScormRecordSync.loadingDialog = dialogHelper.showLoadingDialog(context,
				"加载中...", 1);
		ScormRecordSync.loadingDialog.setCancelable(false);
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.debug("showStudyRecord", "no network loading local db");
			ScormRecordSync.openOfflineRecord(chapterItem, context, isOffline);
			ScormRecordSync.loadingDialog.dismiss();
			return;
		}
		List<CourseChapter> scos = StudyRecordStore
				.queryRecords("id=?",
						new String[] { section.getId() },
						context);
		if (scos == null || scos.size() == 0) {
			ScormRecordSync.loadStudyRecord(chapterItem, false, context,
					isOffline, false);
		} else {
			final CourseChapter localRecord = scos.get(0);
			if (ParseUtils.toInteger(localRecord.getParentCid()).intValue() > 0) {
				Logger.error("showStudyRecord",
						"id:" + localRecord.getId() + ",studyTime:"
								+ localRecord.getParentCid() + ",totalTime:"
								+ localRecord.getTotalTime());
				Logger.error("showStudyRecord",
						"totalTime:" + localRecord.getTotalStudyTime());
				// A separate request object carries the section id, the pending time as parentCid
				// and the stored total time, type and cid, so the local record object is left
				// unmodified.
				final CourseChapter request = new CourseChapter();
				request.setId(section.getId());
				request.setTotalTime(localRecord.getTotalTime());
				request.setParentCid("" + localRecord.getParentCid());
				request.setType(localRecord.getType());
				request.setCid(localRecord.getCid());
				service.uploadStudyTime(request, new ResultCallback() {
					@Override
					public void onResult(
							ApiResult2 result,
							List data) {
						if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
							// On success the pending time is cleared to "0" and the server's total
							// is stored; on failure the copy is saved unchanged, so the time stays
							// pending for a later upload.
							request.setParentCid("0");
							if (data != null && data.size() > 0) {
								StudyRecordResult resultInfo = (StudyRecordResult) data
										.get(0);
								request.setTotalStudyTime(resultInfo.getTotalStudyTime());

							}
							CourseLauncher.saveRecord(request,
									true, context);
						} else {
							CourseLauncher.saveRecord(request,
									true, context);
						}
						// Both outcomes reload with inTree true, which opens the screen and
						// dismisses the dialog.
						ScormRecordSync.loadStudyRecord(chapterItem, true,
								context, isOffline, false);
					}
				}, context);
			} else {
				ScormRecordSync.loadStudyRecord(chapterItem, true, context,
						isOffline, false);
			}
		}
	}

}
