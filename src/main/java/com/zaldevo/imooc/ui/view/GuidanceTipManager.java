/*
 * Overlays a guidance layout onto a screen's root view group and tracks each overlay under a tag
 * the caller chooses, so it can be removed later. showTip and showGuidanceWithoutLoading both call
 * addGuidanceLayer. They differ only in whether the loading part of the inflated layout is swapped
 * for the guidance part. The static guidanceViews map is shared by every call, so a tag names at
 * most one live overlay in the process. removeTip detaches that view from its parent and drops the
 * entry.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldevo.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import cn.com.quabetra.AppResources;

public class GuidanceTipManager {

    /**
     * Mode that leaves the visibility of the inflated layout as the layout file defines it.
     */
    private static final int MODE_DEFAULT = 0;
    /**
     * 隐藏加载视图，直接显示引导
     */
    private static final int MODE_HIDE_LOADING = 1;
    /**
     * Keyed by tag. A later show with the same tag replaces the entry, and an entry stays until
     * removeTip removes it.
     */
    private static Map<String,View> guidanceViews = new HashMap<>() ;
    /**
     * Adds the overlay at child position index of the root view group and keeps the layout's
     * initial visibility. A parent that is not a ViewGroup makes this a no-op.
     */
    public static void showTip(Context context, String tag, View parent, int index){
        addGuidanceLayer(context, tag, parent, index, MODE_DEFAULT);
    }

    /**
     * Does nothing for an unknown tag, so calling it twice, or before any show, has no effect.
     */
    public static void removeTip(String tag){
        View guidanceView = guidanceViews.get(tag);
        if(null != guidanceView){
            ((ViewGroup)guidanceView.getParent()).removeView(guidanceView);
            guidanceViews.remove(tag);
        }
    }

    public static void showGuidanceWithoutLoading(Context context, String tag, View parent, int index){
        addGuidanceLayer(context, tag, parent, index, MODE_HIDE_LOADING);
    }

    /**
     * The overlay is registered only when it was actually attached, so a failed add leaves no
     * entry for removeTip to act on.
     */
    private static void addGuidanceLayer(Context context, String tag, View parent, int index, int mode) {
        Logger.debug("MCTipManager", "tag = " + tag);
        if(parent instanceof ViewGroup){
            // An overlay still shown under the same tag is taken away first, so it is not left
            // behind once the map entry is replaced.
            removeTip(tag);
            View guidanceView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.guidance_layout_view, null);
            if(mode == MODE_HIDE_LOADING){
                View loadingView = guidanceView.findViewById(AppResources.IdResources.loading_layout);
                loadingView.setVisibility(View.GONE);
                View guidanceLayout = guidanceView.findViewById(AppResources.IdResources.guidance_layout);
                guidanceLayout.setVisibility(View.VISIBLE);
            }

            // 必须放到根布局。
            ViewGroup vp = (ViewGroup) parent;
            // Outside a FragmentActivity the root's first child is used as the container, so the
            // overlay goes one level deeper.
            if(!(context instanceof FragmentActivity)){
                vp = (ViewGroup) vp.getChildAt(0);
            }
            if(vp instanceof RelativeLayout){
                vp.addView(guidanceView, index);
                // In a RelativeLayout the overlay fills the container but is placed below its
                // first child, so that child stays uncovered.
                View content = vp.getChildAt(0);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) guidanceView.getLayoutParams();
                rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                rl.addRule(RelativeLayout.BELOW,content.getId());
                guidanceView.setLayoutParams(rl);
            }else if(vp instanceof LinearLayout){
                // In a LinearLayout the overlay is only sized to match the parent; no below rule
                // applies here.
                vp.addView(guidanceView, index);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) guidanceView.getLayoutParams();
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                guidanceView.setLayoutParams(lp);
            }
            guidanceView.bringToFront();
            // When the container is neither a RelativeLayout nor a LinearLayout, nothing is added.
            // The parent stays null and the tag is left unregistered.
            if(null != guidanceView.getParent()){
                guidanceViews.put(tag,guidanceView);
            }
        }
    }
}
