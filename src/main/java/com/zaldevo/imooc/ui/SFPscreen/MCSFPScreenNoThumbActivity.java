package com.zaldevo.imooc.ui.SFPscreen;

import android.os.Bundle;

import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

/**
 * 无缩略图的三分屏播放activity
 *
 */

public class MCSFPScreenNoThumbActivity extends MCSFPScreenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentLayout(LayoutResources.sfp_no_thumb_activity_layout);
        // 5/7 for the video; the PPT takes half of the screen height below it.
        aspectRatios.put(IdResources.fm_video_screen, (double) 5 / 7);
        aspectRatios.put(IdResources.fm_video_ppt, 0d);
        super.onCreate(savedInstanceState);
    }
}
