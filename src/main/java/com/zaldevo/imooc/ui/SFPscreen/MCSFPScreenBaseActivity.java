/*
 * Plays a split-screen course section with two linked players, a screen video and a PPT video,
 * above a sliding drawer that lists the section's pages. onCreate reads the extras and builds the
 * views, then a delayed message asks ContentLoader for the nodes, offline by course and section id
 * or online from the section; onResult keeps the non-folder nodes in pageList and starts the first
 * page. Drawer clicks and playNext move currentPage through jumpToPage, which seeks when the page
 * shares a parent with the current one and otherwise reloads both players. onReady seeks to a
 * start time or a saved position, and onPause stores the position for the course and section.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.db.store.StudyPositionStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.model.StudyPosition;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.TimeUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.showmooc.CourseLauncher;
import com.zaldevo.imooc.ui.view.MySlidingDrawer;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 三分屏课件（SFP）播放基类：视频与PPT两个播放窗口、节点列表、缩略图。SCORM 三分屏
 * (MCScormSFPScreenBaseActivity) 的非 SCORM 版本：没有 SCO 记录，学习时长按节记在本地
 * 学习记录里（CourseLauncher），同步时上传。
 * Extras: 本地 "isLocal"=true, "courseId", "sectionId"；在线 "section", 可选 "startTime"。
 */
