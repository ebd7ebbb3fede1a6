/*
 * Keeps the SCORM node (sco) rows of the current user and site behind the content provider at
 * DbContract.ScormScoColumns.contentUri, converting between those rows and CourseChapter models.
 * Writes use ContentValues from scoValues (a partial row of non-null fields) or toValues (a full
 * row stamped with user, site and timestamps). Reads map cursor rows back into models, and
 * querySco rebuilds a chapter, section and sco tree from the level numbers. Where clauses come
 * either from key maps through buildWhereClause or from the user and site prefix given by
 * LogicUtils.userSiteWhere. In every conversion the model's parentCid travels in the study_time
 * column, and on reads create_time and update_time land in scoreNum and studyCount.
 */
package com.zaldevo.imooc.logic.db.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.network.RequestUtil;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.BatchUpdater;
import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.service.BaseService;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.utils.AppConfig2;
import com.zaldevo.imooc.logic.utils.LogicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * sco store :scorm node store
 *
 */
public class ScoStore {

	/**
	 * update courseSco records
	 * @param key update where key
	 * @param values update values
	 * @param context
	 * @return number of records updated
	 */
	
	public  int updateWhere(Map<String,String> key,ContentValues values,Context context){
		// The clause and its arguments come from the same key map, so they stay in matching order;
		// the provider's count of updated rows is returned unchanged.
		Map<String,String[]> expressions = buildWhereClause(key);
		final ContentResolver resolver = context.getContentResolver();
		int totalUpdateNum = resolver.update(DbContract.ScormScoColumns.contentUri, values, expressions.get("whereClause")[0], expressions.get("whereArgs"));
		return totalUpdateNum;
	}
	
	/**
	 * Deletes with the same generated clause as updateWhere; an empty key map yields just 1=1,
	 * which matches every row at the sco uri.
	 */
	public  int deleteWhere(Map<String,String> key,Context context){
		Map<String,String[]> expressions = buildWhereClause(key);
		final ContentResolver resolver = context.getContentResolver();
		int totalUpdateNum = resolver.delete(DbContract.ScormScoColumns.contentUri, expressions.get("whereClause")[0], expressions.get("whereArgs"));
		return totalUpdateNum;
	}
	
	
	/**
	 * Every entry of where becomes a column value. Only rows whose sco_id equals id are updated
	 * (scrom_stu_sco has no id column).
	 */
	public  int updateById(Map<String,String> where,String id,Context context){
		Map<String,String> key = new HashMap<String,String>();
		key.put("sco_id", id);
		ContentValues values = new ContentValues();
		Set<String> set = where.keySet();
		Iterator<String> iter = set.iterator();
		// Each entry is copied as a string column, so a null map value writes null into that
		// column.
		while(iter.hasNext()){
			String tempKey = iter.next().toString();
			values.put(tempKey,where.get(tempKey));
		}
		return updateWhere(key,values,context);
	}
	
