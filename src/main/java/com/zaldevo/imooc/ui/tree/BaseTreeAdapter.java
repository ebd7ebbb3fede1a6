/*
 * Shows a list of annotated data objects as a collapsible tree in a pull-to-refresh list. The
 * constructor has TreeBuilder turn the data into allNodes, in depth-first order with the first
 * levels expanded, and derives visibleNodes from it. A tap toggles the tapped node, rebuilds
 * visibleNodes from allNodes, refreshes the list, and then notifies the optional listener.
 * Subclasses build each row in bindView, and getView indents that row by the node's depth.
 */
package com.zaldevo.imooc.ui.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

public abstract class BaseTreeAdapter<T> extends BaseAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	/**
	 * Every node in parent-before-children order, fixed at construction; visibleNodes is always a
	 * filtered subset of it in the same order.
	 */
	protected List<TreeNode> allNodes;

	protected List<TreeNode> visibleNodes;
	
	protected MCPullToRefreshView treeView;

	public interface OnNodeClickListener {
		public void onNodeClick(TreeNode node, int position);
	}

	private OnNodeClickListener itemClickListener;

	public void setItemClickListener(OnNodeClickListener l) {
		this.itemClickListener = l;
	}

	public BaseTreeAdapter(MCPullToRefreshView treeView, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		allNodes = TreeBuilder.flattenTree(datas, defaultExpandLevel);
		visibleNodes = TreeBuilder.collectVisibleNodes(allNodes);

		this.treeView = treeView;
		// The adapter installs its own item click listener on the tree view, so toggling depends
		// on this handler staying in place.
		this.treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				toggleNode(position);

				if (itemClickListener != null) {
					// The listener gets the tapped node even though visibleNodes was just rebuilt:
					// toggling only adds or removes that node's descendants, which come after it,
					// so its index does not move.
					itemClickListener.onNodeClick(
							visibleNodes.get(position), position);
				}
			}
		});
	}

	private void toggleNode(int position) {
		TreeNode node = visibleNodes.get(position);
		// Leaves have nothing to expand, so tapping one skips the refresh and only reaches the
		// listener.
		if (node == null || node.isLeaf()) {
			return;
		}

		// Collapsing cascades to every descendant through TreeNode.setExpanded, so expanding again
		// shows only the direct children, each of them collapsed.
		node.setExpanded(!node.isExpanded());
		visibleNodes = TreeBuilder.collectVisibleNodes(allNodes);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < visibleNodes.size()) {
			TreeNode node = visibleNodes.get(position);

			convertView = bindView(node, position, convertView, parent);
			// The left padding grows by 15 per level, so a node at depth 2 is indented 30.
			convertView.setPadding(node.getDepth() * 15, 3, 3, 3);
			return convertView;
		}
		return null;
	}

	public abstract View bindView(TreeNode node, int position, View root,
			ViewGroup parent);

}
