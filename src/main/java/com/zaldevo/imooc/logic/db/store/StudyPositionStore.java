/*
 * Saves and reads a learner's playback position within a course by writing directly to the SQLite
 * table MoocContentProvider.courseStudyTable through MoocDatabaseHelper, with no content provider
 * in between. Each row pairs a courseId and nodeId with a position string and is stamped with the
 * user id and site code that ConfigStore holds for the application context. savePosition adds a
 * row, updatePosition rewrites the rows matching course, site and user, and queryPositions lists
 * them. A course must therefore be saved once before updates have anything to change.
 */
package com.zaldevo.imooc.logic.db.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.MoocContentProvider;
import com.zaldevo.imooc.logic.db.MoocDatabaseHelper;
import com.zaldevo.imooc.logic.model.StudyPosition;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.List;

public class StudyPositionStore {

	  Context context;
	  /**
	   * Created once per store instance; each method asks it for a writable database.
	   */
	  public MoocDatabaseHelper  dbHelper;
	 
	  public StudyPositionStore(Context context){
		  this.context= context;
		  dbHelper =  new MoocDatabaseHelper(context);
	  }

	  public void savePosition(String courseceId,String nodeId,String currentposition) {
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
		    // User and site are read with the application context, not with the context given to
		    // the constructor.
		    String userId = (String) ConfigStore.get(AppConstants.USER_ID,MoocApplication.getAppContext()).toString();
			String siteCode= ConfigStore.get(AppConstants.SITE_CODE,MoocApplication.getAppContext()).toString();
		    ContentValues values = new ContentValues();
		    values.put("courseId", courseceId);
		    values.put("nodeId", nodeId);
		    values.put("courseceCurrentPosition", currentposition);
		    values.put("site_code", siteCode);
		    values.put("userId", userId);
		    // Inserts without checking for an existing row of the same course, user and site; the
		    // database is closed right after.
		    db.insert(MoocContentProvider.courseStudyTable, null, values);
		    db.close();
	   }

	  public List<StudyPosition> queryPositions(String courseceId) {
		    // Starts empty and is returned even after a failure, so callers get an empty list
		    // rather than null.
		    List<StudyPosition> models = new ArrayList<StudyPosition>();
		    try{
		    	String userId = (String) ConfigStore.get(AppConstants.USER_ID,MoocApplication.getAppContext()).toString();
		    	String siteCode= ConfigStore.get(AppConstants.SITE_CODE,MoocApplication.getAppContext()).toString();
			    SQLiteDatabase db = dbHelper.getWritableDatabase();
			    // Matches on course, site and user, and the arguments are given in that same
			    // order.
			    Cursor cursor =db.query(MoocContentProvider.courseStudyTable, 
				            null, "courseId = ? and site_code = ? and userId = ?" ,
				            new String[]{courseceId,siteCode,userId}, null, null,null);		   
			    while (cursor.moveToNext()) {
			     StudyPosition model = new StudyPosition();
			     Logger.error("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getCourseId = " + cursor.getString(cursor.getColumnIndex("courseId")));
			     Logger.error("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getNodeId = " + cursor.getString(cursor.getColumnIndex("nodeId")));
			     Logger.error("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getCourseceCurrentPosition = " + cursor.getString(cursor.getColumnIndex("courseceCurrentPosition")));
			     Logger.error("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getSiteCode = " + cursor.getString(cursor.getColumnIndex("site_code")));
			     Logger.error("MCStudyTImeRecordService", "MCStudyTImeRecordServicegetCurrentPosition getUserId = " + cursor.getString(cursor.getColumnIndex("userId")));
			     
			     model.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                 model.setNodeId(cursor.getString(cursor.getColumnIndex("nodeId")));
			     model.setCurrentPosition(cursor.getString(cursor.getColumnIndex("courseceCurrentPosition")));
			     model.setSiteCode(cursor.getString(cursor.getColumnIndex("site_code")));
			     model.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			     models.add(model);
			    }
			    cursor.close();
		    }catch (Exception e) { 
                // Any exception lands here and is printed, and the rows added before it stay in
                // the result.
                e.printStackTrace(); 
            } 
		    return models;
		   }
	  
	  public void updatePosition(String courseceId,String nodeId,String currentposition) {
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
		    String userId = (String) ConfigStore.get(AppConstants.USER_ID,MoocApplication.getAppContext()).toString();
			String siteCode= ConfigStore.get(AppConstants.SITE_CODE,MoocApplication.getAppContext()).toString();
		    ContentValues values = new ContentValues();
		    // All five columns are written again, but courseId, site_code and userId equal the
		    // values being matched, so only nodeId and the position actually change.
		    values.put("courseId", courseceId);
		    values.put("nodeId", nodeId);
		    values.put("courseceCurrentPosition", currentposition);
		    values.put("site_code", siteCode);
		    values.put("userId", userId);
		    // When no row matches, nothing is written, so savePosition must have stored the course
		    // first; every matching row receives the same values.
		    db.update(MoocContentProvider.courseStudyTable,values, " courseId = ? and site_code = ? and userId = ?" ,
		    		new String[]{courseceId,siteCode,userId});
		    db.close();
	   }

}
