/*
 * Filter that describes a file from a JSON reply. parse never fills this instance: it reads the
 * string form of its argument into a new FileInfo and returns that, or null when the input is
 * null, empty or not valid JSON. The file name is derived from the parsed link, and the label
 * comes from the alias, which only setAlias sets.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.Filter;
import com.zaldevo.imooc.logic.utils.LogicUtils;

public class FileInfo extends Filter implements Serializable {

	private String alias;
	private String fileName;
	private String fileSize;
	private String link;
	private String info;
	private boolean success;
	private String alt;
	private String title;

	@Override
	public Filter parse(Object o1) {
		// Null or empty input returns null before any JSON parsing is tried.
		if (o1 == null || o1.toString().length() <= 0)
			return null;
		String json = o1.toString();
		FileInfo fileInfo = new FileInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optString returns "" for missing keys, so the parsed text fields are empty rather
			// than null.
			fileInfo.setFileSize(jsonObject.optString("fileSize"));
			fileInfo.setLink(jsonObject.optString("link"));
			// success becomes true only when the value's text is exactly "1"; "true", "0" or a
			// missing key leave it false.
			if ("1".equals(jsonObject.optString("success"))) {
				fileInfo.setSuccess(true);
			}
			fileInfo.setInfo(jsonObject.optString("info"));
			fileInfo.setAlt(jsonObject.optString("alt"));
			fileInfo.setTitle(jsonObject.optString("title"));
			// This step must follow setLink, because the file name is taken from the link just
			// stored.
			fileInfo.setFileName(LogicUtils.parseFileName(fileInfo.getLink()));
			return fileInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getLabel() {
		// parse does not set the alias, so a parsed object's label is null until setAlias is
		// called.
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
