/*
 * Sets up a playback screen without a thumbnail strip: the video container gets ratio
 * 0.7142857142857143 and the ppt container gets 0 before the base onCreate runs.
 */
package com.zaldevo.imooc.ui.scorm;

import android.os.Bundle;

import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

/**
 * 无缩略图的播放activity
 *
 */

public class MCScormScreenNoThumbActivity extends MCScormSFPScreenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentLayout(LayoutResources.sfp_scorm_no_thumb_activity_layout);
        ratioMap.put(IdResources.fm_video_screen,0.7142857142857143);
        ratioMap.put(IdResources.fm_video_ppt, 0d);
        super.onCreate(savedInstanceState);
    }
}
