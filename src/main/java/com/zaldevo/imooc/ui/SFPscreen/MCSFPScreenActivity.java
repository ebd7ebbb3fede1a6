/*
 * Drives a player screen with video and slide frames plus a horizontal strip of page thumbnails,
 * on top of MCSFPScreenBaseActivity, whose fields (pageList, currentPage, adapters, scrollTracker,
 * aspectRatios) it fills and reads. onCreate sets the layout and frame aspect ratios before
 * calling the base onCreate. The thumbnail adapter highlights the node whose description matches
 * currentPage. updateSelectionForTime maps a playback time to a page in the current chapter,
 * refreshes both adapters and scrolls the strip. resizeThumbnails keeps the strip's width and
 * scroll position in step with the base layout.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.com.quabetra.AppResources.ColorResources;
import cn.com.quabetra.AppResources.DrawableResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.imooc.logic.utils.ImageUtils;
import com.zaldevo.imooc.ui.view.HorizontalListView;

public class MCSFPScreenActivity extends MCSFPScreenBaseActivity {
    
    private HorizontalListView thumbnailList;
    /**
     * Index in pageList of the highlighted thumbnail; scroll offsets are this index times the
     * child width.
     */
    private int selectedIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentLayout(LayoutResources.sfp_activity_layout);
        // Ratios are keyed by view id: 9/16 = 0.5625 for the video frame and 3/4 = 0.75 for the
        // slide frame. The double cast prevents integer division, which would give 0.
        aspectRatios.put(IdResources.fm_video_screen,  (double) 9 / 16);
        aspectRatios.put(IdResources.fm_video_ppt, (double) 3 / 4);
        // The base onCreate runs only after the layout and ratios are set, so they are already in
        // place when it runs.
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void initViews() {
        thumbnailList = (HorizontalListView) this
                .findViewById(IdResources.hlv_thumbnail);
        thumbnailAdapter = new QuickAdapter<TreeNode>(this,
                LayoutResources.sfp_thumb_item_layout) {

            @Override
            protected void convert(AdapterViewHolder holder, TreeNode node) {
                final MCImageView thumb = (MCImageView) holder
                        .findView(IdResources.iv_ppt_thumb);
                // 当前页的缩略图用主题色作背景
                if (currentPage != null
                        && node.getDescription().equals(
                                currentPage.getDescription()))
                    thumb.setBackgroundColor(getResources().getColor(
                            ColorResources.theme_color));
                else
                    thumb.setBackgroundColor(getResources().getColor(
                            ColorResources.sfp_thumb_bg));
                // For a visible node the remark is decoded straight into a bitmap; otherwise it is
                // treated as an image URL with default and error drawables.
                if (node.isVisible()) {
                    thumb.setImageBitmap(ImageUtils
                            .loadBitmap(node.getRemark()));
                } else {
                    thumb.setDefaultImageResId(DrawableResources.course_default_bg);
                    thumb.setErrorImageResId(DrawableResources.pic_load_fail_small);
                    thumb.setImageUrl(node.getRemark());
                }
            }
        };
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailList.setOnItemClickListener(this);
    }
    
    @Override
    public void resizeThumbnails(int screenscale, int  pictureWidth,
            RelativeLayout.LayoutParams mFrameLayoutParams) {
        super.resizeThumbnails(screenscale, pictureWidth, mFrameLayoutParams);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) thumbnailList
                .getLayoutParams();
        // The strip takes the width passed as screenscale, then scrolls so the selected thumbnail
        // sits at the left edge, e.g. index 3 with 120px children scrolls to 360.
        lp1.width = screenscale;
        thumbnailList.setLayoutParams(lp1);
        thumbnailList.invalidate();
        thumbnailList.scrollTo(selectedIndex*thumbnailList.getmChildWidth());
    }
    
    /**
     * sortOrder is read as a page's start time, and only pages whose parent description matches
     * currentPage's count. The last page wins if it has started. Otherwise the page before the
     * first one not yet started is chosen. With starts 0, 30 and 60, time 45 picks index 1 and
     * time 70 picks index 2. An empty list or null parent throws, and the catch leaves node null
     * so nothing changes.
     */
    @Override
    public void updateSelectionForTime(int playCurrentTime) {
        TreeNode node = null;
        int firstIndex = 0;
        try {
            TreeNode lastNode = pageList.get(pageList.size() - 1);
            if (lastNode.getParent().getDescription()
                    .equals(currentPage.getParent().getDescription())
                    && lastNode.getSortOrder() <= playCurrentTime) {
                firstIndex = pageList.size() - 1;
                node = lastNode;
            }
            if (node == null) {
                // 找到第一个开始时间晚于当前播放时间的页，取它的前一页
                for (int i = 0, m = pageList.size(); i < m; i++) {
                    if (pageList
                            .get(i)
                            .getParent()
                            .getDescription()
                            .equals(
                                    currentPage.getParent()
                                            .getDescription())
                            && pageList.get(i).getSortOrder() > playCurrentTime) {
                        if (i > 0) {
                            node = pageList.get(firstIndex = (i - 1));
                        } else
                            node = pageList.get(firstIndex = 0);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Work is done only when the index changes; the strip is not scrolled while scrollTracker
        // reports the user scrolling, so it does not jump under their finger.
        if (node != null && selectedIndex!= firstIndex) {
            if (currentPage != node)
                currentPage = node;
            // Both adapters redraw so the pager and the thumbnail highlight follow the new
            // currentPage.
            pagerAdapter.notifyDataSetChanged();
            thumbnailAdapter.notifyDataSetChanged();
            if(!scrollTracker.isScrolling())
            thumbnailList
            .scrollTo(thumbnailList.getmChildWidth()*firstIndex);
            if(selectedIndex!=firstIndex)
                selectedIndex = firstIndex;
        }
    }
}
