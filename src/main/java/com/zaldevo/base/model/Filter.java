package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 接口数据模型的基类：由 JSON 解析而来
 */
public abstract class Filter implements Serializable {

	public Filter() {
	}

	/**
	 * 解析 JSON（JSONObject 或 JSON 字符串），返回解析后的模型
	 */
	public abstract Filter parse(Object json);

	public abstract String getLabel();
}
