package com.zaldevo.imooc.ui.scorm;

import android.content.Context;

import cn.com.calvotra.mooc.TestServer;


import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Chapter;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONException;

/** What the course page hands these screens: a study item of the chapter list, and its SCO tree. */
public class StudyData {

	/** [chapter, item] of the course's chapter list as ChapterFragment loads it. */
	public static Object[] item(String courseId, final String itemId, Context context) throws Exception {
		final Object[] found = new Object[2];
		final boolean[] done = new boolean[1];
		new ContentLoader().loadChapterList(courseId, null, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				for (Object o : list) {
					for (StudyItem it : ((Chapter) o).getSections()) {
						if (itemId.equals(it.getId())) {
							found[0] = o;
							found[1] = it;
						}
					}
				}
				done[0] = true;
			}
		}, context);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return found;
	}

	/** The SCO tree of a section, as ScormRecordSync reads it from the server. */
	public static CourseChapter scoTree(String itemId, Context context) throws Exception {
		final CourseChapter[] tree = new CourseChapter[1];
		ScormRecordSync.scoDao.loadScos(new LoadCallback() {
			public void onResult(ApiResult2 result, JSONObject data) {
				try {
					tree[0] = (CourseChapter) new CourseChapter().parse(data.getString("data"));
				} catch (JSONException e) {
					throw new AssertionError(e);
				}
			}
		}, context, itemId);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return tree[0] != null;
			}
		});
		return tree[0];
	}

	/** Stores a section's SCO tree and leaves seconds pending on one SCO, as a failed post does. */
	public static void pending(String sectionId, String scoId, String seconds, Context context) throws Exception {
		ScormRecordSync.saveSco(context, scoTree(sectionId, context));
		CourseChapter sco = new CourseChapter();
		sco.setId(scoId);
		sco.setParentCid(seconds);
		ScormRecordSync.scoDao.updateSco(context, sco);
	}
}