public class MCSFPScreenBaseActivity extends MCBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, JalnorioMediaPlayerCommonFragment.OnProgressListener,
        JalnorioMediaPlayerCommonFragment.OnFullscreenListener, JalnorioMediaPlayerCommonFragment.OnPlayNextListener,
        JalnorioMediaPlayerCommonFragment.OnReadyListener, JalnorioMediaPlayerCommonFragment.OnSeekListener,
        ResultCallback {

    /** Ratio of height to width per fragment container id; a ratio below 0.1 takes half the screen. */
    protected Map<Integer, Double> aspectRatios = new HashMap<Integer, Double>();
    /**
     * Holds the filtered rows shown in the drawer; filterPages refills it from pageList.
     */
    protected QuickAdapter pagerAdapter;        // 节点列表
    protected QuickAdapter thumbnailAdapter;    // 缩略图（有缩略图的子类设置）
    /**
     * Rows whose node id equals this one are drawn highlighted; null until the first playPage, and
     * the starting point for playNext.
     */
    protected TreeNode currentPage;             // 当前页
    /**
     * Every non-folder node from onResult, in the order received; each onResult appends to it, and
     * it stays unfiltered for thumbnails and playNext.
     */
    protected List<TreeNode> pageList = new ArrayList<TreeNode>();
    protected ScrollTracker scrollTracker = new ScrollTracker();

    protected JalnorioMediaPlayerCommonFragment screenFragment;
    protected JalnorioMediaPlayerCommonFragment pptFragment;
    protected MySlidingDrawer nodeDrawer;
    protected ListView nodeList;
    protected EditText searchInput;
    /**
     * Always a ContentLoader, set in onCreate before the load message can arrive.
     */
    protected ChapterPresenter scormLogic;

    protected StudyItem section;
    protected String courseId;
    protected String sectionId;
    /**
     * Used by the first onReady only, then cleared, so a later onReady restores the saved position
     * instead.
     */
    private String startTime;
    /**
     * From the "isLocal" extra; picks offline or online node loading and where courseId and
     * sectionId come from.
     */
    private boolean localMode;
    private int layoutRes;
    private View guideView;
    private StudyPositionStore positionStore;

    /**
     * Message 0 is posted 300 ms after onCreate and removed in onDestroy; it passes this activity
     * as the ResultCallback, so the nodes arrive in onResult.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (localMode) {
                    scormLogic.loadOfflineNodes(courseId, sectionId, ResourceType.MC_SFP_TYPE,
                            MCSFPScreenBaseActivity.this, MCSFPScreenBaseActivity.this);
                } else {
                    scormLogic.loadOnlineNodes(section, MCSFPScreenBaseActivity.this, MCSFPScreenBaseActivity.this);
                }
            }
        }
    };

    /** Tells whether the user is dragging a list, so automatic scrolling leaves it alone meanwhile. */
    public static class ScrollTracker implements View.OnTouchListener {
        /**
         * True from a down or move event until the next other event on the tracked view.
         */
        private boolean scrolling;

        public boolean isScrolling() {
            return scrolling;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Up, cancel or any other action clears the flag.
            scrolling = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            // Returning false leaves the event to the view, so the list still scrolls.
            return false;
        }
    }

    public void setContentLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * 子类初始化自己的视图（如缩略图列表），在基类视图之前调用
     */
    public void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keyboard hidden at start; the window resizes when the search field opens it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // layoutRes must be set through setContentLayout before this runs.
        setContentView(layoutRes);
        // Subclass views come first; initBaseViews then finds the player fragments that
        // arrangeFragment below needs.
        initViews();
        initBaseViews();

        positionStore = new StudyPositionStore(this);
        localMode = getIntent().getBooleanExtra("isLocal", false);
        section = (StudyItem) getIntent().getSerializableExtra("section");
        startTime = getIntent().getStringExtra("startTime");
        // Local mode takes both ids from extras; online mode derives them from "section", which
        // must then be present: its id is the section id and its page content is the course id.
        if (localMode) {
            courseId = getIntent().getStringExtra("courseId");
            sectionId = getIntent().getStringExtra("sectionId");
        } else {
            sectionId = section.getId();
            courseId = section.getPageContent();
        }
        scormLogic = new ContentLoader();
        // Nodes are loaded by messageHandler 300 ms later, not inside onCreate.
        messageHandler.sendEmptyMessageDelayed(0, 300);

        // Subclasses fill aspectRatios before super.onCreate; a missing entry gives null, which
        // arrangeFragment treats as half the screen.
        arrangeFragment(screenFragment, aspectRatios.get(R.id.fm_video_screen));
        arrangeFragment(pptFragment, aspectRatios.get(R.id.fm_video_ppt));
    }

    private void initBaseViews() {
        TextView searchButton = (TextView) findViewById(R.id.tv_search);
        searchInput = (EditText) findViewById(R.id.ev_search);
        searchButton.setOnClickListener(this);

        guideView = findViewById(R.id.rl_guide);
        ((ImageView) findViewById(R.id.iv_test_finger)).setImageResource(R.drawable.guide_sfp_hint_graphic);
        findViewById(R.id.iv_test_know).setOnClickListener(this);
        // "1" means the guide was already dismissed.
        if ("1".equals(ConfigStore.getValue(this, "videoFistGuide", "videoFistGuide"))) {
            guideView.setVisibility(View.GONE);
        } else {
            // Keeps the guide overlay drawn above the players.
            guideView.bringToFront();
        }
        // The thumbnail strip is optional; only layouts that have it get the scroll tracker.
        View thumbnails = findViewById(R.id.hlv_thumbnail);
        if (thumbnails != null) {
            thumbnails.setOnTouchListener(scrollTracker);
        }

        nodeDrawer = (MySlidingDrawer) findViewById(R.id.sd_node_drawer);
        nodeList = (ListView) findViewById(R.id.section_list);
        // convert highlights by node id, so rows refresh only when playPage or jumpToPage call
        // notifyDataSetChanged.
        pagerAdapter = new QuickAdapter<TreeNode>(this, R.layout.sfp_item_layout) {
            @Override
            protected void convert(AdapterViewHolder helper, TreeNode item) {
                TextView tv = (TextView) helper.getView(R.id.tv_node_name);
                tv.setText(item.getPath());
                if (currentPage != null && currentPage.getNodeId().equals(item.getNodeId())) {
                    helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_current);
                    tv.setTextAppearance(MCSFPScreenBaseActivity.this, R.style.sfp_item_current_name);
                } else {
                    helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_normal);
                    tv.setTextAppearance(MCSFPScreenBaseActivity.this, R.style.sfp_item_name);
                }
            }
        };
        nodeList.setAdapter(pagerAdapter);
        nodeList.setOnItemClickListener(this);

        screenFragment = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentById(R.id.fm_video_screen);
        pptFragment = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentById(R.id.fm_video_ppt);
        // Container ids let arrangeFragment and onFullscreenToggled tell the two players apart and
        // look up their ratio.
        screenFragment.setContainerId(R.id.fm_video_screen);
        pptFragment.setContainerId(R.id.fm_video_ppt);
        // The screen video is the master; each partner follows the other.
        screenFragment.getPlayer().setMaster(true);
        screenFragment.setParentPlayerFragment(pptFragment);
        pptFragment.setParentPlayerFragment(screenFragment);
        // Both players report seeks and fullscreen changes; only the screen video reports progress
        // and readiness, and only the PPT asks to play next.
        screenFragment.setSeekListener(this);
        pptFragment.setSeekListener(this);
        screenFragment.setFullscreenListener(this);
        pptFragment.setFullscreenListener(this);
        screenFragment.setProgressListener(this);
        pptFragment.setPlayNextListener(this);
        screenFragment.setReadyListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            filterPages(searchInput.getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else if (v.getId() == R.id.iv_test_know) {
            guideView.setVisibility(View.GONE);
            ConfigStore.putValue(this, "videoFistGuide", "videoFistGuide", "1");
        }
    }

    /**
     * Keeps pages whose path contains the pattern (case-sensitive); a null or empty pattern keeps
     * all, and nodes with a null path are never listed. Example: pattern "2" with paths "Intro"
     * and "Part 2" leaves only "Part 2".
     */
    private void filterPages(String pattern) {
        List<TreeNode> result = new ArrayList<TreeNode>();
        for (TreeNode node : pageList) {
            if (node.getPath() != null && (TextUtils.isEmpty(pattern) || node.getPath().contains(pattern))) {
                result.add(node);
            }
        }
        pagerAdapter.clear();
        pagerAdapter.addAll(result);
        if (result.size() == 0) {
            ToastUtil.show(this, "没有符合条件的结果");
        }
    }

    /**
     * 根据视频、PPT是否全屏设置窗口
     */
    public void arrangeFragment(JalnorioMediaPlayerCommonFragment fragment, Double ratio) {
        // Full screen shrinks the screen video to a 180x135 dp draggable window or stretches the
        // PPT over the screen with a 450 dp drawer; otherwise the player is full width and height
        // is width times ratio, e.g. 1080 * 5/7 = 771, or half of screen height less the status
        // bar when ratio is null or below 0.1.
        int height = ScreenUtil.getInstance(this).getScreenHeight(this);
        int screenWidth = ScreenUtil.getInstance(this).getScreenWidth(this);
        View fragmentView = fragment.getView();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragmentView.getLayoutParams();
        RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) nodeDrawer.getLayoutParams();
        if (fragment.isFullscreen()) {
            if (fragment.getContainerId() == R.id.fm_video_screen) {
                // The full-screen PPT keeps the video as a small floating window.
                layoutParams.height = (int) getResources().getDimension(R.dimen.mooc_135_dp);
                layoutParams.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
                fragment.hideController();
                fragment.setControllerVisible(false);
                fragment.setTouchDragEnabled(true);
                fragmentView.bringToFront();
            } else {
                layoutParams.height = height;
                layoutParams.width = screenWidth;
                fragment.setControllerVisible(true);
                // A below-rule of 0 removes the rule, so the PPT starts at the top.
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                drawerParams.width = (int) getResources().getDimension(R.dimen.mooc_450_dp);
            }
            nodeDrawer.setBottomTouchOffset(fragment.getControllerHeight() + 20);
        } else {
            layoutParams.width = screenWidth;
            if (ratio == null || ratio < 0.1) {
                layoutParams.height = (height - ScreenUtil.getInstance(this).getStatusBarHeight(this)) / 2;
            } else {
                layoutParams.height = (int) (layoutParams.width * ratio);
            }
            // In split view the PPT sits under the screen video with its controller hidden.
            if (fragment.getContainerId() == R.id.fm_video_ppt) {
                fragment.hideController();
                fragment.setControllerVisible(false);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
            } else {
                // Margins are zeroed so the video returns to the top-left corner after being a
                // draggable window.
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                fragment.setControllerVisible(true);
                fragment.setTouchDragEnabled(false);
                drawerParams.width = screenWidth;
                // The drawer takes the height left under the video, e.g. 1920 - 771 = 1149.
                drawerParams.height = height - layoutParams.height;
                drawerParams.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
            }
            nodeDrawer.setBottomTouchOffset(0);
        }
        // The hook sees the player's new size before it is applied.
        this.resizeThumbnails(screenWidth, height, layoutParams);
        fragmentView.setLayoutParams(layoutParams);
        nodeDrawer.setLayoutParams(drawerParams);
        // Keeps the drawer above both players after the resize.
        nodeDrawer.bringToFront();
    }

    /**
     * 子类调整缩略图等视图的尺寸，基类不做处理
     */
    public void resizeThumbnails(int screenWidth, int screenHeight, RelativeLayout.LayoutParams params) {
    }

    /**
     * 根据播放时间更新当前页，子类可以覆盖
     */
    public void updateSelectionForTime(int position) {
    }

    @Override
    public void onFullscreenToggled(JalnorioMediaPlayerCommonFragment fragment) {
        // Any fullscreen change also dismisses the guide.
        guideView.setVisibility(View.GONE);
        arrangeFragment(fragment, aspectRatios.get(fragment.getContainerId()));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back in full screen returns to the split view instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK && screenFragment != null && screenFragment.isFullscreen()) {
            // Both players leave full screen, and the event is consumed so the activity stays
            // open.
            pptFragment.exitFullscreen();
            screenFragment.exitFullscreen();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResult(ApiResult2 apiResult, List list) {
        // A success code with an empty or null list falls through to the unknown-error toast,
        // since only MC_RESULT_CODE_EMPTY has its own message.
        if (apiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS && list != null && list.size() > 0) {
            for (Object obj : list) {
                TreeNode node = (TreeNode) obj;
                // Folders carry the media; their slides are the pages.
                if (!node.isFolder()) {
                    pageList.add(node);
                }
            }
            filterPages(null);
            if (thumbnailAdapter != null) {
                thumbnailAdapter.addAll(pageList);
            }
            // If every node was a folder, nothing plays.
            if (pageList.size() > 0) {
                playPage(pageList.get(0));
            } else {
                ToastUtil.show(this, "节点数量为空");
            }
        } else if (apiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_EMPTY) {
            ToastUtil.show(this, "节点信息不存在！");
        } else {
            ToastUtil.show(this, "未知错误！");
        }
    }

    private void playPage(TreeNode node) {
        // Pages have no media of their own; the parent's video and PPT URLs load into the two
        // players.
        screenFragment.playUrl(node.getParent().getVideoUrl());
        pptFragment.playUrl(node.getParent().getPptUrl());
        currentPage = node;
        pagerAdapter.notifyDataSetChanged();
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }
        Logger.debug(getPageName(), "播放视频地址: " + node.getParent().getVideoUrl());
    }

    /**
     * A page of the media already playing is reached by seeking; another parent's page loads that
     * parent's video and PPT.
     */
    private void jumpToPage(TreeNode node) {
        // Parents match by node id; the page's sort order is the seek position in milliseconds, so
        // 65000 logs "00:01:05".
        if (currentPage != null && currentPage.getParent().getNodeId().equals(node.getParent().getNodeId())) {
            screenFragment.seekTo(node.getSortOrder());
            pptFragment.seekTo(node.getSortOrder());
            currentPage = node;
            pagerAdapter.notifyDataSetChanged();
            if (thumbnailAdapter != null) {
                thumbnailAdapter.notifyDataSetChanged();
            }
            Logger.debug(getPageName(), "跳转到--" + TimeUtil.formatTime(node.getSortOrder()));
        } else {
            playPage(node);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so the position refers to the filtered list.
        jumpToPage((TreeNode) parent.getAdapter().getItem(position));
        if (nodeDrawer.isOpened()) {
            nodeDrawer.close();
        }
    }

    @Override
    public void playNext(View view) {
        // Walks the unfiltered pageList; index is -1 when currentPage is null or not in it.
        // Example: with 3 pages, index 1 jumps to page 2, index 2 only shows the last-page toast.
        int index = pageList.indexOf(currentPage);
        if (index < 0 || index == pageList.size() - 1) {
            ToastUtil.show(this, "已经是最后一个了呢~");
            return;
        }
        TreeNode node = pageList.get(index + 1);
        jumpToPage(node);
        ToastUtil.show(this, "开始播放下一节点 ： " + node.getPath());
    }

    @Override
    public void onSeek(int position) {
        // Both seek and progress go to the same hook, which does nothing in this class.
        updateSelectionForTime(position);
    }

    @Override
    public void onProgress(int position) {
        updateSelectionForTime(position);
    }

    /**
     * 播放准备完成：跳转到起始时间，或恢复本节上次的播放位置
     */
    @Override
    public void onReady() {
        int position = -1;
        if (startTime != null) {
            // The cast applies before the multiplication: "00:01:30" gives 90, then 90000 ms.
            position = (int) TimeUtil.parseSeconds(startTime) * 1000;
            startTime = null;
        } else if (!TextUtils.isEmpty(courseId)) {
            // The store answers the current user's and site's rows only.
            for (StudyPosition saved : positionStore.queryPositions(courseId)) {
                // The last matching row wins; its text is the millisecond position that onPause
                // wrote.
                if (sectionId.equals(saved.getNodeId()) && !TextUtils.isEmpty(saved.getCurrentPosition())) {
                    position = Integer.parseInt(saved.getCurrentPosition());
                }
            }
            // A saved position at or past the end restarts from 0.
            if (position >= screenFragment.getPlayer().getDuration()) {
                position = -1;
            }
        }
        // Positions 0 and -1 leave playback at its start; onSeek also lets subclasses update the
        // selection.
        if (position > 0) {
            screenFragment.seekTo(position);
            pptFragment.seekTo(position);
            onSeek(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recording is keyed by sectionId; the title is null when no "section" extra was given, as
        // in local mode.
        CourseLauncher.startStudyRecord(sectionId, section == null ? null : section.getTitle(), "sfp", this);
    }

    @Override
    protected void onPause() {
        // Ends the record started in onResume.
        CourseLauncher.stopStudyRecord(sectionId);
        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(sectionId)) {
            String position = "" + screenFragment.getPlayer().getCurrentPosition();
            // A course with no stored rows gets a new row; otherwise the row is updated.
            if (positionStore.queryPositions(courseId).isEmpty()) {
                positionStore.savePosition(courseId, sectionId, position);
            } else {
                positionStore.updatePosition(courseId, sectionId, position);
            }
        }
        // Only the screen video is paused here.
        if (screenFragment.getPlayer().isPlaying()) {
            screenFragment.pausePlayback();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a node load still pending, so it cannot run after destroy.
        messageHandler.removeMessages(0);
        screenFragment.releasePlayer();
        pptFragment.releasePlayer();
        super.onDestroy();
    }
}
