/*
 * Holds column names, CREATE TABLE statements and content URIs for the local SQLite tables, shared
 * by the helper that creates the tables and the provider that serves them. Table names come from
 * MoocContentProvider's static fields, and every URI here is built from getBaseUri, so the
 * authority is the running process's package name. Each nested interface describes one table; the
 * top-level constants are column names reused across several tables.
 */
package com.zaldevo.imooc.logic.db;

import android.net.Uri;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class DbContract {
	/**
	 * _id is the local autoincrement key; serverIdColumn names a separate plain column "id", and
	 * both appear in the study record and notice tables.
	 */
	public static final String idColumn = "_id";

	public static final String serverIdColumn = "id";

	/**
	 * 课程id
	 */
	public static final String courseIdColumn = "courseId";

	/** 数据创建时间 */
	public static final String createTimeColumn = "create_time";

	/** 数据更新时间 */
	public static final String updateTimeColumn = "update_time";
	/** 用户id */
	public static final String userIdColumn = "user_id";

	public static final String siteCodeColumn = "site_code";

	public static String getBaseUri() {
		String baseUri = "content://" + MoocApplication.getProcessPackageName() + "/";
		return baseUri;
	}

	public interface DownloadColumns {
		/**
		 * Projection for download rows, in the same column order as the table definition below,
		 * ending with site_code.
		 */
		public final static String[] columns = { idColumn, courseIdColumn, "courseName", "courseImageUrl", "chapter_seq",
				"section_seq", "sectionId", "sectionName", "filename", "fileSize", "downloadSize", "downloadUrl", "type",
				"resourceSection", siteCodeColumn };

		/**
		 * IF NOT EXISTS lets the statement run again on an existing table without failing;
		 * chapter_seq is 0 when an insert omits it.
		 */
		public final static String createTableSql = " CREATE TABLE IF NOT EXISTS " + MoocContentProvider.downloadTable + " ( " + idColumn
				+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + courseIdColumn + " VARCHAR , " + "courseName VARCHAR , "
				+ "courseImageUrl VARCHAR , " + "chapter_seq INTEGER DEFAULT 0, " + "section_seq INTEGER , "
				+ "sectionId VARCHAR , " + "sectionName VARCHAR , " + "filename VARCHAR , " + "fileSize LONG , "
				+ "downloadSize LONG , " + "downloadUrl VARCHAR, " + "type VARCHAR," + "resourceSection VARCHAR,"
				+ "site_code VARCHAR" + ")";

		/**
		 * Built once when the interface is first initialised, using the package name available at
		 * that moment.
		 */
		public static Uri CONTENT_URI = Uri.parse(DbContract.getBaseUri() + MoocContentProvider.downloadTable);
	}

	public interface HomeworkColumns {
		/** 作业ID */
		public final static String homeworkIdColumn = "homeworkId";
		public final static String noteColumn = "note";
		public final static String lastDateColumn = "lastDate";
		public final static String picPathsColumn = "picPaths";
		public final static String loginIdColumn = "loginid";
		/**
		 * Projection of six columns; loginid, which the table below creates, is not among them.
		 */
		public final static String[] columns = { idColumn, courseIdColumn, homeworkIdColumn, noteColumn, lastDateColumn,
				picPathsColumn };

		public final static String createTableSql = " CREATE TABLE IF NOT EXISTS " + MoocContentProvider.homeworkTable + " ( " + idColumn
				+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + courseIdColumn + " VARCHAR , " + "homeworkId VARCHAR , " + loginIdColumn
				+ " VARCHAR , " + "note VARCHAR , " + "lastDate VARCHAR , " + "picPaths VARCHAR" + ")";

		public static Uri contentUri = Uri.parse(DbContract.getBaseUri() + MoocContentProvider.homeworkTable);

	}

	/**
	 * 课程内容标题父子关系
	 */
	public interface ScormScoColumns {

		/**
		 * The unique constraint on sco_id, user_id and site_code makes a second insert of the same
		 * node for the same user and site fail instead of adding a row; fk_parent_id links each
		 * node to its parent for the provider's tree query.
		 */
		public final static String createTableSql = " CREATE TABLE IF NOT EXISTS " + MoocContentProvider.scormScoTable + " ( "

		+ "cid" + " VARCHAR , " + "sco_id" + " VARCHAR ," + userIdColumn + " VARCHAR," + siteCodeColumn + " VARCHAR, "

		+ "title" + " VARCHAR , " + "type" + " VARCHAR, " + "study_time" + " VARCHAR,"

		+ "start_time" + " VARCHAR, " + "total_study_time" + " VARCHAR, " + "total_time" + " VARCHAR, "

		+ "seq" + " VARCHAR, " + "fk_parent_id" + " VARCHAR,"

		+ "level" + " VARCHAR,"

		+ "click_num" + " VARCHAR,"

		+ createTimeColumn + " VARCHAR,"

		+ updateTimeColumn + " VARCHAR,"

		+ "CONSTRAINT uq_index UNIQUE (sco_id,user_id,site_code)" + ")";

		public static Uri contentUri = Uri.parse(DbContract.getBaseUri() + MoocContentProvider.scormScoTable);

	}

	public interface StudyRecordColumns {

		/** 资源标题 */
		public static String titleColumn = "title";

		/** 记录时间 */
		public static String recordTimeColumn = "record_time";

		public static String totalStudyTimeColumn = "total_study_time";

		public static String studyTimeColumn = "study_time";

		/** 类型 */
		public static String typeColumn = "type";

		/** 总时间 */
		public static String totalTimeColumn = "total_time";

		/**
		 * Unlike most tables here this has no IF NOT EXISTS, so it throws if the table already
		 * exists; type is its only integer column, and the unique key is server id, user and site.
		 */
		public static String createTableSql = "CREATE TABLE " + MoocContentProvider.studyRecordTable + "(" + idColumn
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + serverIdColumn + " VARCHAR," + siteCodeColumn + " VARCHAR," + courseIdColumn
				+ " VARCHAR," + userIdColumn + " VARCHAR," + recordTimeColumn + " VARCHAR," + studyTimeColumn + " VARCHAR,"
				+ totalTimeColumn + " VARCHAR," + totalStudyTimeColumn + " VARCHAR," + titleColumn + " VARCHAR," + typeColumn
				+ " integer," + createTimeColumn + " VARCHAR," + updateTimeColumn + " VARCHAR," + "CONSTRAINT uq_index UNIQUE ("
				+ serverIdColumn + "," + userIdColumn + "," + siteCodeColumn + ")" + ")";

		public static Uri contentUri = Uri.parse(DbContract.getBaseUri() + MoocContentProvider.studyRecordTable);

	}

	public interface NoticeColumns {

		public static String tableName = "notic";
		public static Uri contentUri = Uri.parse(DbContract.getBaseUri() + MoocContentProvider.noticeTable);
		public static String titleColumn = "title";
		public static String noteColumn = "note";
		public static String userNameColumn = "userName";

		public static String userLoginIdColumn = "userLoginId";
		public static String isTopColumn = "isTop";
		public static String isValidColumn = "isValid";
		public static String publishDateColumn = "publishDate";
		public static String updateDateColumn = "updateDate";

		public static String readCountColumn = "readCount";

		/**
		 * Every column except the _id key is VARCHAR, so isTop, isValid and readCount are stored
		 * as text.
		 */
		public static String createTableSql = "CREATE TABLE notic(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DbContract.serverIdColumn + " VARCHAR," + titleColumn + " VARCHAR," + noteColumn + " VARCHAR,"
				+ DbContract.courseIdColumn + " VARCHAR," + DbContract.userIdColumn + " VARCHAR," + userNameColumn + " VARCHAR,"
				+ userLoginIdColumn + " VARCHAR," + isTopColumn + " VARCHAR," + isValidColumn + " VARCHAR,"
				+ publishDateColumn + " VARCHAR," + readCountColumn + " VARCHAR," + updateDateColumn + " VARCHAR" + ")";

	}

	public interface CourseStudyColumns {

		/**
		 * This field hides DbContract.userIdColumn inside the interface, so the table below gets a
		 * column named userId rather than user_id.
		 */
		public static String userIdColumn = "userId";
		public static String nodeIdColumn = "nodeId";
		/**
		 * The stored column name is exactly courseceCurrentPosition; queries must use this
		 * constant to match it.
		 */
		public static String currentPositionColumn = "courseceCurrentPosition";
		public static String createTableSql = " CREATE TABLE IF NOT EXISTS " + MoocContentProvider.courseStudyTable + " ( " + idColumn
				+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + courseIdColumn + " VARCHAR , " + "nodeId VARCHAR , "
				+ "courseceCurrentPosition VARCHAR," + siteCodeColumn + " VARCHAR," + userIdColumn + " VARCHAR)";

	}

}
