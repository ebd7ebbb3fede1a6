/*
 * Runs a playback screen with a horizontal strip of slide thumbnails, keeping the strip's
 * highlight and scroll position in step with playback. The layout and two screen ratios are set
 * before the base onCreate. initCustomViews then binds linkAdapter to the strip. Given a playback
 * position, updateCurrentItem picks the matching link and page nodes, updates the shared
 * playingNode, selectedNode and currentIndex, refreshes both adapters and scrolls the strip.
 * applyLayoutParams also scrolls the strip when it is laid out again.
 */
package com.zaldevo.imooc.ui.scorm;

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

/**
 * 双屏播放activity
 *
 */

public class MCScormSFPScreenActivity extends MCScormSFPScreenBaseActivity {

    private HorizontalListView thumbnailList;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentLayout(LayoutResources.sfp_activity_layout);
        ratioMap.put(IdResources.fm_video_screen,0.625);
        ratioMap.put(IdResources.fm_video_ppt, 0.6875);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initCustomViews() {
        thumbnailList = (HorizontalListView) findViewById(IdResources.hlv_thumbnail);
        linkAdapter = new QuickAdapter<TreeNode>(this,LayoutResources.sfp_thumb_item_layout) {
            @Override
            protected void convert(AdapterViewHolder helper, TreeNode item) {
                MCImageView view = (MCImageView) helper.findView(IdResources.iv_ppt_thumb);
                // Highlighting compares descriptions, not identity; with no playing node every
                // thumbnail gets the plain background.
                if(playingNode != null && item.getDescription().equals(playingNode.getDescription())){
                    view.setBackgroundColor(MCScormSFPScreenActivity.this.getResources().getColor(ColorResources.theme_color));
                }else{
                    view.setBackgroundColor(MCScormSFPScreenActivity.this.getResources().getColor(ColorResources.sfp_thumb_bg));
                }
                // When isVisible is true, remark is read as a local file path and decoded
                // directly; otherwise remark is handed to MCImageView as a URL, with default and
                // error images.
                if (item.isVisible()){
                    //本地路径
                    view.setImageBitmap(ImageUtils.loadBitmap(item.getRemark()));
                }else{
                    view.setDefaultImageResId(DrawableResources.course_default_bg);
                    view.setImageUrl(item.getRemark());
                    view.setErrorImageResId(DrawableResources.pic_load_fail_small);
                }
            }
        };
        thumbnailList.setAdapter(linkAdapter);
        // Passing this requires the activity to act as the strip's item click listener.
        thumbnailList.setOnItemClickListener(this);
    }

    @Override
    public void applyLayoutParams(int screenWidth, int screenHeight, RelativeLayout.LayoutParams lp) {
        super.applyLayoutParams(screenWidth, screenHeight, lp);
        // The strip is widened to the full screen width, then scrolled by child width times
        // currentIndex: for example, width 200 and index 3 scroll to 600.
        RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) thumbnailList.getLayoutParams();
        tlp.width = screenWidth;
        thumbnailList.setLayoutParams(tlp);
        thumbnailList.invalidate();
        thumbnailList.scrollTo(thumbnailList.getmChildWidth()*currentIndex);
    }

    @Override
    public void updateCurrentItem(int duration){
        TreeNode nextPage = null;
        TreeNode nextLink = null;
        int linkIndex =0;
        try{
            // Finds the first link in the playing node's parent group whose sortOrder exceeds
            // duration, then takes the one before it if that is in the same group. Example:
            // sortOrders 0, 30, 60 and duration 45 stop at index 2 and choose index 1. If no link
            // qualifies, nothing is chosen.
            for(int i=0,j=linkNodes.size();i<j;i++){
                if(linkNodes.get(i).getParent().getDescription().equals(playingNode.getParent().getDescription()) && linkNodes.get(i).getSortOrder()> duration){
                    if(i>0 && linkNodes.get(i-1).getParent().getDescription().equals(playingNode.getParent().getDescription())){
                        nextLink = linkNodes.get(i-1);
                        linkIndex = i-1;
                    }else{
                        nextLink = linkNodes.get(i);
                        linkIndex = i;
                    }
                    break;
                }
            }
            if(nextLink != null){
                // Lists of equal size mean each link doubles as its page; otherwise the same
                // search runs over nodes within selectedNode's parent group.
                if(nodes.size() == linkNodes.size()){
                    nextPage = nextLink;
                }else{
                    for(int i=0,j=nodes.size();i<j;i++){
                        if(nodes.get(i).getParent().getDescription().equals(selectedNode.getParent().getDescription()) && nodes.get(i).getSortOrder()> duration){
                            if(i>0 && nodes.get(i-1).getParent().getDescription().equals(selectedNode.getParent().getDescription())) {
                                nextPage = nodes.get(i - 1);
                            }else{
                                nextPage = nodes.get(i);
                            }
                            break;
                        }
                    }
                }
            }
        }catch(Exception e){
            // An exception only gets logged. nextPage then stays null, so no update follows.
            e.printStackTrace();
        }

        // Repeated calls at the same link index change nothing.
        if(nextPage != null && currentIndex != linkIndex){
            if(selectedNode != nextPage){
                selectedNode = nextPage;
            }
            playingNode = nextLink;
            nodeAdapter.notifyDataSetChanged();
            linkAdapter.notifyDataSetChanged();
            //改变缩略图网格位置
            if(!screenFragment.isFullscreen()) {
                // In fullscreen the scroll is skipped, but currentIndex still updates, so
                // applyLayoutParams scrolls to it later.
                thumbnailList.scrollTo(thumbnailList.getmChildWidth() * linkIndex);
            }
            if (currentIndex != linkIndex) {
                currentIndex = linkIndex;
            }
        }
    }
}
