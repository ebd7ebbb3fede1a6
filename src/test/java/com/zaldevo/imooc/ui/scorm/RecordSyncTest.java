/*
 * Checks that study seconds left pending in the local SCO store are uploaded by
 * ScormRecordSync.syncStudyRecords, one batch per course, with a single callback for the whole
 * run. serverSeconds reads the stored server records for user u1001. The test seeds two pending
 * entries with StudyData.pending, syncs, and checks the report, the server totals and the local
 * store. It then syncs again with nothing pending.
 */
package com.zaldevo.imooc.ui.scorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.com.calvotra.mooc.TestServer;

import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The menu's record sync: SCO seconds kept locally reach the server, course by course. */
@RunWith(RobolectricTestRunner.class)
public class RecordSyncTest {

	private StandInServer server;
	/**
	 * The application context shared by the seeding, the sync and the local queries.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		TestServer.login("zhangsan", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Returns studyTime of the first record for u1001 whose key field equals id, or 0 when none
	 * matches, so 0 also means nothing was posted.
	 */
	private int serverSeconds(String coll, String key, String id) {
		for (JSONObject r : server.getStore().items(coll)) {
			if ("u1001".equals(r.optString("uId")) && id.equals(r.optString(key))) {
				return r.optInt("studyTime");
			}
		}
		return 0;
	}

	@Test
	public void syncStudyRecordsUploadsPendingScoTimesAndReportsTheCount() throws Exception {
		StudyData.pending("it10124", "sco101241", "7", context);   // course c101
		StudyData.pending("it10211", "it10211", "5", context);     // course c102: a video is its own SCO
		final List<ApiResult2> results = new ArrayList<ApiResult2>();
		// The ResultCallback collects every report, so a second report would show up in results.
		ScormRecordSync.syncStudyRecords(context, null, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				results.add(result);
			}
		});
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		// The sleep and the trivial await leave time for any later callback, so the size check
		// below can catch a second report.
		Thread.sleep(200);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		// One report, once both course batches are in: two of two synced.
		assertEquals(1, results.size());
		assertEquals(0, results.get(0).getCode());
		// The message gives the synced count and the pending count, here 2 and 2.
		assertEquals("2,2", results.get(0).getMessage());
		assertEquals(7, serverSeconds("scoRecords", "scoId", "sco101241"));
		assertEquals(5, serverSeconds("records", "itemId", "it10211"));
		// Nothing is pending any more, and the totals are the server's.
		assertNull(ScormRecordSync.scoDao.queryScos(context, " and study_time>0 "));
		// The local total now equals the 7 seconds the server holds.
		assertEquals("7", ScormRecordSync.scoDao.queryScos(context, " and sco_id='sco101241' ").get(0).getTotalStudyTime());

		// With nothing pending the sync says so.
		results.clear();
		ScormRecordSync.syncStudyRecords(context, null, new ResultCallback() {
			public void onResult(ApiResult2 result, List list) {
				results.add(result);
			}
		});
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		// Code -1 is the report for a run with nothing to send.
		assertEquals(-1, results.get(0).getCode());
	}
}
