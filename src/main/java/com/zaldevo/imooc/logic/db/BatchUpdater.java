/*
 * Applies many row updates to one provider table inside a single SQLite transaction, finding the
 * table through MoocContentProvider's static URI matcher and table map, so initUriMatcher must
 * have run first. The values, where clauses and where arguments are paired by index. When rows
 * change, observers are notified on the URI with the summed count appended.
 */
package com.zaldevo.imooc.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class BatchUpdater {

	private MoocDatabaseHelper dbHelper;

	public Context context;

	public BatchUpdater(Context context) {
		this.context = context;
		dbHelper = new MoocDatabaseHelper(context);
	}

	public int bulkUpdate(Uri uri, ContentValues[] values, String[] wheres, List<String[]> whereArgs, boolean updateByRow) {
		
		long updateNum = 0;
		if (values == null || values.length == 0) {
			return 0;
		}
		
		// Outside row mode, every value set needs its own where clause, so a length mismatch is
		// rejected before anything is written.
		if (wheres != null && wheres.length > 0 && wheres.length != values.length && !updateByRow) {
			return 0;
		}

		// 获取操作类型
		int match = MoocContentProvider.uriMatcher.match(uri);
		// 获取表名
		String tableName = MoocContentProvider.tableNames.get(match);

		SQLiteDatabase db = null;
		// 开启事务批处理操作
		try {
			// 获取操作对象db
			db = dbHelper.getWritableDatabase();
			// 事务操作
			db.beginTransaction();
			// 同一事物批量更新多条数据
			for (int i = 0; i < values.length; i++) {

				ContentValues contentValues = values[i];
				if (updateByRow) {
					if ((wheres != null && wheres.length > 0)) {
						if (whereArgs != null && whereArgs.size() > 0) {
							updateNum = updateNum + db.update(tableName, contentValues, wheres[i], whereArgs.get(i));
						} else {
							updateNum = updateNum + db.update(tableName, contentValues, wheres[i], null);
						}
					} else {
						updateNum = updateNum + db.update(tableName, contentValues, null, null);
					}

				} else {
					// Where arguments are used only while the list still has an entry at index i;
					// later rows are updated with no arguments.
					if (wheres != null) {
						if (whereArgs != null && whereArgs.size() > i) {
							updateNum = updateNum + db.update(tableName, contentValues, wheres[i], whereArgs.get(i));
						} else {
							updateNum = updateNum + db.update(tableName, contentValues, wheres[i], null);
						}
					} else {
						updateNum = updateNum + db.update(tableName, contentValues, null, null);
					}

				}
			}

			// 事物成功
			db.setTransactionSuccessful();
			// 结束事务
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// endTransaction without setTransactionSuccessful rolls the whole batch back, so the
			// count is reset to 0 to match.
			updateNum = 0;
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
		if (updateNum > 0) {
			Uri updateUri = Uri.withAppendedPath(uri, updateNum + "");
			// 通知uri发生变化
			context.getContentResolver().notifyChange(updateUri, null);
		}
		return (int) updateNum;
	}

}
