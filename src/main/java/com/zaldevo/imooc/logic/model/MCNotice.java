package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * A notice as the detail screen shows it; filled from a NoticeListItem and passed as the
 * "MCNotice" extra.
 */
public class MCNotice implements Serializable {

	private String id;
	private String title;
	private String time;
	private String publisher;
	private String content;
	private String isTop = "0";

	public MCNotice() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/** HTML. */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** "1" pinned, "0" not. */
	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}
}
