package com.zaldevo.imooc.logic.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaldevo.imooc.logic.utils.LogicUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.LinkedHashMap;

public class MoocContentProvider extends ContentProvider {
	/** 数据库帮助类 */
	public MoocDatabaseHelper dbHelper;
	public static String downloadTable = "downloadinfo";
	public static String scormScoTable = "scrom_stu_sco";

	public static String homeworkTable = "homework_info";
	public static String studyRecordTable = "study_record";
	public static String noticeTable = "notice";
	public static String courseStudyTable = "course_study";

	/** 数据库表名集合 */
	public static LinkedHashMap<Integer, String> tableNames = new LinkedHashMap<Integer, String>();

	/** uri匹配器 */
	public static UriMatcher uriMatcher;

	/**
	 * Codes start at 1 in insertion order: downloadinfo 1, scrom_stu_sco 2, homework_info 3,
	 * study_record 4, notice 5; update relies on 1 meaning the download table. Clearing first lets
	 * a repeated call rebuild the same mapping.
	 */
	public static void initUriMatcher() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		int matcherCode = 0;
		tableNames.clear();
		matcherCode++;
		tableNames.put(matcherCode, downloadTable);
		matcherCode++;
		tableNames.put(matcherCode, scormScoTable);
		matcherCode++;
		tableNames.put(matcherCode, homeworkTable);
		matcherCode++;
		tableNames.put(matcherCode, studyRecordTable);

		matcherCode++;
		tableNames.put(matcherCode, noticeTable);

