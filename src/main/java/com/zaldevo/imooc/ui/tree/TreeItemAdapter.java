/*
 * Renders the rows of a course chapter tree in a pull-to-refresh list and starts playback when a
 * leaf is tapped. bindView fills each row from its TreeNode: depth 0 rows become headings, depth 1
 * rows show a completion percentage, and leaves show a status label and get a click handler. The
 * handler first checks the mobile-network setting. It then reads the course type from the first
 * grandchild chapter of bundleMode and, for types other than video, opens the FLASH or SCORM
 * screen with the chapter, section and start time.
 */
package com.zaldevo.imooc.ui.tree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.com.quabetra.AppResources.ColorResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;
import cn.com.quabetra.AppResources.StringResources;

import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.network.NetworkTypes.NetworkStatus;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenNoThumbActivity;
import com.zaldevo.imooc.ui.scorm.MCScormSFPScreenActivity;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TreeItemAdapter<T> extends BaseTreeAdapter<T> {
    /**
     * Row views keyed by list position; bindView inflates a new row when no entry exists for that
     * position.
     */
    HashMap<Integer, View> itemViews = new HashMap();
    private Activity activity;
    private CourseChapter bundleMode;
    /*
     * wifi使用提示字段
     */
    boolean wifiAlertEnabled;
    /**
     * Sent along to the screen that is opened; its title also decides which screen that is.
     */
    private StudyItem section;
    private List<TreeNodeBean> items;

    public TreeItemAdapter(MCPullToRefreshView treeView, Activity context,
                           List<T> data, int defaultExpandLevel, StudyItem section,
                           CourseChapter bundleMode, boolean wifiAlert)
            throws IllegalArgumentException, IllegalAccessException {
        super(treeView, context, data, defaultExpandLevel);
        activity = context;
        this.section = section;
        this.bundleMode = bundleMode;
        // Unchecked cast; callers are expected to pass TreeNodeBean elements.
        items = (List<TreeNodeBean>) data;
        wifiAlertEnabled = wifiAlert;

    }

    /**
     * Holds the child views found once at inflation and is stored as the row's tag, so a cached
     * row can skip the findViewById calls.
     */
    private class ViewHolder {
        // 图标 --- 指示用户点击展开
        ImageView iconView;
        // 名字
        TextView textView;
        // 名字
        TextView nameText;
        // 学习时间
        TextView studyTimeText;
        TextView extraTextView;
        TextView extraTextView2;
        // 完成百分比 内容还是要现实的
        TextView completionText;
        // 树节点整个布局
        RelativeLayout treeLayout;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View bindView(TreeNode node, int position, View convertView,
                         ViewGroup parent) {
        View currentConvertView = null;

        ViewHolder viewHolder = null;
        // A new row is inflated when nothing is cached for this position; otherwise the cached
        // view and its tag holder are used.
        if (itemViews.get(position) == null) {
            currentConvertView = inflater.inflate(
                    LayoutResources.tree_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) currentConvertView
                    .findViewById(IdResources.id_item_icon);
            viewHolder.textView = (TextView) currentConvertView
                    .findViewById(IdResources.id_item_text);
            viewHolder.nameText = (TextView) currentConvertView
                    .findViewById(IdResources.name1);
            viewHolder.studyTimeText = (TextView) currentConvertView
                    .findViewById(IdResources.study_time);
            viewHolder.completionText = (TextView) currentConvertView
                    .findViewById(IdResources.completion_percentage);
            viewHolder.treeLayout = (RelativeLayout) currentConvertView
                    .findViewById(IdResources.tree_layout);
            itemViews.put(position, null);
            currentConvertView.setTag(viewHolder);
        } else {
            currentConvertView = itemViews.get(position);
            viewHolder = (ViewHolder) currentConvertView.getTag();
        }

        // An icon value of -1 means no icon, and the icon is hidden while keeping its space. Any
        // other value shows the icon and also sets the study time.
        if (node.getIcon() == -1) {
            viewHolder.iconView.setVisibility(View.INVISIBLE);

        } else {
            viewHolder.studyTimeText.setText(node.getStudyTime());
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(node.getIcon());
        }
        // Top-level rows get a 25-pixel top margin (setMargins takes raw pixels) and vertically
        // centred text, with the study time and name hidden.
        if (node.getDepth() == 0) {
            LayoutParams layoutParams = (LayoutParams) viewHolder.textView.getLayoutParams();
            layoutParams.setMargins(0, 25, 0, 0);
            viewHolder.textView.setLayoutParams(layoutParams);
            viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.studyTimeText.setVisibility(View.GONE);
            viewHolder.nameText.setVisibility(View.GONE);
        }
        // Depth 1 is tested before leaf status, so a depth-1 row shows its percentage in black
        // (for example 40 becomes "40%") and gets no click handler, even if it is a leaf.
        if (node.getDepth() == 1) {
            viewHolder.completionText.setText(node.getPercentage() + "%");
            viewHolder.completionText.setVisibility(View.VISIBLE);
            viewHolder.completionText
                    .setTextColor(activity.getResources().getColor(ColorResources.black));
        } else if (node.isLeaf()) {
            // An empty study time is written back to the node as "0", so the final study-time text
            // shows "0" rather than a blank.
            if (TextUtils.isEmpty(node.getStudyTime())) {
                node.setStudyTime("0");
            }
            // Status "0" shows completed, "2" shows not studied, and any other value, including
            // null, shows in progress, each with its own background colour.
            if ("0".equals(node.getStatus())) {
                viewHolder.completionText.setText("已完成");
                viewHolder.completionText
                        .setBackgroundColor(activity.getResources().getColor(
                                ColorResources.trans_progress_start));
            } else if("2".equals(node.getStatus())){
                viewHolder.completionText.setText("未学习");
                viewHolder.completionText
                        .setBackgroundColor(activity.getResources().getColor(
                                ColorResources.red_color));
            }else {
                viewHolder.completionText.setText("学习中");
                viewHolder.completionText.setBackgroundColor(activity
                        .getResources().getColor(ColorResources.trans_progress_failed));
            }
            viewHolder.completionText.setVisibility(View.VISIBLE);
            viewHolder.treeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The warning dialog appears only when three things hold: the adapter was
                    // built with the alert flag, the device is on mobile data (WWAN), and the
                    // settings preferences do not allow the mobile network. Otherwise the tap goes
                    // on to open content.
                    if (wifiAlertEnabled
                            && NetworkUtils.getNetworkStatus(activity) == NetworkStatus.MC_NETWORK_STATUS_WWAN
                            && !PreferenceHelper.getInstance(activity, AppConstants.SETTINGS_PREFS_NAME).getBoolean(
                            AppConstants.ALLOW_MOBILE_NETWORK_KEY)) {
                        DialogHelper dialogUtil = new DialogHelper();
                        dialogUtil.showOkDialog(activity,
                                activity.getResources().getString(
                                        StringResources.wifi_not_use_alert));
                    } else {
                        if (getCourseType().equals("video")) {

                        } else {
                            // The trimmed node type is passed on as "startTime"; an empty value
                            // shows a toast instead of opening a screen.
                            String type = node.getType().toString().trim();
                            if (type == null || type.equals("")) {
                                ToastUtil.show(activity, "开始时间为空");
                            } else {
                                /*
                                 * 这里需要根据类型的不同打开不同的activity 如果是 flash的情况 打开flashActivity
								 */
                                Intent intent = null;
                                // A section title containing "FLASH" opens the no-thumbnail
                                // screen, and any other title, or a null one, opens the SCORM
                                // screen. Both are started with request code 100, so the hosting
                                // activity receives their result.
                                if (null != section.getTitle() && section.getTitle().contains("FLASH")) {
                                    intent = new Intent(activity, MCSFPScreenNoThumbActivity.class);
                                } else {
                                    intent = new Intent(activity, MCScormSFPScreenActivity.class);
                                }

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bundleMode", bundleMode);
                                bundle.putSerializable("section", section);
                                bundle.putString("startTime", type);
                                intent.putExtras(bundle);
                                activity.startActivityForResult(intent, 100);
                            }

                        }
                    }
                }
            });

        } else {
            // Rows that are neither depth 1 nor leaves hide the completion text but keep its
            // space.
            viewHolder.completionText.setVisibility(View.INVISIBLE);
        }

        // Runs for every row after the branches above, so it overwrites the study time set in the
        // icon branch.
        viewHolder.studyTimeText.setText(node.getStudyTime());
        viewHolder.textView.setText(node.getName());

        return currentConvertView;
    }

    public void onDataUpdated(int id, String progress) {

    }

    // 查找第一个含有子章节的章节下的第一个子章节
    private CourseChapter findFirstChild(CourseChapter courseChapter) {
        CourseChapter child2 = null;

        // Visits the children in order and returns the first child of the first child that has
        // any. For example, with children A (no children) and B (B1, B2), the result is B1. The
        // result is null when no child has children.
        for (CourseChapter child : courseChapter.getChildren()) {
            Iterator<CourseChapter> iterator = child.getChildren().iterator();
            if (iterator.hasNext()) {
                child2 = iterator.next();
                return child2;
            }
        }
        return child2;
    }

    // 获取课程类型
    private String getCourseType() {
        // An empty type is returned when bundleMode has no child chapter with children, because
        // findFirstChild returns null then.
        CourseChapter firstChild = findFirstChild(bundleMode);
        return firstChild == null ? "" : firstChild.getType();
    }
}
