/*
 * Holds one node of a course catalog tree, read from a JSON object whose keys use underscores.
 * parse hands off to parseJson, which builds a new node rather than filling the one it is called
 * on, so any instance, even an empty one, can act as the parser. A node refers to its parent only
 * through parentId. The parsing here does not fill the children list, and remark, coverUrl and the
 * create and update times stay null unless a constructor or setter sets them.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

public class CatalogNode extends Filter implements Serializable{
	private String parentId;
	private List<CatalogNode> children;
	private String id;
	private String level;//级别
	private String seq;//排序
	private String stat;
	private String title;//名称
	private String createTime;//创建时间
	private String updateTime;//更新日期
	private String remark;//简介
	private String totalStudyTime;//学习时长
	private String totalTime;//总时长
	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	private String coverUrl;
	/**
	 * Arguments are all positional strings, so their order matters: totalStudyTime, totalTime and
	 * remark follow the two times, then type and coverUrl come last; swapping two of them still
	 * compiles.
	 */
	public CatalogNode(String parentId, String id, String level, String seq,
			String stat, String title, String createTime, String updateTime,
			String totalStudyTime, String totalTime, String remark,
			String type, String coverUrl) {
		super();
		this.parentId = parentId;
		this.id = id;
		this.level = level;
		this.seq = seq;
		this.stat = stat;
		this.title = title;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.remark = remark;
		this.totalStudyTime = totalStudyTime;
		this.totalTime = totalTime;
		this.type = type;
		this.coverUrl = coverUrl;
	}
	public CatalogNode() {}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getTotalStudyTime() {
		return totalStudyTime;
	}
	public void setTotalStudyTime(String totalStudyTime) {
		this.totalStudyTime = totalStudyTime;
	}
	public String getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	/**
	 * Creates a node that knows only its parent id; every other field stays null.
	 */
	public CatalogNode(String parentId) {
		this.parentId = parentId;
	}
	@Override
	public Filter parse(Object t) {
		return parseJson(t);
	}
	/**
	 * Reads each key only when present, so an absent key leaves its field null; fk_parent_id fills
	 * parentId and total_study_time fills totalStudyTime.
	 */
	public CatalogNode parseJson(Object t){
		CatalogNode node=new  CatalogNode();
		try{
			JSONObject json=new JSONObject(t.toString());
			if(json.has("fk_parent_id"))
				node.setParentId(json.getString("fk_parent_id"));
			if(json.has("id"))
				node.setId(json.getString("id"));
			if(json.has("level"))
				node.setLevel(json.getString("level"));
			if(json.has("seq"))
				node.setSeq(json.getString("seq"));
			if(json.has("stat"))
				node.setStat(json.getString("stat"));
			if(json.has("title"))
				node.setTitle(json.getString("title"));
			if(json.has("total_study_time"))
				node.setTotalStudyTime(json.getString("total_study_time"));
			if(json.has("total_time"))
				node.setTotalTime(json.getString("total_time"));
			if(json.has("type"))
				node.setType(json.getString("type"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	/**
	 * Catalog nodes give no label; this returns null.
	 */
	@Override
	public String getLabel() {
		return null;
	}

}
