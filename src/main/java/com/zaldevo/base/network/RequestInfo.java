/*
 * A mutable holder for one request, filled in field by field; params starts as an empty map, while
 * pairs stays null until it is set.
 */
package com.zaldevo.base.network;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次请求：地址、参数、附加的表单/文件字段与回调
 */
public class RequestInfo {
	public String url;
	/** 普通参数：GET 时拼到地址上，POST/上传时作为表单字段 */
	public Map<String, String> params = new HashMap<String, String>();
	/** POST 时追加的表单字段；上传时 value 是要上传的文件路径 */
	public List<NameValuePair> pairs;
	public ResultCallback callback;
}
