/*
 * Reads one notice-list row from JSON into a new instance. Text fields come from ParseUtils.text,
 * and time falls back to createTime. The top and unread flags accept "1" or "true" in any case.
 * top reads the top key only when isTop is missing or null. Counts stay as text and default to
 * "0". setUnread lets the caller change the unread state after parsing.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import com.zaldevo.imooc.logic.utils.ParseUtils;

import org.json.JSONObject;

/**
 * One row of the notice list. Keys: id, ownerId, category, title, time (or createTime),
 * publisher, content (HTML), isTop (or top; 1/true), unread (1/true), unreadCount, viewCount.
 */
public class NoticeListItem extends Filter {

	private String id;
	private String ownerId;
	private String category;
	private String title;
	private String time;
	private String publisher;
	private String content;
	private boolean top;
	private boolean unread;
	private String unreadCount;
	private String viewCount;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			NoticeListItem n = new NoticeListItem();
			n.id = ParseUtils.text(jo, "id", null);
			n.ownerId = ParseUtils.text(jo, "ownerId", null);
			n.category = ParseUtils.text(jo, "category", null);
			n.title = ParseUtils.text(jo, "title", null);
			n.time = ParseUtils.text(jo, "time", "createTime");
			n.publisher = ParseUtils.text(jo, "publisher", null);
			n.content = ParseUtils.text(jo, "content", null);
			// For example {"top":1} gives true through the top key and {"isTop":"TRUE"} gives
			// true, while {"isTop":0} gives false without looking at top.
			n.top = flag(jo.isNull("isTop") ? jo.optString("top") : jo.optString("isTop"));
			n.unread = flag(jo.optString("unread"));
			// A missing or JSON-null count becomes "0"; any other value is kept as the text
			// optString gives, so the number 5 becomes "5".
			n.unreadCount = jo.isNull("unreadCount") ? "0" : jo.optString("unreadCount");
			n.viewCount = jo.isNull("viewCount") ? "0" : jo.optString("viewCount");
			return n;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean flag(String v) {
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	@Override
	public String getLabel() {
		return id;
	}

	public String getId() {
		return id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getContent() {
		return content;
	}

	public boolean isTop() {
		return top;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public String getViewCount() {
		return viewCount;
	}
}
