/*
 * A serializable courseware node whose generic string fields carry playback data, mapped as the
 * class comment lists them; getNodeId, getVideoUrl and getPptUrl read description, title and code
 * under those meanings. The one selected flag backs both isSelected and isFolder, so marking a
 * node selected also makes it a chapter. isVisible works out its answer from the visible flag and
 * the remark path together. A node links only upward, through parent, and its depth is a separate
 * number that the caller sets.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * 课件节点（SFP/SCORM 的章与页）
 * title 视频地址，code 屏幕(ppt)地址，path 显示标题，description 节点 id，
 * iconUrl 时间文本 "hh:mm:ss"，remark 缩略图，sortOrder 毫秒位置
 */
public class TreeNode implements Serializable {
	private String title;
	private String code;
	private String path;
	private String description;
	private String iconUrl;
	private String remark;
	/**
	 * A position in milliseconds held as an int, so the largest value it can hold is
	 * Integer.MAX_VALUE, about 596 hours.
	 */
	private int sortOrder;
	private int depth;
	private boolean selected;
	private boolean visible;
	/**
	 * Null until setParent is called.
	 */
	private TreeNode parent;

	public TreeNode() {
	}

	public String getNodeId() {
		return description;
	}

	public String getVideoUrl() {
		return title;
	}

	public String getPptUrl() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * This is also what isFolder reports, so true here turns the node into a chapter.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * true 表示 remark 是本地文件路径（离线课件）
	 */
	public boolean isVisible() {
		// ScormParser leaves the flag unset: a downloaded courseware's thumbnails are absolute paths.
		return visible || (remark != null && remark.startsWith("/"));
	}

	/**
	 * Setting false does not hide a node whose remark starts with "/": isVisible still returns
	 * true, e.g. for remark "/sdcard/a.png".
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * true 表示章节点（本身不可播放，页挂在它下面）
	 */
	public boolean isFolder() {
		// ScormParser marks the chapter nodes as selected.
		return selected;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}
}