		for (int tableCode : tableNames.keySet()) {
			// The authority matches DbContract.getBaseUri and the path is the bare table name, so
			// a URI with an extra id segment does not match.
			uriMatcher.addURI(MoocApplication.getProcessPackageName(), tableNames.get(tableCode), tableCode);
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// 获取对应表名
		int match = uriMatcher.match(uri);
		// An unmatched URI has no entry in the map, leaving tableName null.
		String tableName = tableNames.get(match);

		long insertCount = 0;
		// 开启插入操作
		try {
			// 获取操作对象db
			SQLiteDatabase db = dbHelper.getWritableDatabase();;
			// 事务操作
			db.beginTransaction();
			// 同一事物批量插入多条数据
			for (int i = 0; i < values.length; i++) {
				// SQLiteDatabase.insert returns -1 for a row it could not write, so only written
				// rows are counted and a failed row does not stop the rest.
				insertCount = insertCount + (db.insert(tableName, null, values[i]) != -1 ? 1 : 0);
			}
			// 事物成功
			db.setTransactionSuccessful();
			// 结束事务
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (insertCount > 0) {
			Uri insertUri = Uri.withAppendedPath(uri, insertCount + "");
			// 通知uri发生变化
			getContext().getContentResolver().notifyChange(insertUri, null);
		}
		return (int) insertCount;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Exception exception = null;
		int deleteCount = 0;

		try {
			// 获取操作对象db
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			int match = uriMatcher.match(uri);
			String tableName = tableNames.get(match);

			// A null selection deletes every row of the table.
			if (tableName != null) {
				// 对应表名存在,进行删除操作
				deleteCount = db.delete(tableName, selection, selectionArgs);
			} else {
				System.out.println("Unknown URL " + uri);
			}

			if (deleteCount > 0) {
				// 生成delete操作影响的结果uri
				Uri deleteUri = Uri.withAppendedPath(uri, deleteCount + "");
				// 通知uri发生变化
				getContext().getContentResolver().notifyChange(deleteUri, null);
			}

		} catch (Exception e) {
			exception = e;
		}

		if (exception != null) {
			exception.printStackTrace();
		}
		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Exception exception = null;
		// Null values skip the insert, but observers are still notified below on the unchanged
		// URI.
		if (values != null) {
			try {
				// 获取操作对象db
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				int match = uriMatcher.match(uri);

				String tableName = tableNames.get(match);

				long rowId = 0;
				if (tableName != null) {
					// 对应表名存在,进行insert操作,并返回对应的id
					rowId = db.insert(tableName, null, values);
				} else {
					System.out.println("Unknown URL " + uri);
				}
				// 生成插入结果的uri
				uri = Uri.withAppendedPath(uri, rowId + "");

			} catch (Exception e) {
				exception = e;
			}
		}
		if (exception != null) {
			exception.printStackTrace();
		}
		// 通知uri发生变化
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		// Only constructs the helper; the database file is opened on the first getReadableDatabase
		// or getWritableDatabase call.
		dbHelper = new MoocDatabaseHelper(context);
		// 返回是否创建成功
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Exception exception = null;
		Cursor cursor = null;;
		try {
			// 获取操作对象db
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// 获取操作类型
			int match = uriMatcher.match(uri);
			// 获取表名
			String tableName = tableNames.get(match);

			// 查询指定的某张表
			if (tableName != null) {
				// The sortOrder argument doubles as a command: the value getAllScormScos runs the
				// tree query with selectionArgs[0] as the node id, ignoring projection and
				// selection.
				if ("getAllScormScos".equals(sortOrder)) {
					cursor = queryAllScormScos(db, selectionArgs[0]);
				} else {
					// sortOrder is passed on as the ORDER BY clause.
					cursor = db.query(tableName, // 需要查询的表名
							projection, // 需要查询的表字段
							selection, // where条件语句
							selectionArgs, // where条件数据
							null, null, sortOrder);
				}
			} else {
				// 未匹配到可操作到表名
				System.out.println("Unknown URL " + uri);
			}

		} catch (Exception e) {
			exception = e;
		}
		if (exception != null) {
			exception.printStackTrace();
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Exception exception = null;
		int updateNum = 0;
		// 获取操作类型
		int match = uriMatcher.match(uri);
		try {
			// 获取操作对象db
			SQLiteDatabase sqliteDBUtil = dbHelper.getReadableDatabase();

			// 获取表名
			String tableName = tableNames.get(match);
			if (tableName != null) {
				// 获取更新的行数
				updateNum = sqliteDBUtil.update(tableName, values, selection, selectionArgs);
			} else {
				// 未获取到表名
				System.out.println("Unknown URL " + uri);
			}

		} catch (Exception e) {
			exception = e;
		}
		if (exception != null) {
			exception.printStackTrace();
		}

		// 下载表的更新不发送变更通知
		if (match != 1 && updateNum > 0) {
			// 生成更新后结果的uri
			Uri insertUri = Uri.withAppendedPath(uri, updateNum + "");
			// 通知uri发生变化
			getContext().getContentResolver().notifyChange(insertUri, null);
		}
		return updateNum;

	}

	// 查询指定结点的子结点、自身及父结点
	private Cursor queryAllScormScos(SQLiteDatabase db, String nodeId) {
		// Three selects are joined by UNION: rows whose fk_parent_id is the node, the row whose
		// sco_id is the node, and the row whose sco_id equals the node's fk_parent_id, each
		// filtered by site code. UNION also drops duplicate rows. In SQLite seq+'' is arithmetic,
		// so text seq values sort as numbers, 2 before 10.
		String sql = "select * from ("

		+ "select sco_id, cid , title, type, study_time,"

		+ "start_time, total_study_time, total_time, seq, fk_parent_id,"

		+ " level, click_num, create_time, update_time "

		+ " from scrom_stu_sco where fk_parent_id=? and " + LogicUtils.getSiteCodeCondition(null)

		+ " UNION " + " select sco_id, cid, title, type, study_time,"

		+ "start_time, total_study_time, total_time, seq, fk_parent_id,"

		+ " level, click_num, create_time, update_time " + " from scrom_stu_sco sco where sco_id=? "
				+ " and " + LogicUtils.getSiteCodeCondition(null)

				+ "  UNION "

				+ "select sco1.sco_id, sco1.cid, sco1.title, sco1.type, sco1.study_time,"

				+ "sco1.start_time, sco1.total_study_time, sco1.total_time, sco1.seq, "

				+ " sco1.fk_parent_id, sco1.level, sco1.click_num, sco1.create_time, sco1.update_time " + " from scrom_stu_sco"
				+ " sco2 INNER JOIN scrom_stu_sco sco1 on sco1.sco_id=sco2.fk_parent_id where sco2.sco_id=?"
				+ " and  " + LogicUtils.getSiteCodeCondition("sco1") + "   and "
				+ LogicUtils.getSiteCodeCondition("sco2") + " ) ORDER BY seq+'' asc";

		// 结点id以参数绑定，null按字符串"null"处理
		String nodeIdArg = String.valueOf(nodeId);
		// One id fills all three placeholders, one per select.
		return db.rawQuery(sql, new String[] { nodeIdArg, nodeIdArg, nodeIdArg });

	}

}
