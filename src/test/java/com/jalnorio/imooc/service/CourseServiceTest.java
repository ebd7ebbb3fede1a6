/*
 * Drives CourseService calls against the StandInServer that TestServer.start brings up before each
 * test and stops after it. Every call gets the shared callback, which copies the ApiResult2 and
 * list it receives into two fields. TestServer.await then waits on the answered condition until
 * result is set, and the asserts read those fields.
 */
package com.jalnorio.imooc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.calvotra.mooc.TestServer;

import com.jalnorio.imooc.logic.model.LoginResult;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CourseServiceTest {

	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private ApiResult2 result;
	/**
	 * Raw List: login answers with LoginResult entries and searchCourses with Course entries, so
	 * each test casts the entries itself.
	 */
	private List list;

	private final ResultCallback callback = new ResultCallback() {
		public void onResult(ApiResult2 r, List l) {
			result = r;
			list = l;
		}
	};

	/**
	 * True once the callback has run. JUnit 4 builds a fresh instance for each test, so result
	 * starts null in every test and an answer from one test cannot end another test's wait.
	 */
	private final Callable<Boolean> answered = new Callable<Boolean>() {
		public Boolean call() {
			return result != null;
		}
	};

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginAnswersWithTheUser() throws Exception {
		new CourseService().login("zhangsan", "123456", null, null, null, null, null, callback, context);
		TestServer.await(answered);
		assertEquals(ResultCode.MC_RESULT_CODE_SUCCESS, result.getResultCode());
		LoginResult user = (LoginResult) list.get(0);
		assertEquals("u1001", user.getUserId());
		assertEquals("zhangsan", user.getUserName());
	}

	@Test
	public void searchSendsItsParametersWithTheGet() throws Exception {
		new CourseService().searchCourses(1, "数据", callback, context);
		TestServer.await(answered);
		assertEquals(ResultCode.MC_RESULT_CODE_SUCCESS, result.getResultCode());
		assertEquals(2, list.size());
		for (Object course : list) {
			assertTrue(((Course) course).getName().contains("数据"));
		}
	}
}
