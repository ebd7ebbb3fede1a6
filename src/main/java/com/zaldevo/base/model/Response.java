/*
 * Result of a request: a ResultCode plus a free-text description, which create builds in one step.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 请求结果：结果码与描述
 */
public class Response implements Serializable {

	public enum ResultCode {
		MC_RESULT_CODE_SUCCESS, MC_RESULT_CODE_FAILURE, MC_RESULT_CODE_EMPTY, MC_RESULT_CODE_NETWORK_FAILURE
	}

	private ResultCode result;
	private String description;

	public static Response create(ResultCode code, String description) {
		Response response = new Response();
		response.setResult(code);
		response.setDescription(description);
		return response;
	}

	public ResultCode getResultCode() {
		return result;
	}

	public void setResult(ResultCode result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Anything other than success counts as an error, including MC_RESULT_CODE_EMPTY and a null
	 * code.
	 */
	public boolean isError() {
		return result != ResultCode.MC_RESULT_CODE_SUCCESS;
	}
}
