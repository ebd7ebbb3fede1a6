package com.zaldevo.imooc.ui.homework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.logic.model.HomeworkModel;
import com.zaldevo.imooc.logic.service.LiveService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Opens a homework from the homework list, and keeps the answers written on this device
 * (homework_info: courseId, homeworkId, loginid, note, lastDate) in step with the list.
 */
public class HomeworkHelper {

	/** 去做作业 (status 0). */
	public static final int REQUEST_DO = 11;
	/** 提交作业 (status 1). */
	public static final int REQUEST_SUBMIT = 12;

	private static final String SELECTION = DbContract.courseIdColumn + "=? AND "
			+ DbContract.HomeworkColumns.homeworkIdColumn + "=? AND " + DbContract.HomeworkColumns.loginIdColumn + "=?";

	/**
	 * A homework to do (0) or to submit (1) opens its answer page for a result; other statuses have
	 * nothing to open on the phone.
	 */
	public static void openHomework(HomeworkModel item, Activity activity) {
		int requestCode;
		if (item.getStatus() == 0) {
			requestCode = REQUEST_DO;
		} else if (item.getStatus() == 1) {
			requestCode = REQUEST_SUBMIT;
		} else {
			return;
		}
		Intent intent = new Intent(activity, MCHomeworkDetailActivity.class);
		intent.putExtra("homeworkModel", item);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A page of the course's homework has arrived: the answers kept on this device for homework of
	 * the page that can no longer be done or submitted (submitted, marked, in peer review or out of
	 * time) are dropped.
	 */
	public static void handleHomeworkList(LiveService service, String courseId, String userId, List list,
			Activity activity) {
		if (list == null) {
			return;
		}
		for (Object o : list) {
			HomeworkModel item = (HomeworkModel) o;
			if (item.getStatus() != 0 && item.getStatus() != 1) {
				activity.getContentResolver().delete(DbContract.HomeworkColumns.contentUri, SELECTION,
						new String[] { courseId, item.getId(), userId });
			}
		}
	}

	/** The answer kept on this device for the homework, or null. */
	public static String loadDraft(Context context, String courseId, String homeworkId, String userId) {
		Cursor cursor = context.getContentResolver().query(DbContract.HomeworkColumns.contentUri,
				new String[] { DbContract.HomeworkColumns.noteColumn }, SELECTION, new String[] { courseId, homeworkId, userId },
				null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Keeps the answer on this device, replacing the one kept before. */
	public static void saveDraft(Context context, String courseId, String homeworkId, String userId, String note) {
		ContentValues values = new ContentValues();
		values.put(DbContract.HomeworkColumns.noteColumn, note);
		values.put(DbContract.HomeworkColumns.lastDateColumn,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		String[] args = new String[] { courseId, homeworkId, userId };
		if (context.getContentResolver().update(DbContract.HomeworkColumns.contentUri, values, SELECTION, args) == 0) {
			values.put(DbContract.courseIdColumn, courseId);
			values.put(DbContract.HomeworkColumns.homeworkIdColumn, homeworkId);
			values.put(DbContract.HomeworkColumns.loginIdColumn, userId);
			context.getContentResolver().insert(DbContract.HomeworkColumns.contentUri, values);
		}
	}
}
