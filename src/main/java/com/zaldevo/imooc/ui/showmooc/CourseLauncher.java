package com.zaldevo.imooc.ui.showmooc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.PlayRecordTimer;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.ui.homework.MCHomeworkListActivity;
import com.zaldevo.imooc.ui.live.MCLiveOnLineActivity;
import com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity;
import com.zaldevo.imooc.ui.selftesting.MCTestDoActivity;
import com.zaldevo.imooc.ui.themeforum.ThemeForumInfoActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Study records of the items a user studies: a foreground timer per item whose seconds go into the
 * local study record (study_time, uploaded later by the record sync), the saving of those records,
 * and the opening of an item's screen by its type.
 */
public class CourseLauncher {

	private static final String TAG = "CourseLauncher";

	/** Running timers by item id. */
	private static final Map<String, Tick> ticks = new HashMap<String, Tick>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Writes the record's row (by id). With isDirtyData the row is replaced as given; without it
	 * the record's pending study time (parentCid) is added to the stored one.
	 */
	public static void saveRecord(CourseChapter record, boolean isDirtyData, Context context) {
		List<CourseChapter> list = new ArrayList<CourseChapter>();
		list.add(record);
		StudyRecordStore.mergeAndSave(list, record.getId(), isDirtyData, context);
	}

	/**
	 * Starts timing the item while it is in the foreground; the seconds are saved every
	 * interval and when stopStudyRecord is called. A timer already running for it goes on.
	 */
	public static void startStudyRecord(String sectionId, String title, String type, Context context) {
		if (sectionId == null || ticks.containsKey(sectionId)) {
			return;
		}
		PlayRecordTimer timer = new PlayRecordTimer();
		timer.setRecordId(sectionId);
		timer.setLastTime(SystemClock.elapsedRealtime());
		Tick tick = new Tick(timer, title, type, context.getApplicationContext());
		ticks.put(sectionId, tick);
		handler.postDelayed(tick, timer.getIntervalMillis());
	}

	/** Stops the item's timer and saves the seconds since the last save. */
	public static void stopStudyRecord(String sectionId) {
		Tick tick = sectionId == null ? null : ticks.remove(sectionId);
		if (tick == null) {
			return;
		}
		handler.removeCallbacks(tick);
		tick.save();
	}

	/** Stores the item's course and total duration (ms) in its record, keeping its pending time. */
	public static void saveStudyProgress(String sectionId, String courseId, int durationMs) {
		Context context = com.zaldevo.imooc.ui.mymooc.MoocApplication.getAppContext();
		CourseChapter record = storedRecord(sectionId, context);
		record.setCid(courseId);
		record.setTotalTime(String.valueOf(durationMs / 1000));
		record.setParentCid("0");
		saveRecord(record, false, context);
	}

	/**
	 * Opens the screen of a study item by its type: documents, text pages, links, the course's
	 * homework (pageContent: the course id), a topic's forum, a live lesson and a self-test.
	 */
	public static void launch(StudyItem item, Context context) {
		Intent intent;
		ItemType type = item.getItemType();
		if (type == ItemType.MC_DOC_TYPE) {
			intent = new Intent(context, OfficeActivity.class);
		} else if (type == ItemType.MC_PROGRAMME_TYPE || type == ItemType.MC_RESOURCE_TYPE) {
			intent = new Intent(context, PicTxtWebviewActivity.class);
		} else if (type == ItemType.MC_LINK_TYPE) {
			intent = new Intent(context, OpenOtherUrlActivity.class);
			intent.putExtra("url", item.getUrl());
		} else if (type == ItemType.MC_HOMEWORK_TYPE) {
			intent = new Intent(context, MCHomeworkListActivity.class);
			intent.putExtra("courseId", item.getPageContent());
		} else if (type == ItemType.MC_TOPIC_TYPE) {
			intent = new Intent(context, ThemeForumInfoActivity.class);
			intent.putExtra("themeId", item.getId());
			intent.putExtra("themeTitle", item.getTitle());
		} else if (type == ItemType.MC_LIVE_TYPE) {
			intent = new Intent(context, MCLiveOnLineActivity.class);
			intent.putExtra("itemsId", item.getId());
		} else if (type == ItemType.MC_EVALUATION_TYPE) {
			openTest(item, context);
			return;
		} else {
			Logger.debug(TAG, "no screen for item type " + type);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", item);
		intent.putExtras(bundle);
		start(intent, context);
	}

	/** Opens the test of a test item with the server's data for it: its own id and time limit. */
	private static void openTest(StudyItem item, final Context context) {
		new LiveService().loadItemTests(item.getPageContent(), item.getId(), new ResultCallback() {
			@Override
			public void onResult(ApiResult2 result, List list) {
				if (list.isEmpty()) {
					ToastUtil.show(context, result.hasMessage() ? result.getMessage() : "获取数据失败了,请您稍后重试!");
					return;
				}
				Intent intent = new Intent(context, MCTestDoActivity.class);
				intent.putExtra("MCTestModel", (MCTestModel) list.get(0));
				start(intent, context);
			}
		}, context);
	}

	private static void start(Intent intent, Context context) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** One item's timer: lastTime is the elapsed-realtime up to which its seconds are saved. */
	private static class Tick implements Runnable {
		private final PlayRecordTimer timer;
		private final String title;
		private final String type;
		private final Context context;

		Tick(PlayRecordTimer timer, String title, String type, Context context) {
			this.timer = timer;
			this.title = title;
			this.type = type;
			this.context = context;
		}

		@Override
		public void run() {
			save();
			handler.postDelayed(this, timer.getIntervalMillis());
		}

		void save() {
			long seconds = (SystemClock.elapsedRealtime() - timer.getLastTime()) / 1000;
			if (seconds <= 0) {
				return;
			}
			timer.setLastTime(timer.getLastTime() + seconds * 1000);
			CourseChapter record = storedRecord(timer.getRecordId(), context);
			if (record.getTitle() == null) {
				record.setTitle(title);
			}
			if (record.getType() == null) {
				record.setType(type);
			}
			record.setParentCid(String.valueOf(seconds));
			saveRecord(record, false, context);
		}
	}

	/** The item's stored record, or a new one with just its id. */
	private static CourseChapter storedRecord(String id, Context context) {
		List<CourseChapter> rows = StudyRecordStore.queryRecords("id=?", new String[] { id }, context);
		if (rows != null && rows.size() > 0) {
			return rows.get(0);
		}
		CourseChapter record = new CourseChapter();
		record.setId(id);
		return record;
	}
}
