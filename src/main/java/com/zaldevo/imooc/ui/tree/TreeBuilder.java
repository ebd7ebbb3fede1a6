/*
 * Turns arbitrary objects into linked TreeNode trees by reading their annotated fields through
 * reflection, then orders and filters those nodes for display. buildTree makes one node per object
 * and links parents and children by matching ids. flattenTree keeps the nodes reachable from roots
 * in depth-first order and marks the first levels expanded. collectVisibleNodes is run again after
 * each toggle to keep the roots and the children of expanded nodes, and updateIcon picks each
 * node's icon from its children and its expansion state.
 */
package com.zaldevo.imooc.ui.tree;

import android.util.Log;

import cn.com.quabetra.AppResources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TreeBuilder {

	/**
	 * Convert data to the tree node contain the required fields.
	 * 
	 * @param datas
	 * @return
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static <T> List<TreeNode> buildTree(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		TreeNode n = null;

		for (T nodeDto : datas) {
			int id = -1;
			int pId = -1;
			String label = null;
			String status = null;

			String percentage = null;

			String type = null;

			String extra = null;
			
			String studyTime = null;

			n = new TreeNode();
			// getDeclaredFields sees only fields declared on the object's own class, not inherited
			// ones; when no field is annotated, id and pId stay -1 and the strings stay null.
			Field[] fields = nodeDto.getClass().getDeclaredFields();
			for (Field field : fields) {
				NodeId nodeId = field.getAnnotation(NodeId.class);

				if (nodeId != null) {
					field.setAccessible(true);
					// getInt throws IllegalArgumentException when the annotated field is not an
					// int-compatible primitive, and that exception leaves this method unhandled;
					// the string fields below are cast to String in the same way.
					id = field.getInt(nodeDto);
				}

				ParentId parendId = field.getAnnotation(ParentId.class);
				if (parendId != null) {
					field.setAccessible(true);
					pId = field.getInt(nodeDto);
				}

				NodeName nodeName = field.getAnnotation(NodeName.class);
				if (nodeName != null) {
					field.setAccessible(true);
					label = (String) field.get(nodeDto);
				}

				NodeStatus nodeStatus = field.getAnnotation(NodeStatus.class);
				if (nodeStatus != null) {
					field.setAccessible(true);
					status = (String) field.get(nodeDto);
				}

				Percentage nodePercentage = field
						.getAnnotation(Percentage.class);
				if (nodePercentage != null) {
					field.setAccessible(true);
					percentage = (String) field.get(nodeDto);
				}

				NodeType nodeType = field.getAnnotation(NodeType.class);
				if (nodeType != null) {
					field.setAccessible(true);
					type = (String) field.get(nodeDto);
				}

				NodeExtra nodeExtra = field.getAnnotation(NodeExtra.class);
				if (nodeExtra != null) {
					field.setAccessible(true);
					extra = (String) field.get(nodeDto);
				}
				
				StudyTime studyTimeTemp = field.getAnnotation(StudyTime.class);
				if(studyTimeTemp != null){
					field.setAccessible(true);
					studyTime = (String) field.get(nodeDto);
				}

			}

			n = new TreeNode(id, pId, label, status, percentage, type, extra, studyTime);

			nodes.add(n);
		}

		Log.e("TAG", "" + nodes);

		/**
		 * parse the tree
		 */
		for (int i = 0; i < nodes.size(); i++) {
			TreeNode node = nodes.get(i);

			for (int j = i + 1; j < nodes.size(); j++) {
				TreeNode n2 = nodes.get(j);
				if (n2.getParentId() == node.getId()) {
					node.getChildren().add(n2);
					n2.setParent(node);
				} else if (n2.getId() == node.getParentId()) {
					n2.getChildren().add(node);
					node.setParent(n2);
				}
			}
		}

		// Setting node icon based on if it has children.
		for (TreeNode node : nodes) {
			updateIcon(node);
		}

		return nodes;
	}

	/**
	 * Sort the tree nodes to make sure they can render the fine tree structure
	 * in list view.
	 * 
	 * @param nodes
	 * @param defaultExpandLevel
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static <T> List<TreeNode> flattenTree(List<T> nodes,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {

		List<TreeNode> result = new ArrayList<TreeNode>();

		// Recursion starts only from roots, so a node that never reaches a root never enters the
		// result.
		for (TreeNode node : collectRootNodes(buildTree(nodes))) {
			addVisibleNodes(result, node, defaultExpandLevel, 1);
		}

		Log.e("TAG", "" + result.size());

		return result;
	}

	private static void addVisibleNodes(List<TreeNode> nodes, TreeNode node,
			int defaultExpandLevel, int currentLevel) {

		// Pre-order: each node is added before its children, which keeps a node's descendants
		// right after it.
		nodes.add(node);

		// Levels count from 1 at the roots: a defaultExpandLevel of 1 expands only the roots, so
		// their children show, while 0 leaves everything collapsed and only roots show.
		if (defaultExpandLevel >= currentLevel) {
			node.setExpanded(true);
		}

		if (node.isLeaf()) {
			return;
		}

		for (int i = 0; i < node.getChildren().size(); i++) {
			addVisibleNodes(nodes, node.getChildren().get(i),
					defaultExpandLevel, currentLevel + 1);
		}
	}

	/**
	 * Keep only root nodes and nodes whose parent is expanded.
	 * 
	 * @param allNodes
	 * @return
	 */
	public static List<TreeNode> collectVisibleNodes(List<TreeNode> allNodes) {

		List<TreeNode> visibleNodes = new ArrayList<TreeNode>();

		for (TreeNode n : allNodes) {
			// A node is kept when its direct parent is expanded; because collapsing cascades, a
			// collapsed ancestor further up also has collapsed descendants.
			if (n.isRoot() || n.isParentExpanded()) {
				updateIcon(n);
				visibleNodes.add(n);
			}
		}

		return visibleNodes;
	}

	private static List<TreeNode> collectRootNodes(List<TreeNode> allNodes) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();

		for (TreeNode n : allNodes) {
			if (n.isRoot()) {
				nodes.add(n);
			}
		}

		return nodes;

	}

	private static void updateIcon(TreeNode node) {
		// Expanded parents get tree_ex, collapsed parents get tree_ec, and leaves get -1, which
		// TreeListAdapter reads as "hide the icon".
		if (node.getChildren().size() > 0 && node.isExpanded()) {
			node.setIcon(AppResources.DrawableResources.tree_ex);
		} else if (node.getChildren().size() > 0 && !node.isExpanded()) {
			node.setIcon(AppResources.DrawableResources.tree_ec);
		} else {
			node.setIcon(-1);
		}
	}

}
