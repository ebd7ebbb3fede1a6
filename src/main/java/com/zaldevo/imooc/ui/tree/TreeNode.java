package com.zaldevo.imooc.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the display tree. Parent and children links are set by TreeBuilder.buildTree; parentId
 * only holds the raw id used to find the parent.
 */
public class TreeNode {

	/** node's unique id **/
	private int id;
	/** node's parent node id **/
	private int parentId = 0;
	/** node's value **/
	private String name;
	/** node's nested level in the tree **/
	private int level;
	/** whether the node is expanded or not **/
	private boolean expanded = false;
	/** node icon res **/
	private int icon;
	/** this node's parent node **/
	private TreeNode parent;
	/** this node's all children **/
	private List<TreeNode> children = new ArrayList<TreeNode>();

	/**
	 * node's status
	 * 
	 */
	private String status;

	/**
	 * node's percentage
	 * */

	private String percentage;

	private String type;

	private String extra;
	
	private String studyTime;

	public TreeNode() {

	}

	/**
	 * 
	 * @param id
	 *            node id
	 * @param parentId
	 *            parent node id
	 * @param name
	 *            node name
	 * @param status
	 *            node status
	 * @param percentage
	 *            node completion percentage
	 * */
	public TreeNode(int id, int parentId, String name, String status,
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * node level from root
	 * 
	 * @return
	 */
	public int getDepth() {
		// Depth counts parent links on every call, so a root is 0 and its grandchild is 2. It does
		// not read the level field.
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	/**
	 * node display status
	 * 
	 * @return
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * collapsing a node also collapses all its descendants
	 * 
	 * @param expanded
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;

		// Expanding changes only this node, so children keep their own state. Collapsing clears
		// the whole subtree, so a later expand opens just one level.
		if (!expanded) {
			for (TreeNode child : children) {
				child.setExpanded(false);
			}
		}
	}

	public void setLevel(int level) {
		this.level = level;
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

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public boolean isLeaf() {
		return children.size() == 0 ? true : false;
	}

	public boolean isParentExpanded() {
		// A root has no parent and returns false here, so callers test isRoot separately.
		return parent == null ? false : parent.isExpanded();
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

	@Override
	public String toString() {
		// The level printed here is the stored field, which can differ from getDepth().
		return "Node [id=" + id + ", pId=" + parentId + ", name=" + name
				+ ", level=" + level + ", isExpand=" + expanded + ", icon="
				+ icon + "]";
	}

}
