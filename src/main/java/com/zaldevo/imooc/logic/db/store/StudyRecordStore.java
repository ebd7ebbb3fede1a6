/*
 * Stores per-user course study records behind the content provider at
 * DbContract.StudyRecordColumns.contentUri, using only static methods. Every insert is stamped by
 * recordValues with the current user and site from ConfigStore. The queries, updateById and
 * mergeAndSave narrow to that user and site through the two arguments queryRecords appends, the
 * prefix from LogicUtils.userSiteWhere, or the keys putCurrentUser adds. mergeAndSave ties these
 * together: it reads the stored record, adds up the study time, deletes the old rows and
 * bulk-inserts the new list. Study time rides in the model's parentCid, and record_time rides in
 * its remark.
 */
package com.zaldevo.imooc.logic.db.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.utils.LogicUtils;
import com.zaldevo.imooc.logic.utils.ParseUtils;
import com.zaldevo.imooc.logic.utils.TimeUtil;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Study Record Store :Storage course study record
 * 
 */
public class StudyRecordStore {
	
	/**
	 * Records are matched by id, user and site. The sum is written into the first
	 * record's parentCid (study time): stored "120" plus incoming "30" gives "150". With no stored
	 * record, or isDirtyData, the incoming time is kept as it is (unreadable counts as 0). The
	 * stored value must parse as int.
	 */
	public static  void mergeAndSave(List<CourseChapter> list,String id, boolean isDirtyData,Context context){
		// queryRecords appends the user and site to this lookup and returns null when nothing
		// matches, hence the null check below.
		List<CourseChapter> list2 = queryRecords("id=?", new String[] { id}, context);
		// Only the first element's time is used, so list must hold at least one record.
		int sumTime=ParseUtils.toInt(list.get(0).getParentCid());
		if(list2!=null&&list2.size()>0&&!isDirtyData){
			int time1=Integer.parseInt(list2.get(0).getParentCid());
			sumTime= time1+sumTime;
		}
		// The sum is written back as a decimal string into the first record only; later records
		// keep their own times.
		list.get(0).setParentCid(sumTime+"");
		// The delete key joins the id, user_id and site_code conditions with AND, in the map's
		// iteration order.
		Map<String, String> key = new HashMap<String,String>();
		key.put("id", id);
		putCurrentUser(key);
		// Every row with this id for the current user and site is removed before the list is inserted.
		deleteWhere(key, context);
		// The deleted rows are replaced by the whole list in one bulkInsert, each row stamped with
		// the current user and site.
		bulkInsertRecords(list,context);
	}
	
	
	/**
	 * Wraps the record in a one-element list so single and bulk inserts share one conversion;
	 * returns the provider's insert count.
	 */
	public static int insertRecord(CourseChapter record, Context context) {
		List<CourseChapter> datas = new ArrayList<CourseChapter>();
		datas.add(record);
		return bulkInsertRecords(datas, context);
	}
	
	/**
	 * insert records list
	 * @param records
	 * @param context
	 */
	public static int bulkInsertRecords(List<CourseChapter>records,Context context){
		final ContentResolver resolver = context.getContentResolver();
		// One ContentValues per record, in list order; an empty list sends an empty array.
		ContentValues[] valuesArray = new ContentValues[records.size()];
		for (int i = 0; i < records.size(); i++) {
			valuesArray[i] = recordValues(records.get(i));
		}
		return resolver.bulkInsert(DbContract.StudyRecordColumns.contentUri, valuesArray);
	}
	
