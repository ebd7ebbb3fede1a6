/*
 * Turns one banner ad JSON object into an AdBanner with id, picture link, target link and end
 * time. parse, the Filter hook, forwards to parseJson, and the id serves as the label.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

/**
 * banner条广告数据对象
 * 
 * 
 */
public class AdBanner extends Filter implements Serializable{
	private String id;
	private String picUrl;
	private String url;
	private String endTime;
	
	public String getEndTime() {
		return endTime;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Builds a new AdBanner rather than filling this one. An empty text gives null, but a parse
	 * error still returns the new object with only the fields set before the error.
	 */
	public AdBanner parseJson(Object jSonStringObj) {
		String jSonString = jSonStringObj.toString();
		AdBanner obj = null;
		if (jSonString != null && jSonString.length() > 0) {
			obj = new AdBanner();
			try {
				JSONObject jSonObj = new JSONObject(jSonString);
				if (jSonObj.has("id")) {
					obj.setId(jSonObj.getString("id"));
				}
				// The picture link comes from the "pic" key and the end time from "end_time"; any
				// absent key leaves its field null.
				if (jSonObj.has("pic")) {
					obj.setPicUrl(jSonObj.getString("pic"));
				}
				if (jSonObj.has("url")) {
					obj.setUrl(jSonObj.getString("url"));
				}
				if (jSonObj.has("end_time")) {
					obj.setEndTime(jSonObj.getString("end_time"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Filter parse(Object json) {
		return parseJson(json);
	}

	@Override
	public String getLabel() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
