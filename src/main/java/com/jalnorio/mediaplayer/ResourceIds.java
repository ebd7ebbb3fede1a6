/*
 * Re-exports resource ids from the application's generated R class as constant int fields, grouped
 * by resource type in nested holder classes. Code in this package reads ids through these
 * constants. Each value is read straight from R, so renaming or removing a resource breaks
 * compilation here.
 */
package com.jalnorio.mediaplayer;

import cn.com.calvotra.mooc.R;

/**
 * Only the static nested holders are used, so the outer class is never instantiated.
 */
public final class ResourceIds {

    /**
     * String ids; only the application name is exposed.
     */
    public final static class StringRes
    {
        public static final int app_name = R.string.app_name;
    }

    /**
     * Layout ids for the video controller layout and the player fragments, one common, one
     * JSON-driven and one MP4.
     */
    public final static class LayoutRes
    {

        /**
         * Also the layout that holds the controller ids listed in IdRes.
         */
        public static final int video_control_layout = R.layout.video_control_layout;

        public static final int jalnorio_video_player_common_fragment = R.layout.jalnorio_video_player_common_fragment;

        public static final int jalnorio_video_player_fragment = R.layout.jalnorio_video_player_fragment;

        public static final int jalnorio_video_player_mp4_fragment = R.layout.jalnorio_video_player_mp4_fragment;

    }

    /**
     * View ids looked up inside those layouts: surface containers and surfaces, background and
     * loading overlays, controller buttons, time labels, the seek bar and info texts.
     */
    public final static class IdRes
    {

        public static final int surfaceViewContainer =  R.id.surfaceViewContainer;

        /**
         * Container ids for the two fragment kinds, kept separate so each fragment has its own
         * surface view id.
         */
        public static final int json_fragment = R.id.json_fragment;

        // MP4 Fragment
        public static final int mp4_fragment = R.id.mp4_fragment;

        public static final int json_surface_view = R.id.json_surface_view;

        // MP4视频
        public static final int mp4_surface_view = R.id.mp4_surface_view;

        public static final int backgroundView = R.id.backgroundView;

        public static final int loadingView = R.id.loadingView;

        public static final int mediacontroller = R.id.mediacontroller;

        // 全屏和退出全屏
        public static final int mediacontroller_fullscreen = R.id.mediacontroller_fullscreen;

        // 播放下一个
        public static final int mediacontroller_play_next = R.id.mediacontroller_play_next;

        // 暂停和开始播放
        public static final int mediacontroller_play_pause = R.id.mediacontroller_play_pause;

        public static final int surfaceView = R.id.surfaceView;

        /**
         * Text views for download progress, speed and network details shown during loading.
         */
        public static final int download_hint = R.id.download_hint;
        public static final int download_speed = R.id.download_speed;
        public static final int network_info = R.id.network_info;
        /**
         * Buttons that open the quality and playback-rate choices; the field names match the
         * resource names exactly.
         */
        public static final int mediacontroller_quality_level =  R.id.mediacontroller_quality_level;
        public static final int chang_playback_rate =  R.id.chang_playback_rate;

        /**
         * Current and total time labels, the seek bar and the text shown while seeking.
         */
        public static final int mediacontroller_time_current = R.id.mediacontroller_time_current;
        public static final int mediacontroller_time_total = R.id.mediacontroller_time_total;
        public static final int mediacontroller_seekbar = R.id.mediacontroller_seekbar;
        public static final int seekInfo = R.id.seekInfo;


    }



    /**
     * Drawable ids for the loading and buffering backgrounds, the buffering animation, play,
     * pause, fullscreen and next icons in normal and big sizes, and the seek bar pieces.
     */
    public final static class DrawableRes
    {

        public static final int player_loading_bg = R.drawable.player_loading_bg;
        public static final int player_buffering_bg = R.drawable.player_buffering_bg;

        public static final int jalnorio_mediaplayer_buffering = R.drawable.jalnorio_mediaplayer_buffering;
        public static final int jalnorio_mediaplayer_buffering_anim = R.drawable.jalnorio_mediaplayer_buffering_anim;
        public static final int jalnorio_mediaplayer_contract = R.drawable.jalnorio_mediaplayer_contract;
        public static final int jalnorio_mediaplayer_default_bg = R.drawable.jalnorio_mediaplayer_default_bg;
        public static final int jalnorio_mediaplayer_fullscreen = R.drawable.jalnorio_mediaplayer_fullscreen;
        public static final int jalnorio_mediaplayer_fullscreen_big = R.drawable.jalnorio_mediaplayer_fullscreen_big;
        public static final int jalnorio_mediaplayer_pause = R.drawable.jalnorio_mediaplayer_pause;
        public static final int jalnorio_mediaplayer_pause_big = R.drawable.jalnorio_mediaplayer_pause_big;
        public static final int jalnorio_mediaplayer_play = R.drawable.jalnorio_mediaplayer_play;
        public static final int jalnorio_mediaplayer_play_next = R.drawable.jalnorio_mediaplayer_play_next;
        public static final int jalnorio_mediaplayer_play_big = R.drawable.jalnorio_mediaplayer_play_big;
        /**
         * Level-list style entries for the play icon in big and small sizes.
         */
        public static final int jalnorio_mediaplayer_play_big_level =  R.drawable.jalnorio_mediaplayer_play_big_level;
        public static final int jalnorio_mediaplayer_play_small_level =  R.drawable.jalnorio_mediaplayer_play_small_level;
        /**
         * These two fields keep the resource names exactly as declared, since the field
         * initializer must name an existing R entry.
         */
        public static final int jalnorio_meidaplayer_seekbar_progress = R.drawable.jalnorio_meidaplayer_seekbar_progress;
        public static final int jalnorio_meidaplayer_seekbar_thumb = R.drawable.jalnorio_meidaplayer_seekbar_thumb;


    }

    /**
     * Dimension ids for two fixed sizes.
     */
    public final static class DimenRes
    {
        public static final int player_30_dp = R.dimen.player_30_dp;
        public static final int player_60_dp = R.dimen.player_60_dp;


    }

    /**
     * The color id used as the theme color.
     */
    public final static class ColorRes
    {

        public static final int theme_color = R.color.theme_color;
    }
}