	private static ContentValues recordValues(CourseChapter object) {
		// User and site are read with the application context, whatever context the caller passed.
		String uid = ConfigStore.get(AppConstants.USER_ID,MoocApplication.getAppContext()).toString();
		String siteCode= ConfigStore.get(AppConstants.SITE_CODE,MoocApplication.getAppContext()).toString();
		ContentValues values = new ContentValues();
		values.put("id", object.getId());
		values.put("courseId", object.getCid());
		values.put("user_id", uid);
		values.put("site_code",siteCode);
		values.put("title", object.getTitle());
		values.put("record_time",object.getRemark());
		String study_time = object.getParentCid();
		// A missing study time is stored as "0", which mergeAndSave can later parse and add to.
		if(study_time == null){
			study_time = "0";
		}
		values.put("study_time", study_time);
		String total_time = object.getTotalTime();
		// null, empty and the literal text "null" all count as no duration.
		if(total_time==null||"".equals(total_time)||"null".equals(total_time)){
			total_time ="00:00:00";
		}
		// A value without exactly three colon-separated parts is read as whole seconds and
		// formatted from milliseconds, so "90" becomes formatDuration(90000). A non-numeric value
		// of that kind throws NumberFormatException, while "00:00:00" passes through unchanged.
		if(total_time.split(":").length!=3)
			total_time = TimeUtil.formatDuration(Long.valueOf(total_time)*1000);
		values.put("total_time",total_time); // total time
		// Stored as given, null included; queryRecords turns null back into "0" on read.
		values.put("total_study_time",object.getTotalStudyTime());// studyTime
		values.put("type", object.getType());
		values.put("create_time", TimeUtils.formatNow(TimeUtils.DATETIME_SECOND)); //create time
		values.put("update_time", TimeUtils.formatNow(TimeUtils.DATETIME_SECOND)); // update time
		return values;
	}

	/**
	 * query all course study records
	 * @param context
	 * @return  records list
	 */
	public static List<CourseChapter> queryAllRecords(Context context){
		// Returns the current user's and site's records, or null when there are none.
		return queryRecords(null, null ,context);
	}
	
	/**
	 * query course study records where expressions
	 * @param whereClause
	 * @param whereArgs
	 * @param context
	 * @return  records list
	 */
	public static List<CourseChapter> queryRecords(String whereClause,
                                                   String[] whereArgs, Context context) {
		List<CourseChapter> models = null;
		Cursor cursor = null;
		try {
			final ContentResolver resolver = context.getContentResolver();
			 
			// Two extra slots are reserved at the end for user and site. copyOf pads a copy with
			// nulls, so the caller's array is left untouched. Example: ("id=?", ["5"]) becomes
			// "id=? and user_id=? and site_code=? " with ["5", userId, siteCode].
			if(whereArgs == null){
				whereArgs = new String[2];
			}else{
				whereArgs = Arrays.copyOf(whereArgs, whereArgs.length+2);
			} 
			// userid and site code
			String userId = ConfigStore.get(AppConstants.USER_ID,MoocApplication.getAppContext()).toString();
			String siteCode= ConfigStore.get(AppConstants.SITE_CODE,MoocApplication.getAppContext()).toString();
			whereArgs[whereArgs.length -2] = userId;
			whereArgs[whereArgs.length -1] = siteCode;
			// A null clause becomes 1=1 so that the appended " and ..." conditions still form
			// valid SQL.
			if(whereClause == null){
				whereClause = "1=1";
			}
			whereClause += " and user_id=? and site_code=? ";
			 cursor = resolver.query(DbContract.StudyRecordColumns.contentUri,
					null, whereClause,whereArgs , null);
			while (cursor.moveToNext()) {
				if(models==null){
					models= new ArrayList<CourseChapter>();
				}
				CourseChapter model = new CourseChapter();
				model.setId(cursor.getString(cursor.getColumnIndex("id")));
				model.setCid(cursor.getString(cursor.getColumnIndex("courseId")));
				model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				model.setRemark(cursor.getString(cursor.getColumnIndex("record_time")));
				model.setParentCid(cursor.getString(cursor.getColumnIndex("study_time")));
				model.setTotalTime(cursor.getString(cursor.getColumnIndex("total_time")));
				String total_study_time = cursor.getString(cursor.getColumnIndex("total_study_time"));
				// null, empty and "null" are returned as "0"; queryRecordsByFilter keeps the
				// stored value instead.
				if(total_study_time==null||"".equals(total_study_time)||"null".equals(total_study_time)){
					total_study_time ="0";
				}
				model.setTotalStudyTime(total_study_time);
				model.setType(cursor.getString(cursor.getColumnIndex("type")));
				models.add(model);
			}
		} catch(Exception e){
			// Any failure is printed and swallowed, and the method then returns the rows read so
			// far, or null.
			e.printStackTrace();
		}finally {
			if (cursor != null)
				cursor.close();
		}
		return models;
	}
	

