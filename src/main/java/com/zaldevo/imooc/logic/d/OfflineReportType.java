/*
 * Offline report kinds, each holding a fixed integer code; learning time uses 1.
 */
package com.zaldevo.imooc.logic.d;

/**
 * 离线时间上发类型枚举
 */
public enum OfflineReportType {
	/** 学习时间上发 **/
	MC_OFFLINE_REPORT_LEARN(1);

	OfflineReportType(int code) {
		this.code = code;
	}

	int code;

	public int getCode() {
		return code;
	}

}