	/**
	 * Joins each key as "column =? AND " and closes the chain with 1=1 so the trailing AND stays
	 * valid SQL. Arguments are filled in the same loop, so their order follows the map's iteration
	 * order exactly. Example: {sco_id=7} gives the clause "sco_id =? AND 1=1" with arguments
	 * ["7"]. The clause is wrapped in a one-element array under "whereClause" and the arguments
	 * sit under "whereArgs".
	 */
	public Map<String,String[]> buildWhereClause(Map<String,String> key){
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
	
	/**
	 * 查询课程列表，课程最底层节点(Sco) list, query sco categories  from server .
	 * 
	 * @param fkParentId courseChapter Id
	 */
	public void loadScos(LoadCallback callBack,Context context,String fkParentId) {
		// The server url comes from the AppConfig2 singleton; the response is handed to callBack
		// through RequestUtil and nothing is written to the database here.
		String url = AppConfig2.getInstance().scoListUrl;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("fk_parent_id", fkParentId);
		// The login's common params (token, login type) name the user whose records are read.
		RequestUtil.request(url, new HashMap<String, String>(new BaseService().buildParams(param, context)), callBack, context);
	}

	/**
	 * Builds a partial row for updates. Only non-null fields are put, so the columns of null
	 * fields keep their stored values, while update_time is always set to the current second.
	 * sco_id, cid, seq, level and fk_parent_id are not included, so these updates never move a
	 * node in the tree.
	 */
	private ContentValues scoValues(CourseChapter object){
		ContentValues values = new ContentValues();
		if(object.getTitle()!=null)
			values.put("title", object.getTitle());
		if(object.getType()!=null)
			values.put("type", object.getType());
		if(object.getParentCid()!=null)
			values.put("study_time", object.getParentCid()); //study_time
		if(object.getStartTime()!=null)
			values.put("start_time", object.getStartTime());
		if(object.getTotalStudyTime()!=null)
			values.put("total_study_time", object.getTotalStudyTime());
		if(object.getTotalTime()!=null)
			values.put("total_time", object.getTotalTime()); 
		if(object.getClickNum()!=null)
			values.put("click_num", object.getClickNum());
		String dateStr = TimeUtils.formatNow(TimeUtils.DATETIME_SECOND);
		values.put("update_time", dateStr); // update time
		return values;
	}
	
	/**
	 * update a single sco by provided scoId
	 * @param context
	 * @param sco region sco studymodel
	 */
	public void updateSco(Context context,CourseChapter sco){
		// A null sco or a null id is skipped silently: nothing is written and no error is raised.
		if(sco!=null && sco.getId()!=null){
			String whereString = LogicUtils.userSiteWhere(null);
			// The id is the only bound argument and fills the sco_id placeholder appended to the
			// condition from userSiteWhere.
			whereString +=" and sco_id=? ";
			ContentResolver  contentResolver = context.getContentResolver();
			contentResolver.update(DbContract.ScormScoColumns.contentUri,	
			scoValues(sco), whereString, new String[]{sco.getId()});
		}
	}
	
	/**
	 * insert a new sco record
	 * @param context
	 * @param sco 
	 * @param fkparentCid parent id
	 */
	public void insertSco(Context context,CourseChapter sco,String fkparentCid){
		// Inserts a full row from toValues under the given parent id, which may be null.
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.insert(DbContract.ScormScoColumns.contentUri, toValues(context,sco,fkparentCid));
		
	}
	
	/**
	 * update a list sco records
	 * @param context
	 * @param scos
	 */
	
	public void updateScos(Context context,List<CourseChapter> scos){
		// A null or empty list returns before any provider call.
		if(scos==null || scos.size()==0){
			return;
		}
		// where UserId And SiteCode Sql String
		String UserIdAndSiteCodeSql = LogicUtils.userSiteWhere(null);
		// The three collections stay index-aligned, so each update pairs the values of scos.get(i)
		// with a match on that same sco's id.
		ContentValues[] vs = new ContentValues[scos.size()];
		String[] whereClauses = new String[scos.size()];
		List<String[]> whereArgsArrays = new ArrayList<String[]>();
		for(int i=0;i<scos.size();i++){
			vs[i] = scoValues(scos.get(i));
			whereClauses[i] = UserIdAndSiteCodeSql+" and sco_id=? ";
			whereArgsArrays.add(new String[]{scos.get(i).getId()});
		}
		
		bulkUpdate(DbContract.ScormScoColumns.contentUri, vs, whereClauses, whereArgsArrays, context);
	}
	
	/**
	 * Hands the aligned arrays to a fresh BatchUpdater for the given uri.
	 */
	private void bulkUpdate(Uri uri,ContentValues[] values ,String[] whereClauses ,List<String[]> WhereArgsArrays,Context context) {
		BatchUpdater batchUpdater = new BatchUpdater(context);
		batchUpdater.bulkUpdate(uri, values, whereClauses, WhereArgsArrays, false);
	}
	
	/**
	 * insert a new courseChapter tree
	 * @param context
	 * @param chapter tree 
	 */
	public void insertScoTree(Context context,CourseChapter chapter){
		// Walks three levels below chapter. For each section, each child's scos are queued before
		// that child, and the section is queued after all its children. Sections get a null
		// parent, children point at their section, and scos point at their child. A chapter with
		// no sections queues nothing, and no insert is made.
		List<ContentValues > list = new ArrayList<ContentValues>();
		for(CourseChapter section : chapter.getChildren()){
			for(CourseChapter sectionChap : section.getChildren()){
				for(CourseChapter sco : sectionChap.getChildren()){
					list.add(toValues(context,sco,sectionChap.getId()));
				}
				list.add(toValues(context, sectionChap,section.getId()));
			}
			list.add(toValues(context, section, null));
		}
		// the last two entries are inserted first
		if(list.size()>0){
			// Example: one section S holding child C with scos A and B queues [A, B, C, S]; the
			// reordering gives [S, C, A, B], so S and C reach bulkInsert ahead of the scos. A
			// one-entry list is kept as is, and with two entries the entries swap.
			ContentValues vs[] = new ContentValues[list.size()];
			vs[0]= list.get(list.size()-1);// last entry, a node without parent
			if(list.size()>1)
				vs[1]= list.get(list.size()-2);
			int index = 2;
			for(int i=0;i< list.size()-2;i++){
				vs[index++] = list.get(i);
			}
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.bulkInsert(DbContract.ScormScoColumns.contentUri, vs);
		}
	}
	
	/**
	 * Builds a complete row for inserts. user_id and site_code come from ConfigStore, create_time
	 * and update_time are both the current second, and fk_parent_id is stored even when null, as
	 * it is for the sections from insertScoTree.
	 */
	private ContentValues toValues(Context context,CourseChapter sco, String fkparentCid){
		ContentValues values = new ContentValues();
		values.put("user_id", ConfigStore.get(AppConstants.USER_ID, context).toString());
		values.put("site_code", ConfigStore.get(AppConstants.SITE_CODE, context).toString());
		values.put("sco_id", sco.getId());
		values.put("cid", sco.getCid());
		values.put("title", sco.getTitle());
		values.put("type", sco.getType());
		values.put("study_time", sco.getParentCid()); //study_time
		values.put("start_time", sco.getStartTime());
		values.put("total_study_time", sco.getTotalStudyTime());
		values.put("total_time", sco.getTotalTime());
		values.put("seq", sco.getSeq());
		values.put("level", sco.getLevel());
		values.put("click_num", sco.getClickNum());
		values.put("create_time", TimeUtils.formatNow(TimeUtils.DATETIME_SECOND));
		values.put("update_time", TimeUtils.formatNow(TimeUtils.DATETIME_SECOND)); // update time
		values.put("fk_parent_id", fkparentCid);
		return values;
	}
	
	
	/**
	 * query courseSco
	 * 
	 * @param where
	 * @return CourseChapter list
	 */
	public List<CourseChapter> queryScos(Context context,String where){
		// Stays null until a row is read, so the method returns null rather than an empty list
		// when nothing matches.
		List<CourseChapter> models = null;
		String whereString = LogicUtils.userSiteWhere(null);// where UserId And SiteCode Sql String
		// where is appended as raw SQL with no bound arguments, so it must start with its own
		// connector, such as " and ".
		whereString = whereString +where;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(DbContract.ScormScoColumns.contentUri, null, whereString, null, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				if(models==null)
					models = new ArrayList<CourseChapter>();
				CourseChapter model = new CourseChapter();
				// The column mapping mirrors toValues: study_time goes back into parentCid, and
				// create_time and update_time are read into scoreNum and studyCount.
				model.setId(cursor.getString(cursor.getColumnIndex("sco_id")));
				model.setCid(cursor.getString(cursor.getColumnIndex("cid"))); 
				model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				model.setType(cursor.getString(cursor.getColumnIndex("type")));
				model.setParentCid(cursor.getString(cursor.getColumnIndex("study_time")));
				model.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
				model.setTotalStudyTime(cursor.getString(cursor.getColumnIndex("total_study_time")));
				model.setTotalTime(cursor.getString(cursor.getColumnIndex("total_time")));
				model.setSeq(cursor.getString(cursor.getColumnIndex("seq")));
				model.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				model.setClickNum(cursor.getString(cursor.getColumnIndex("click_num")));
				model.setScoreNum(cursor.getString(cursor.getColumnIndex("create_time")));
				model.setStudyCount(cursor.getString(cursor.getColumnIndex("update_time")));
				models.add(model);
				Logger.debug("querySco","title:"+model.getTitle());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return models;
	}
	
	public CourseChapter querySco(Context context,String scoId){
		Logger.debug("querySco","scoid："+scoId);
		// No selection string is sent. The id travels only as a selection argument and the
		// sort-order slot carries the name getAllScormScos, so the provider behind contentUri
		// decides which rows come back.
		String[] selectionArgs = new String[]{scoId};
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(DbContract.ScormScoColumns.contentUri, null,null,
		    selectionArgs, "getAllScormScos");
		 CourseChapter scoChapter = null;
		 CourseChapter chapteModel = null;
		CourseChapter sectionModel = null;
		 List<CourseChapter>  scos = new LinkedList<CourseChapter>();
		try {
			while (cursor.moveToNext()) {
				// level must hold an integer string or parseInt throws. Levels other than 3, 4 and
				// 5 are read past without being kept. When several rows have level 3 or level 4,
				// the last one read replaces the earlier ones.
				int level = Integer.parseInt(cursor.getString(cursor.getColumnIndex("level")));
				 if(level==3 ) {
				    	Logger.debug("querySco","chapteModel");
				    	chapteModel = readSco(new CourseChapter(),cursor);
				 }else  if(level==4 ) {
					 Logger.debug("querySco","sectionModel");
					 sectionModel = readSco(new CourseChapter(),cursor);
				 } else if(level==5 ) {
					 CourseChapter sco = 	readSco(new CourseChapter(),cursor);
					 scos.add(sco);
				}
			}
			
			// Every level-5 row becomes a child of the single section kept, whatever its
			// fk_parent_id.
			if(sectionModel!=null){
				sectionModel.setChildren(scos);
				Logger.debug("querySco","scos size:"+scos.size());
			}
			
			// The chapter always gets a one-element section list, and that element is null when no
			// level-4 row was read.
			if(chapteModel!=null){
				List<CourseChapter> sections = new LinkedList<CourseChapter>();
				sections.add(sectionModel);
				chapteModel.setChildren(sections);
			}
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		// Without a level-3 row there is no tree to return, even if sections or scos were read.
		if(chapteModel==null)
			return null;
		
    	// The result is a root with no fields set whose single child is the chapter, giving root,
    	// chapter, section, scos.
    	List<CourseChapter> chapters = new LinkedList<CourseChapter>();
    	chapters.add(chapteModel);
    	scoChapter = new CourseChapter();
    	scoChapter.setChildren(chapters);
    	return scoChapter;
	}
	
	/**
	 * Fills the passed model from the cursor's current row with the same column mapping as
	 * queryScos and returns that same instance; the cursor is not moved.
	 */
	private CourseChapter readSco(CourseChapter model, Cursor cursor) {
		model.setId(cursor.getString(cursor.getColumnIndex("sco_id")));
		model.setCid(cursor.getString(cursor.getColumnIndex("cid"))); 
		model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		model.setType(cursor.getString(cursor.getColumnIndex("type")));
		model.setParentCid(cursor.getString(cursor.getColumnIndex("study_time")));
		model.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
		model.setTotalStudyTime(cursor.getString(cursor.getColumnIndex("total_study_time")));
		model.setTotalTime(cursor.getString(cursor.getColumnIndex("total_time")));
		model.setSeq(cursor.getString(cursor.getColumnIndex("seq")));
		model.setLevel(cursor.getString(cursor.getColumnIndex("level")));
		model.setClickNum(cursor.getString(cursor.getColumnIndex("click_num")));
		model.setScoreNum(cursor.getString(cursor.getColumnIndex("create_time")));
		model.setStudyCount(cursor.getString(cursor.getColumnIndex("update_time")));
		Logger.debug("querySco","title:"+model.getTitle());
		return model;
	}
}
