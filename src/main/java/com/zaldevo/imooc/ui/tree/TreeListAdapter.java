/*
 * Builds the rows of a course-chapter tree: each TreeNode is bound to an inflated row that is
 * styled by its depth and study status. Depth-0 rows act as headers, depth-1 rows show a
 * percentage, and deeper leaves show a status label. Tapping a leaf first checks the
 * mobile-network setting, then opens the SCORM player screen when the course type is "scorm". That
 * course type comes from the first grandchild chapter of bundleMode, and ViewHolder stores the
 * row's child views as the view tag.
 */
package com.zaldevo.imooc.ui.tree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.network.NetworkTypes;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.ui.scorm.MCScormSFPScreenActivity;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class TreeListAdapter<T> extends BaseTreeAdapter<T> {

	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	private CourseChapter bundleMode;

	private StudyItem section;

	private Activity activity;

	private List<TreeNodeBean> nodes;

	/**
	 * When true, taps made while on a mobile (WWAN) connection are checked against the stored
	 * mobile-network permission.
	 */
	boolean wifiAllowed;

	public TreeListAdapter(MCPullToRefreshView treeView, Activity context,
			List<T> datas, int defaultExpandLevel, StudyItem se,
			CourseChapter bundleMode,boolean wifiAllowed) throws IllegalArgumentException,
			IllegalAccessException {
		super(treeView, context, datas, defaultExpandLevel);
		this.activity = context;
		this.section = se;
		this.bundleMode = bundleMode;
		this.nodes = (List<TreeNodeBean>) datas;
		this.wifiAllowed = wifiAllowed;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View bindView(final TreeNode node, final int position,
			View convertView, ViewGroup parent) {
		View v = null;

		ViewHolder holder = null;
		if (viewCache.get(position) == null) {
			v = inflater.inflate(
					AppResources.LayoutResources.tree_item_layout, parent,
					false);
			holder = new ViewHolder();

			holder.icon = (ImageView) v
					.findViewById(AppResources.IdResources.id_item_icon);
			holder.itemText = (TextView) v
					.findViewById(AppResources.IdResources.id_item_text);
			holder.nameText = (TextView) v
					.findViewById(AppResources.IdResources.name1);
			holder.studyTimeText = (TextView) v
					.findViewById(AppResources.IdResources.study_time);
			holder.percentageText = (TextView) v
					.findViewById(AppResources.IdResources.completion_percentage);
			holder.layout = (RelativeLayout) v
					.findViewById(AppResources.IdResources.tree_layout);
			viewCache.put(position, null);
			v.setTag(holder);
		} else {
			v = viewCache.get(position);

			holder = (ViewHolder) v.getTag();
		}

		// A value of -1 marks a leaf, set by TreeBuilder.updateIcon; the view stays INVISIBLE, so
		// it still takes up space and text lines up across rows.
		if (node.getIcon() == -1) {
			holder.icon.setVisibility(View.INVISIBLE);

		} else {

			holder.studyTimeText.setText(node.getStudyTime());
			holder.icon.setVisibility(View.VISIBLE);

			holder.icon.setImageResource(node.getIcon());
		}

		// Level-0 node: header row without study time and name
		if (node.getDepth() == 0) {
			// 1. 获取父控件的布局对象 会根据 父控件的类型 变化
			RelativeLayout.LayoutParams params = null;
			// The cast works only because the item text's parent in tree_item_layout is a
			// RelativeLayout; header rows get a 25 top margin and hide the study-time and name
			// views.
			params = (android.widget.RelativeLayout.LayoutParams) holder.itemText
					.getLayoutParams();
			// 2. 添加常用的布局属性
			params.setMargins(0, 25, 0, 0);
			// 3. 修改控件的布局属性
			holder.itemText.setLayoutParams(params);
			holder.itemText.setGravity(Gravity.CENTER_VERTICAL);
			holder.studyTimeText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
		}

		// Level-1 nodes show the percentage, leaves show the study status
		if (node.getDepth() == 1) {
			holder.percentageText.setText(node.getPercentage() + "%");
			holder.percentageText.setVisibility(View.VISIBLE);
			holder.percentageText.setTextColor(activity.getResources().getColor(
					AppResources.ColorResources.black));
		} else if (node.isLeaf()) {

			if (TextUtils.isEmpty(node.getStudyTime())) {
				// The "0" is written into the node itself, so it persists across later binds of
				// the same node.
				node.setStudyTime("0");
			}

			// Status "0" gives the completed label, "2" gives the not-studied label, and any other
			// value, including null, gives the in-progress label.
			if ("0".equals(node.getStatus())) {
				holder.percentageText.setText("已完成");
				holder.percentageText
						.setBackgroundColor(activity.getResources().getColor(
								AppResources.ColorResources.trans_progress_start));
			} else if ("2".equals(node.getStatus())) {
				holder.percentageText.setText("未学习");
				holder.percentageText
						.setBackgroundColor(activity.getResources().getColor(
								AppResources.ColorResources.red_color));
			} else {
				holder.percentageText.setText("学习中");
				holder.percentageText
						.setBackgroundColor(activity.getResources().getColor(
								AppResources.ColorResources.trans_progress_failed));
			}
			holder.percentageText.setVisibility(View.VISIBLE);

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The mobile check runs only when wifiAllowed is set and the device is on
					// WWAN; if the stored KEY_MOBILE_NETWORK_ALLOWED flag is false, a dialog is
					// shown and nothing opens.
					if(wifiAllowed&&NetworkUtils.getNetworkStatus(activity) ==
							NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_WWAN){
						boolean wiFiUse = PreferenceHelper
								.getInstance(activity, AppConstants.SETTINGS_PREFS)
								.getBoolean(AppConstants.KEY_MOBILE_NETWORK_ALLOWED);
						if (!wiFiUse) {
							new DialogHelper().showOkDialog(activity,
									activity.getResources().getString(
											AppResources.StringResources.wifi_not_use_alert));
							return;
						} 
					}
					
					// getCourseType is evaluated again on every click, and any course type other
					// than "scorm" makes the tap do nothing.
					if ("scorm".equals(getCourseType())) {
						// The node's type field carries the start time passed to the player; when
						// it is null or blank after trimming, a toast is shown instead.
						String startTime = node.getType() == null ? null : node.getType().toString().trim();
						if (startTime == null || startTime.equals("")) {
							ToastUtil.showToast(activity, "开始时间为空");
							return;
						}
						Intent intent = new Intent(activity,
								MCScormSFPScreenActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundleMode", bundleMode);
						bundle.putSerializable("section", section);
						bundle.putString("startTime", startTime);
						intent.putExtras(bundle);
						// The player screen is started with request code 100, so its result comes
						// back through the hosting activity's onActivityResult.
						activity.startActivityForResult(intent, 100);
					}
				}
			});
		} else {
			// Non-leaf rows deeper than level 1 keep the percentage slot but leave it blank
			// (INVISIBLE rather than GONE).
			holder.percentageText.setVisibility(View.INVISIBLE);
		}

		holder.studyTimeText.setText(node.getStudyTime());
		holder.itemText.setText(node.getName());
		return v;
	}

	/**
	 * Returns the first child of the first top-level chapter that has any children, skipping empty
	 * ones, or null when no chapter has children.
	 */
	private CourseChapter findFirstSubSection(CourseChapter mode) {
		// 先遍历查看第一个是否有课
		for (CourseChapter ll : mode.getChildren()) {
			for (CourseChapter ch : ll.getChildren()) {
				return ch;
			}
		}
		return null;
	}

	private String getCourseType() {
		CourseChapter ch = this.findFirstSubSection(this.bundleMode);
		return ch == null ? null : ch.getType();
	}

	public void onSectionChanged(int sectionGroupIndex,
			String nodeSectionThumbnailURL) {

	}

	private class ViewHolder {
		ImageView icon;
		TextView percentageText;
		RelativeLayout layout;
		TextView itemText;
		TextView detailText;
		TextView progressText;
		TextView nameText;
		TextView studyTimeText;

	}
}