	/**
	 * query study records
	 * 
	 * @param where
	 * @return CourseChapter list
	 */
	public static  List<CourseChapter> queryRecordsByFilter(Context context,String where){
		// Returns null when no rows match. where is raw SQL appended to the user and site prefix
		// with no bound arguments, so it must begin with its own connector, such as " and ".
		List<CourseChapter> models = null;
		String whereString = LogicUtils.userSiteWhere(null);// where UserId And SiteCode Sql String
		whereString = whereString +where;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(DbContract.StudyRecordColumns.contentUri, null, whereString, null, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				if(models==null){
					models= new ArrayList<CourseChapter>();
				}
				CourseChapter model = new CourseChapter();
				model.setId(cursor.getString(cursor.getColumnIndex("id")));
				model.setCid(cursor.getString(cursor.getColumnIndex("courseId"))); 
				model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				model.setRemark(cursor.getString(cursor.getColumnIndex("record_time")));
				model.setParentCid(cursor.getString(cursor.getColumnIndex("study_time")));
				model.setTotalTime(cursor.getString(cursor.getColumnIndex("total_time")));
				model.setTotalStudyTime(cursor.getString(cursor.getColumnIndex("total_study_time")));
				model.setType(cursor.getString(cursor.getColumnIndex("type")));
				models.add(model);
				Logger.debug("querySco","title:"+model.getTitle());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return models;
	}
	
	/**
	 * update study records
	 * @param key update where key
	 * @param values update values
	 * @param context
	 * @return number of records updated
	 */
	
	public static int updateWhere(Map<String,String> key,ContentValues values,Context context){
		// Clause and arguments come from buildWhereClause, and an empty key gives 1=1, which
		// updates every row at this uri; the provider's count is returned.
		Map<String,String[]> expressions = buildWhereClause(key);
		final ContentResolver resolver = context.getContentResolver();
		int totalUpdateNum = resolver.update(DbContract.StudyRecordColumns.contentUri, values, expressions.get("whereClause")[0], expressions.get("whereArgs"));
		return totalUpdateNum;
	}
	
	/**
	 * mergeAndSave calls this with an id, user and site key; returns the number of rows deleted.
	 */
	public static int deleteWhere(Map<String,String> key,Context context){
		Map<String,String[]> expressions = buildWhereClause(key);
		final ContentResolver resolver = context.getContentResolver();
		int totalUpdateNum = resolver.delete(DbContract.StudyRecordColumns.contentUri, expressions.get("whereClause")[0], expressions.get("whereArgs"));
		return totalUpdateNum;
	}
	
	
	/** Narrows key to the current user's and site's rows, as the stored ones are stamped. */
	private static void putCurrentUser(Map<String,String> key){
		// Any user_id or site_code entries already in key are overwritten.
		key.put("user_id", ConfigStore.get(AppConstants.USER_ID,MoocApplication.getAppContext()).toString());
		key.put("site_code", ConfigStore.get(AppConstants.SITE_CODE,MoocApplication.getAppContext()).toString());
	}

	/**
	 * Unlike the sco version, rows are matched by id plus the current user and site; every entry
	 * of where becomes a column value.
	 */
	public static int updateById(Map<String,String> where,String id,Context context){
		Map<String,String> key = new HashMap<String,String>();
		key.put("id", id);
		putCurrentUser(key);
		ContentValues values = new ContentValues();
		Set<String> set = where.keySet();
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			String tempKey = iter.next().toString();
			values.put(tempKey,where.get(tempKey));
		}
		return updateWhere(key,values,context);
	}
	
	/**
	 * Each key adds "column =? AND ", the chain ends in 1=1, and the arguments are filled in the
	 * same loop, so they line up with the clause. Example: {id=5} gives "id =? AND 1=1" with
	 * ["5"].
	 */
	public static Map<String,String[]> buildWhereClause(Map<String,String> key){
		Map<String,String[]> expressions = new HashMap<String,String[]>();
		Set<String> set = key.keySet();
		String[] whereArgs = new String[key.size()];
		String whereClause = "";
		int count = 0;
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			String tempKey = iter.next();
			whereClause += tempKey + " =? " + "AND ";
			whereArgs[count] = key.get(tempKey);
			count++;
		}
		whereClause += "1=1";
		expressions.put("whereClause", new String[]{whereClause});
		expressions.put("whereArgs", whereArgs);
		return expressions;
	}
}
