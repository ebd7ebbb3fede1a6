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
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.PlayRecordTimer;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity;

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

	/** Opens the screen of a study item by its type: documents, text pages and links. */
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
		} else {
			Logger.debug(TAG, "no screen for item type " + type);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", item);
		intent.putExtras(bundle);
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
