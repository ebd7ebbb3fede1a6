/*
 * Checks how ApiResult2.parse maps a JSON body's errorCode to a ResultCode and an error flag, and
 * how it reads the top-level and ext timestamps. Also checks that BaseService.handleResponse turns
 * the data array into Course objects handed to the callback.
 */
package com.zaldevo.imooc.logic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.service.BaseService;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResult2Test {

	@Test
	public void mapsErrorCodesToResults() {
		// Codes 1 and 1000 both count as success, 1005 as empty and 0 as failure.
		assertEquals(ResultCode.MC_RESULT_CODE_SUCCESS, ApiResult2.parse("{\"errorCode\":1}").getResultCode());
		assertEquals(ResultCode.MC_RESULT_CODE_SUCCESS, ApiResult2.parse("{\"errorCode\":1000}").getResultCode());
		assertEquals(ResultCode.MC_RESULT_CODE_EMPTY, ApiResult2.parse("{\"errorCode\":1005}").getResultCode());
		assertEquals(ResultCode.MC_RESULT_CODE_FAILURE, ApiResult2.parse("{\"errorCode\":0}").getResultCode());
		// Code 3000 is an error carrying errorDesc as its description, while 4009 is not flagged
		// as an error.
		ApiResult2 error = ApiResult2.parse("{\"errorCode\":3000,\"errorDesc\":\"bad\"}");
		assertTrue(error.isError());
		assertEquals("bad", error.getDescription());
		assertFalse(ApiResult2.parse("{\"errorCode\":4009}").isError());
	}

	@Test
	public void readsTimestampsAndDataItems() {
		// ext is a string that itself holds JSON; its inner timestamp (2000) becomes the server
		// time, apart from the top-level timestamp (1000).
		String body = "{\"errorCode\":1,\"timestamp\":1000,\"ext\":\"{\\\"timestamp\\\":2000}\","
				+ "\"data\":[{\"id\":\"c1\",\"name\":\"高等数学\"},{\"courseId\":\"c2\",\"title\":\"线性代数\"}]}";
		ApiResult2 parsed = ApiResult2.parse(body);
		assertEquals(1000, parsed.getDate().getMillis());
		assertEquals(2000, parsed.getServerTime().getTimestamp());

		final List<Object> items = new ArrayList<Object>();
		// The assertions after this call read items without waiting, so the callback is expected
		// to run inside handleResponse.
		new BaseService().handleResponse(Response.create(ResultCode.MC_RESULT_CODE_SUCCESS, body), body, Course.class,
				new ResultCallback() {
					public void onResult(ApiResult2 result, List list) {
						assertEquals(ResultCode.MC_RESULT_CODE_SUCCESS, result.getResultCode());
						items.addAll(list);
					}
				});
		assertEquals(2, items.size());
		// The second object uses courseId and title keys, yet they still fill the Course's id and
		// name.
		assertEquals("c2", ((Course) items.get(1)).getId());
		assertEquals("线性代数", ((Course) items.get(1)).getName());
	}
}
