/*
 * Holds six text fields of a report, each with a plain getter and setter and no checks, so any
 * field stays null until set; with only String fields it can go through Java serialization as is.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * A crash report as CrashHandler collects it.
 */
public class CourseItem implements Serializable {

	/**
	 * With no serialVersionUID declared, the default one is computed from the class shape, so
	 * adding or renaming a field makes copies serialized earlier unreadable.
	 */
	private String device;
	private String deviceInfo;
	private String errorMessage;
	private String packageName;
	private String stackTrace;
	private String versionName;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
