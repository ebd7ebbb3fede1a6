/*
 * Turns a JSON reply from the course service into a Response, working out an integer code, a
 * matching result code, a description text, an optional date and an optional server timestamp.
 * parse is the entry point: it creates an empty result, fills it through setters and the inherited
 * setResult/setDescription, and returns it even when parsing stops part way. isError and
 * isLoggedOutElsewhere only test the integer code. getMessage and hasMessage read the message, the
 * description and the raw reply in that order.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaldevo.base.model.AbstractModel;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.Timestamp;
import com.zaldevo.base.time.DateTime;

/**
 * 慕课接口返回结果
 */
public class ApiResult2 extends Response implements Serializable{

	private int code;
	private Timestamp serverTime;
	private DateTime date;

	//返回的结果码
	private AbstractModel resultCode;

	private String tag;
	private String message;
	private String response;
	private String requestName;
	private boolean handled;
	private boolean clearData;
	private boolean cached;

	public int getCode() {
		return code;
	}

	public Timestamp getServerTime() {
		return serverTime;
	}

	public DateTime getDate() {
		return date;
	}
	
	/**
	 * Builds a result without parsing, so getCode stays 0 and only the result code and description
	 * are set.
	 */
	public static ApiResult2 of(ResultCode code, String description){
		ApiResult2 result = new ApiResult2();
		result.setResult(code);
		result.setDescription(description);
		return result;
	}

	@Override
	public boolean isError() {
		// Codes 2000 to 4000 inclusive count as errors; 4009, which isLoggedOutElsewhere checks,
		// falls outside this range and is not reported as an error.
		return this.getCode() >= 2000 && this.getCode() <= 4000;
	}

	public boolean isLoggedOutElsewhere() {
		return this.getCode() == 4009;
	}

	/**
	 * 解析接口返回的JSON
	 */
	public static ApiResult2 parse(String result) {

		// This object is always returned, so callers get code 0 and no result code when the JSON
		// can't be read.
		ApiResult2 resultMain = new ApiResult2();

		try {
			JSONObject returnObject = null;
			int code = 0;
			returnObject = new JSONObject(result);
			// A reply of exactly "{}" skips code detection, leaving code 0, which maps to failure
			// below.
			if (!"{}".equals(result)) {

				try {
					// An errorCode of "unknow" leaves code 0; a missing or non-numeric errorCode
					// throws and falls through to the login fields.
					if (!"unknow".equals(returnObject.getString("errorCode"))) {
						code = returnObject.getInt("errorCode");
					}
				} catch (Exception e1) {
					// Fallback trace: loginStatus 3 with another loginTip gives code 3; the single
					// loginTip text tested below forces code 1; neither field present gives the
					// default 1.
					int loginStatus = 1;
					try {
						if (!returnObject.isNull("loginStatus")) {
							loginStatus = returnObject
									.getInt("loginStatus");
						}

						if (!returnObject.isNull("loginTip")) {
							String loginTip = returnObject
									.getString("loginTip");

							if ("本用户名有多个站点".equals(loginTip)) {
								code = 1;
							} else {
								code = loginStatus;
							}

						} else {
							code = loginStatus;
						}

					} catch (Exception e) {
					}
				}
			}

			resultMain.setCode(code);
			// Codes 1 and 1000 mean success, 1005 empty and 0 failure; any other code, e.g. 2001,
			// leaves the result code unset.
			if (code == 1) {
				resultMain.setResult(ResultCode.MC_RESULT_CODE_SUCCESS);
			} else if (code == 1005) {
				resultMain.setResult(ResultCode.MC_RESULT_CODE_EMPTY);
			} else if (code == 0) {
				resultMain.setResult(ResultCode.MC_RESULT_CODE_FAILURE);
			} else if (code == 1000) {
				resultMain.setResult(ResultCode.MC_RESULT_CODE_SUCCESS);
			}

			try {
				// getString throws when errorDesc is missing, so the next keys are tried in order:
				// errorMsg, errorMessage, loginTip, then a fixed login-error text.
				resultMain.setDescription(returnObject.getString("errorDesc"));
			} catch (Exception e) {
				try {
					if (!returnObject.isNull("errorMsg")) {
						resultMain.setDescription(returnObject
								.getString("errorMsg"));
					} else if (!returnObject.isNull("errorMessage")) {
						resultMain.setDescription(returnObject
								.getString("errorMessage"));
					} else if (!returnObject.isNull("loginTip")) {
						resultMain.setDescription(returnObject
								.getString("loginTip"));
					} else {
						resultMain.setDescription("登陆错误");
					}
				} catch (Exception e1) {
					resultMain.setDescription("");
				}
			}

			try {
				// The timestamp is read as epoch milliseconds; if it is missing or not a number,
				// the date stays null.
				resultMain.setDate(DateTime
						.fromMillis(returnObject.getLong("timestamp")));
			} catch (Exception e) {
			}

			// An exception here is caught by the outer handler, but the code, description and date
			// already set stay on the result.
			if (returnObject.has("ext")) {
				JSONObject extJson = new JSONObject(
						returnObject.getString("ext"));
				if (extJson.has("timestamp")) {

					long serverTimestamp = 0;
					try {
						serverTimestamp = extJson.getLong("timestamp");
					} catch (Exception e) {
						// 取不到服务端时间戳时，用当前时间减2秒
						serverTimestamp = (System.currentTimeMillis() - 2000);
					}

					Timestamp timestamp = new Timestamp();
					timestamp.setTimestamp(serverTimestamp);
					resultMain.setServerTime(timestamp);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMain;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setServerTime(Timestamp serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * Returns the attached model kept in the resultCode field, not the ResultCode that getStatus
	 * returns.
	 */
	public AbstractModel getExtra() {
		return resultCode;
	}

	public void setExtra(AbstractModel resultCode) {
		this.resultCode = resultCode;
	}

	/** Tags the result with a name (e.g. the queried resource type); the result code is kept. */
	public void setResultCode(String tag) {
		this.tag = tag;
	}

	public void setResultCode(ResultCode code) {
		setResult(code);
	}

	public void setCode(ResultCode code) {
		setResult(code);
	}

	/** Same as getResultCode. */
	public ResultCode getStatus() {
		return getResultCode();
	}

	public void setDate(DateTime date) {
		this.date = date;
	}

	public void reset() {

	}

	public void setMessage(String string) {
		this.message = string;
	}

	/** The text to show: the message, else the description, else the raw reply. */
	public String getMessage() {
		if (message != null) {
			return message;
		}
		return getDescription() != null ? getDescription() : response;
	}

	public boolean hasMessage() {
		// A message made only of whitespace counts as no message.
		String text = getMessage();
		return text != null && text.trim().length() > 0;
	}

	public boolean isShowMessage() {
		return hasMessage();
	}

	/** The raw reply text. */
	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getContent() {
		return response;
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public boolean isHandled() {
		return handled;
	}

	public boolean isClearData() {
		return clearData;
	}

	public boolean isCached() {
		return cached;
	}
}
