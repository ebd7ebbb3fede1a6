/*
 * Plain data holder whose annotated fields TreeBuilder reads by reflection to fill TreeNode
 * objects, each annotation marking the field that supplies one node property. TreeListAdapter
 * casts its data list to this type. id and parentId are int because TreeBuilder reads them with
 * getInt, and the other annotated fields must be String because their values are cast to String.
 */
package com.zaldevo.imooc.ui.tree;

public class TreeNodeBean {

	@NodeId
	private int id;
	/**
	 * Links this bean to the bean whose id equals this value; a bean with no such match becomes a
	 * root.
	 */
	@ParentId
	private int parentId;
	@NodeName
	private String name;

	/**
	 * node's status
	 * 
	 */

	@NodeStatus
	private String status;

	/**
	 * node's percentage
	 * */

	@Percentage
	private String percentage;

	/**
	 * TreeListAdapter uses this value as the start time when it opens a SCORM leaf.
	 */
	@NodeType
	private String type;

	@NodeExtra
	private String extra;
	
	@StudyTime
	private String studyTime;
	

	public TreeNodeBean(int id, int parentId, String name, String status,
			String percentage, String type, String extra, String studyTime) {
		super();
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.status = status;
		this.percentage = percentage;
		this.type = type;
		this.extra = extra;
		this.studyTime = studyTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}
}
