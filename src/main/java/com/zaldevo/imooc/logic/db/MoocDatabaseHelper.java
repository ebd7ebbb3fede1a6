/*
 * Creates and migrates the local database file qhyc.db at schema version 3, using the CREATE
 * statements from DbContract. A new file runs onCreate; a file at a lower version runs onUpgrade,
 * which applies each step from the old version onward in order.
 */
package com.zaldevo.imooc.logic.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MoocDatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 3;

	public MoocDatabaseHelper(Context context) {
		super(context, "qhyc.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbContract.DownloadColumns.createTableSql);
		db.execSQL(DbContract.HomeworkColumns.createTableSql);
		db.execSQL(DbContract.ScormScoColumns.createTableSql);
		db.execSQL(DbContract.StudyRecordColumns.createTableSql);
		db.execSQL(DbContract.CourseStudyColumns.createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// The cases fall through with no break, so version 1 also runs the version 2 step; each
		// step catches its own SQL error so later steps still run.
		switch (oldVersion) {
		case 1:
			try {
				// 下载表增加站点编码列，并创建学习记录表
				sqLiteDatabase.execSQL("ALTER TABLE " + MoocContentProvider.downloadTable + " ADD COLUMN site_code VARCHAR ;");
				sqLiteDatabase.execSQL(DbContract.StudyRecordColumns.createTableSql);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 2:
			try {
				// 学习记录表增加标题列
				sqLiteDatabase.execSQL("ALTER TABLE " + MoocContentProvider.studyRecordTable + " ADD COLUMN title VARCHAR ;");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 3:
			break;
		}
	}
}
