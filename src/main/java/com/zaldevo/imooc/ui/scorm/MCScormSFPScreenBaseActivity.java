/*
 * Plays two media streams in step, a screen video and a slide video, beside a drawer that lists
 * the course's tree nodes, and reports how long the learner studied. onCreate reads the intent
 * extras and builds the node adapter, then posts message 0, and the handler loads nodes offline or
 * online; onResult fills the list and plays the first node. When the screen player is ready,
 * onReady seeks to an optional start time, flattens bundleMode into scoList and starts three
 * timers: one counts studied seconds, one submits at sco boundaries and one submits every five
 * minutes. onPause stores the playback position per course, and onDestroy cancels the timers,
 * submits a final record and releases both players. Subclasses must call setContentLayout before
 * onCreate and may override initCustomViews, updateCurrentItem and applyLayoutParams.
 */
package com.zaldevo.imooc.ui.scorm;

import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.store.StudyPositionStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.model.StudyPosition;
import com.zaldevo.imooc.logic.service.AsyncJob;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.ParseUtils;
import com.zaldevo.imooc.logic.utils.TimeUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.view.MySlidingDrawer;
import com.zaldevo.uikit.util.ScreenUtil;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MCScormSFPScreenBaseActivity extends MCBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, JalnorioMediaPlayerCommonFragment.OnProgressListener,
        JalnorioMediaPlayerCommonFragment.OnFullscreenListener, JalnorioMediaPlayerCommonFragment.OnPlayNextListener,
        JalnorioMediaPlayerCommonFragment.OnReadyListener, JalnorioMediaPlayerCommonFragment.OnSeekListener,
        ResultCallback {
    private static final String TAG = "MCScormSFPScreenBaseActivity";

    protected MySlidingDrawer nodeDrawer;
    protected ListView nodeList;
    protected TextView searchButton;
    protected EditText searchInput;
    /**
     * Node loader; onCreate assigns a ContentLoader, and the handler calls it with this activity
     * as the result callback.
     */
    protected ChapterPresenter scormLogic;

    /**
     * section is read from the "section" extra and is needed in non-local mode for sectionId,
     * courseId and position saving; bundleMode's children tree is flattened into scoList, and when
     * it is null no study time is recorded.
     */
    protected StudyItem section;
    protected CourseChapter bundleMode;
    /**
     * Start offset from the "startTime" extra, parsed to seconds in onReady and cleared there, so
     * later onReady calls do not seek again.
     */
    private String startTime;

    /**
     * Both nodes are set together by playNode and jumpToNode; selectedNode decides which row the
     * adapter highlights and where playNext continues.
     */
    protected TreeNode selectedNode;      // 当前选中的节点
    protected TreeNode playingNode;       // 当前正在播放的节点

    /**
     * Non-folder nodes whose path is neither null nor the text "null"; filterNodes refills the
     * adapter from this list.
     */
    protected List<TreeNode> nodes = new ArrayList<TreeNode>();
    /**
     * Nodes with a non-empty remark, shown only if a subclass assigns linkAdapter.
     */
    protected List<TreeNode> linkNodes =  new ArrayList<TreeNode>();
    /**
     * Depth-first flattening built by buildScoList: each chapter, then each of its scos, then that
     * sco's children; the submit timer scans it from index 2.
     */
    protected List<CourseChapter> scoList = new ArrayList<CourseChapter>();
    /**
     * Height-to-width ratio per fragment container id, read by arrangeFragment; a ratio under 0.1
     * selects the half-screen height.
     */
    protected Map<Integer, Double> ratioMap = new HashMap<Integer, Double>();

    protected JalnorioMediaPlayerCommonFragment screenFragment;
    protected JalnorioMediaPlayerCommonFragment pptFragment;
    protected QuickAdapter nodeAdapter;
    protected QuickAdapter linkAdapter;

    /**
     * The sco whose study seconds are being counted; the submit timer moves it forward or sets it
     * to null after the last entry, and submitRecord sends it.
     */
    protected CourseChapter currentSco;
	protected String courseId;
    protected String sectionId;
    /**
     * Holds stored playback positions, queried by course id in restorePlayPosition and onPause.
     */
    StudyPositionStore dbHelper;
    
    /**
     * Layout passed to setContentView in onCreate, so it has to be set before super.onCreate runs.
     */
    private int layoutRes;
    /**
     * Seconds of real playback since the last submit; the position timer increments it and
     * submitRecord reads and zeroes it, both under the activity's lock.
     */
    private long studyCountSeconds;

    /**
     * True when the "isLocal" extra is set; course and section ids then come straight from the
     * intent, and nodes always load offline.
     */
    private boolean localMode;
    private View guideView;

    /**
     * These timers are static, so they are shared by every instance of the activity; each start
     * method cancels the previous timer and onDestroy cancels and nulls all three.
     */
    private static Timer positionTimer;
    private static Timer submitTimer;
    private static Timer heartbeatTimer;

    public MCScormSFPScreenBaseActivity() {
        super();
        this.studyCountSeconds = 0l;
    }

	/**
	 * Created with the activity on the main thread, so its messages run there. Message 0 loads the
	 * node list and message 1 re-runs onSeek with the current screen position, which lets the
	 * submit timer's thread reach updateCurrentItem on the UI thread.
	 */
	private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what == 0 ) {
                if(localMode){
                    scormLogic.loadOfflineNodes(courseId, sectionId, ResourceType.MC_SCORM_TYPE, MCScormSFPScreenBaseActivity.this, MCScormSFPScreenBaseActivity.this);
                }else{
                    // A download task is looked up under the section id plus "SFP"; only a
                    // completed download switches a non-local section to offline nodes.
                    DownloadTask downloadTask = DbSession.taskMap.get(sectionId + "SFP");
                    if( downloadTask != null && downloadTask.getItem().isCompleted() ) {
                        scormLogic.loadOfflineNodes(courseId, sectionId, ResourceType.MC_SCORM_TYPE, MCScormSFPScreenBaseActivity.this, MCScormSFPScreenBaseActivity.this);
                    } else {
                        scormLogic.loadOnlineNodes(section, MCScormSFPScreenBaseActivity.this, MCScormSFPScreenBaseActivity.this);
                    }
                }
            }else if (msg.what==1){
            	onSeek(screenFragment.getPlayer().getCurrentPosition());
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * if the activity have other button ,such as back buton,this method can be override
     */
    public void initCustomViews(){
    }

    @Override
	public void onClick(View v) {
		// Search filters the list and hides the keyboard; the guide's button dismisses the guide
		// for good.
		if (v.getId() == R.id.tv_search) {
			filterNodes(searchInput.getText().toString());
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		} else if (v.getId() == R.id.iv_test_know) {
			this.guideView.setVisibility(View.GONE);
			// Saving "1" under this key makes initViews hide the guide on every later launch.
			ConfigStore.putValue(this, "videoFistGuide", "videoFistGuide", "1");
			View v1 = this.findViewById(R.id.rv_bottom);
			if (v1 != null) {
				v1.setVisibility(View.VISIBLE);
			}
		}
	}

    public void setContentLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * 根据输入进行过滤
     */
	private void filterNodes(String pattern) {
		if (TextUtils.isEmpty(pattern)) {
			nodeAdapter.clear();
			nodeAdapter.addAll(nodes);
		} else {
			List<TreeNode> result = new ArrayList<TreeNode>();
			for (TreeNode node : nodes) {
				if (node.getPath().contains(pattern)) {
					result.add(node);
				}
			}
			nodeAdapter.clear();
			nodeAdapter.addAll(result);
			if (result.size() == 0) {
				ToastUtil.show(this, "没有符合条件的结果");
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyboard starts hidden, and the window resizes instead of being covered when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, since initViews finds the fragments and
        // views in it.
        setContentView(layoutRes);
        initViews();

        // 获取跳转信息，根据跳转信息进行解析，获得当前节点的位置
        dbHelper = new StudyPositionStore(this);

        // When the intent has no extras, section, bundleMode and startTime stay null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            section = (StudyItem) bundle.getSerializable("section");
            bundleMode=(CourseChapter) bundle.getSerializable("bundleMode");
            startTime = bundle.getString("startTime");
        }

        // 节点列表
        nodeDrawer = (MySlidingDrawer) findViewById(R.id.sd_node_drawer);
        nodeList = (ListView) findViewById(R.id.section_list);

        // Rows are redrawn with a highlight icon and text style when their node id equals the
        // selected node's id; all other rows get the normal style.
        nodeAdapter = new QuickAdapter(this, R.layout.sfp_item_layout) {
            protected void bindNode(AdapterViewHolder helper, TreeNode item) {
                // 设置节点的点击状态
		        TextView tv = (TextView) helper.getView(R.id.tv_node_name);
		        String id = selectedNode == null ? "" : selectedNode.getNodeId();
		        tv.setText(item.getPath());

		        if (id.equals(item.getNodeId())) {
		        	helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_current);
		        	tv.setTextAppearance(MCScormSFPScreenBaseActivity.this, R.style.sfp_item_current_name);
				} else {
					helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_normal);
					tv.setTextAppearance(MCScormSFPScreenBaseActivity.this, R.style.sfp_item_name);
				}
            }

            @Override
            protected void convert(AdapterViewHolder helper, Object item) {
                bindNode(helper, (TreeNode) item);
            }
        };

        nodeList.setAdapter(nodeAdapter);
        nodeList.setOnItemClickListener(this);
        scormLogic = new ContentLoader();
        // In non-local mode the course id is the section's page content, or the first child's cid
        // of bundleMode when that is empty.
        localMode = getIntent().getBooleanExtra("isLocal", false);
        if(localMode){
        	courseId = getIntent().getStringExtra("courseId");
            sectionId = getIntent().getStringExtra("sectionId");
        } else {
            sectionId = section.getId();
            courseId = section.getPageContent();
            if (TextUtils.isEmpty(courseId)) {
                courseId = this.bundleMode.getChildren().get(0).getCid();
            }
        }

        // Node loading runs through the handler 300 ms later, after the fragments have been
        // arranged below.
        messageHandler.sendEmptyMessageDelayed(0, 300);

        // 视频、PPT显示
        arrangeFragment(screenFragment, ratioMap.get(R.id.fm_video_screen));
        arrangeFragment(pptFragment, ratioMap.get(R.id.fm_video_ppt));
    }
    
    /**
     * 恢复上次保存的播放位置
     */
    private void restorePlayPosition(){
		String userId = ConfigStore.getConfig(AppConstants.USER_ID_KEY, MoocApplication.getAppContext()).toString();
        String siteCode = ConfigStore.getConfig(AppConstants.SITE_CODE_KEY, MoocApplication.getAppContext()).toString();

        String dbUserId = null;
        String dbSiteCode = null;
        String dbCourseId = null;
        String dbCurrentPosition = null;
        String dbNodeID = null;

        if (!TextUtils.isEmpty(courseId)) {
            for(StudyPosition position: dbHelper.queryPositions(courseId)) {
                dbCurrentPosition = position.getCurrentPosition();
                dbSiteCode = position.getSiteCode();
                dbCourseId = position.getCourseId();
                dbUserId = position.getUserId();
                dbNodeID = position.getNodeId();

                Logger.error(getPageName(), getPageName()+"getCurrentPosition getCourseId = "+position.getCourseId());
                Logger.error(getPageName(),getPageName()+"getCurrentPosition getNodeId = "+position.getNodeId());
                Logger.error(getPageName(),getPageName()+"getCurrentPosition getSiteCode = "+position.getSiteCode());
                Logger.error(getPageName(),getPageName()+"getCurrentPosition getUserId = "+position.getUserId());
                Logger.error(getPageName(),getPageName()+"getCurrentPosition getCourseceCurrentPosition = "+position.getCurrentPosition());
            }
        }

        // With no stored rows the db values stay null, the equals checks fail, and playback is not
        // moved.
        if(userId.equals(dbUserId) && siteCode.equals(dbSiteCode) && courseId.equals(dbCourseId)){
            if(!TextUtils.isEmpty(dbCurrentPosition) && dbNodeID.equals(sectionId)) {
            	int totalLen = screenFragment.getPlayer().getDuration();
                int currentPostion = Integer.parseInt(dbCurrentPosition);
                Logger.error(getPageName(),getPageName()+"getCurrentPosition totalLen = "+totalLen);
                if (currentPostion >= totalLen) {
                	currentPostion = 0;
                }
                screenFragment.seekTo(currentPostion);
                pptFragment.seekTo(currentPostion);
                onSeek(currentPostion);
                
            }
        }
    }

    /**
     * Wires the two fragments to each other as parents: seek and fullscreen events come from both,
     * progress and ready only from the screen fragment, and play-next only from the slide
     * fragment.
     */
    private void initViews() {
        this.initCustomViews();

        searchButton = (TextView) findViewById(R.id.tv_search);
        searchInput = (EditText) findViewById(R.id.ev_search);
        searchButton.setOnClickListener(this);

        guideView = findViewById(R.id.rl_guide);
        ImageView hintv = (ImageView) this.findViewById(R.id.iv_test_finger);
        hintv.setImageResource(R.drawable.guide_sfp_hint_graphic);
        ImageView guideViewBtn = (ImageView) this.findViewById(R.id.iv_test_know);
        guideViewBtn.setOnClickListener(this);
        // The guide stays in front of the layout until its button stores "1".
        if ("1".equals(ConfigStore.getValue(this, "videoFistGuide", "videoFistGuide"))) {
            this.guideView.setVisibility(View.GONE);
            View v = this.findViewById(R.id.rv_bottom);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            this.findViewById(R.id.rl_guide).bringToFront();
        }

        screenFragment = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentById(R.id.fm_video_screen);
        pptFragment = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentById(R.id.fm_video_ppt);
        screenFragment.setContainerId(R.id.fm_video_screen);
        pptFragment.setContainerId(R.id.fm_video_ppt);

	    // Only the screen fragment's player is marked master.
	    screenFragment.getPlayer().setMaster(true);

        screenFragment.setParentPlayerFragment(pptFragment);
        pptFragment.setParentPlayerFragment(screenFragment);

        screenFragment.setSeekListener((JalnorioMediaPlayerCommonFragment.OnSeekListener) this);
        pptFragment.setSeekListener((JalnorioMediaPlayerCommonFragment.OnSeekListener) this);

        screenFragment.setFullscreenListener((JalnorioMediaPlayerCommonFragment.OnFullscreenListener) this);
        pptFragment.setFullscreenListener((JalnorioMediaPlayerCommonFragment.OnFullscreenListener) this);

        screenFragment.setProgressListener((JalnorioMediaPlayerCommonFragment.OnProgressListener) this);
        pptFragment.setPlayNextListener((JalnorioMediaPlayerCommonFragment.OnPlayNextListener) this);
        screenFragment.setReadyListener((JalnorioMediaPlayerCommonFragment.OnReadyListener) this);
    }

    /**
     * Back while fullscreen returns both fragments to portrait layout, sets result code 100 and
     * consumes the key, so the activity stays open; any other key goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if( keyCode == KeyEvent.KEYCODE_BACK && screenFragment != null && screenFragment.isFullscreen() ) {
            //横屏状态下退出到竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.pptFragment.exitFullscreen();
            this.screenFragment.exitFullscreen();
            this.setResult(100);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * 根据视频、PPT是否全屏设置窗口
     */
    public void arrangeFragment(JalnorioMediaPlayerCommonFragment fragment, Double ratio) {
        int height = ScreenUtil.getInstance(this).getScreenHeight(this);

        int screenWidth  = ScreenUtil.getInstance(this).getScreenWidth(this);
        boolean isFullScreen = fragment.isFullscreen();
        Logger.debug(getPageName(), "三分屏切换视图 ： "+fragment.getContainerId()+"->"+isFullScreen);

        // 获取视图
        View fragmentView = fragment.getView();
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragmentView.getLayoutParams();
	    RelativeLayout.LayoutParams nodeDrawerParams = (RelativeLayout.LayoutParams) nodeDrawer.getLayoutParams();

        if (isFullScreen) {
            // The screen fragment, fullscreen, becomes a small overlay brought above the slide
            // view.
            if (fragment.getContainerId() == R.id.fm_video_screen) {
                layoutParams.height = (int) getResources().getDimension(R.dimen.mooc_135_dp);
                layoutParams.width = (int) getResources().getDimension(R.dimen.mooc_180_dp);
                fragment.hideController();
                fragment.setControllerVisible(false);
                fragment.setTouchDragEnabled(true);

                fragment.getView().bringToFront();
            } else {
                layoutParams.height = height;
                layoutParams.width = screenWidth;
                fragment.setControllerVisible(true);

                // Rule value 0 drops the anchor that normally keeps the slide view below the
                // screen view, so it can cover the whole screen.
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                nodeDrawerParams.width = (int) getResources().getDimension(R.dimen.mooc_450_dp);
            }
            // The drawer ignores touches across the controller's height plus 20 px at the bottom,
            // which keeps the player controls usable.
            nodeDrawer.setBottomTouchOffset(fragment.getControllerHeight() + 20);
        } else {
            layoutParams.width = screenWidth;

            // A missing or tiny ratio falls back to half the screen minus the status bar; for
            // example (1920 − 60) / 2 = 930.
            if (ratio < 0.1) {
                layoutParams.height = (height - ScreenUtil.getInstance(this).getStatusBarHeight(this)) / 2;
                Logger.debug("MCScormSFPScreenBaseActivity", "宽高为：" + layoutParams.width + " - " + layoutParams.height);
            } else {
                layoutParams.height = (int)(layoutParams.width * ratio);
            }

            // The slide view sits under the screen view with its controller hidden; the screen
            // view loses margins and dragging, and the drawer fills the height left under it.
            if (fragment.getContainerId() == R.id.fm_video_ppt) {
                fragment.hideController();
                fragment.setControllerVisible(false);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.rightMargin = 0;

                fragment.setControllerVisible(true);
                fragment.setTouchDragEnabled(false);
                nodeDrawerParams.width = screenWidth;
                nodeDrawerParams.height = height - layoutParams.height;
                nodeDrawerParams.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
            }
            nodeDrawer.setBottomTouchOffset(0);
        }

        // Subclasses get the final params before they are applied to the view.
        this.applyLayoutParams(screenWidth, height, layoutParams);

        fragmentView.setLayoutParams(layoutParams);
	    // Both the player's display view and the fragment view are redrawn so the new size shows
	    // at once.
	    if (fragment.getPlayer().getDisplayView() != null) {
		    fragment.getPlayer().getDisplayView().invalidate();
	    }
        fragmentView.invalidate();

        nodeDrawer.setLayoutParams(nodeDrawerParams);
	    // The drawer is raised last so it stays on top of the rearranged fragments.
	    nodeDrawer.bringToFront();
    }

    /**
     * Empty hook called by arrangeFragment with the screen size; overrides may change params
     * before they are applied.
     */
    public void applyLayoutParams(int width, int height, RelativeLayout.LayoutParams params) {

    }

    /**
     * Any fullscreen toggle hides the guide and lays the toggled fragment out again with its own
     * ratio.
     */
    @Override
    public void onFullscreenToggled(JalnorioMediaPlayerCommonFragment fragment) {
        if (guideView != null) {
            if (guideView.getVisibility() != View.GONE) {
                guideView.setVisibility(View.GONE);
            }
        }
        Double ratio = ratioMap.get(fragment.getContainerId());
        this.arrangeFragment(fragment, ratio);
    }

    @Override
    public void playNext(View view) {
        int index = nodeAdapter.getItems().indexOf(this.selectedNode);
        if( index < 0 ) {
            ToastUtil.show(this, "当前节点不存在？");
            return;
        }

        if( index == (nodeAdapter.getItems().size() - 1) ) {
            ToastUtil.show(this, "已经是最后一个了呢~");
            return;
        }
        TreeNode node = (TreeNode) nodeAdapter.getItems().get(index + 1);
        this.jumpToNode(node);
        ToastUtil.show(this, "开始播放下一节点 ： " + node.getPath());
    }

    @Override
    public void onResult(ApiResult2 apiResult, List list) {
        if (apiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
            if (list != null && list.size() > 0) {
                if (list.size() == 1) {
                    TreeNode node = (TreeNode)list.get(0);
                    ToastUtil.show(this, node.getPath());
                } else {
                    for (Object obj : list) {
                        TreeNode node = (TreeNode) obj;
                        if (node.isFolder()) {
                            continue;
                        }
                        // The literal text "null" is excluded as well as a real null path.
                        if (node.getPath() != null && !"null".equals(node.getPath())) {
                            nodes.add(node);
                        }
                        if (!TextUtils.isEmpty(node.getRemark())) {
                            linkNodes.add(node);
                        }
                    }
                    nodeAdapter.addAll(nodes);
                    if (linkAdapter != null) {
                        linkAdapter.addAll(linkNodes);
                    }
                    if( nodes.size() > 0 ) {
                        this.playNode(nodes.get(0));
                    } else {
                        ToastUtil.show(this, "节点数量为空");
                    }
                }
            } else {
                ToastUtil.show(this, "没有节点信息");
            }
        } else if (apiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_EMPTY) {
            ToastUtil.show(this, "节点信息不存在！");
        } else {
            ToastUtil.show(this, "未知错误！");
        }
    }

    /**
     * The parent node holds the media: the screen fragment gets its video URL and the slide
     * fragment its PPT URL, and the node becomes both playing and selected.
     */
    private void playNode(TreeNode node) {
        screenFragment.playUrl(node.getParent().getVideoUrl());
        pptFragment.playUrl(node.getParent().getPptUrl());
        this.playingNode = node;
        this.selectedNode = node;

        Logger.debug(this.getPageName(), "播放视频地址: " + node.getParent().getVideoUrl());
        Logger.debug(this.getPageName(), "播放ppt地址: " + node.getParent().getPptUrl());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The node comes from the adapter's items, so positions refer to the filtered list shown
        // on screen.
        TreeNode node = (TreeNode) parent.getAdapter().getItem(position);
        this.jumpToNode(node);

        if (nodeDrawer.isOpened()) {
            nodeDrawer.close();
        }
    }

    /**
     * Nodes whose parents share a description share the same media, so both players seek to the
     * node's sort order, used as a millisecond position; a different description loads the new
     * parent's media through playNode.
     */
    private void jumpToNode(TreeNode node) {
        String curPPT = this.selectedNode == null ? "" : this.selectedNode.getParent().getDescription();
        String targetPPT = node.getParent().getDescription();
        if (curPPT.equals(targetPPT)) {
            Logger.debug(this.getPageName(), "跳转到--" + node.getSortOrder());
            screenFragment.seekTo(node.getSortOrder());
            pptFragment.seekTo(node.getSortOrder());
            this.selectedNode = node;
            this.playingNode = node;
            this.onSeek(node.getSortOrder());
            Logger.debug(this.getPageName(), "跳转到--" + TimeUtil.formatTime(node.getSortOrder()));
        } else {
            this.playNode(node);
        }
    }
    /**
     * 跳转到指定位置后调用，子类可以覆盖
     */
    @Override
    public void onSeek(int position){
        updateCurrentItem(position);
	}

    /**
     * 根据播放位置更新当前节点，子类可以覆盖
     */
    public void updateCurrentItem(int position) {
    }

    @Override
    protected void onPause() {
    	String dbCourseId = null;
        if (section != null && !TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(section.getId())) {
            for (StudyPosition position : dbHelper.queryPositions(courseId)) {
                dbCourseId = position.getCourseId();
            }

            if( !TextUtils.isEmpty(dbCourseId) && courseId.equals(dbCourseId)) {
                dbHelper.updatePosition(courseId, section.getId(), "" + screenFragment.getPlayer().getCurrentPosition());
            } else {
                dbHelper.savePosition(courseId, section.getId(), "" + screenFragment.getPlayer().getCurrentPosition());
            }
        }

        if (screenFragment.getPlayer().isPlaying()) {
        	screenFragment.pausePlayback();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if( positionTimer != null ) {
            positionTimer.cancel();
            positionTimer = null;
        }

        if( submitTimer != null ) {
            submitTimer.cancel();
            submitTimer = null;
        }

        if( heartbeatTimer != null ) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        Logger.error("scoRecord", "################退出时提交#################");
        if(bundleMode != null) {
            this.submitRecord(currentSco, "exit");
        }

	    screenFragment.releasePlayer();
	    pptFragment.releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
	 * 播放准备完成：跳转到起始时间并初始化学习记录计时
	 */
	@Override
    public void onReady() {
        if(startTime != null) {
        	Logger.error("scoRecord", "skipStartTime："+startTime);
        	int sTime = (int)TimeUtil.parseSeconds(startTime);
        	Logger.error("scoRecord", "sTime："+sTime);
        	screenFragment.seekTo(sTime * 1000);
            pptFragment.seekTo(sTime * 1000);
            this.onSeek(sTime * 1000);
            startTime = null;
        }
        if(bundleMode == null) {
        	ToastUtil.showWithDuration(this, "没有获取到学习记录，本次学习无法记录学习进度", 1);
        } else {
            // The sco list must be built before restorePlayPosition and the timers, since they
            // read currentSco and the player duration.
            this.buildScoList();
            this.logPosition(this.currentSco);
            this.startTimers();
			
			restorePlayPosition();
        }
    }
    
    /**
     * Fills in end times for the children of each sco from start and total times in seconds. A
     * single child spans the whole duration. For several children the earlier ones end at start
     * plus total, and the last one gets the duration minus the earlier totals: with 600000 ms and
     * earlier totals 120 s and 180 s, the last one gets 300 s. The first child of each sco resets
     * study progress and becomes currentSco, so the last sco processed wins.
     */
    private void buildScoList() {
        this.scoList.clear();
        int totalLen = screenFragment.getPlayer().getDuration();
        for (CourseChapter chapter : bundleMode.getChildren()) {
            this.scoList.add(chapter);
            for(CourseChapter sco : chapter.getChildren()) {
                this.scoList.add(sco);
                long last_duration = 0;
                List<CourseChapter> children = sco.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    CourseChapter target = children.get(i);
                    if(i == children.size()-1 && i==0) {
                    	target.setTotalTime(TimeUtil.formatTime(totalLen));
                		target.setEndTime(TimeUtil.formatTime(totalLen));
                    }else if(i == children.size()-1) {
						// last_duration is in seconds and the duration in milliseconds, hence the
						// × 1000; if nothing is left, the last child gets a one-second total.
						if (totalLen - (last_duration * 1000) > 0) {
							target.setTotalTime(TimeUtil.formatTime(totalLen - last_duration * 1000));
							target.setEndTime(TimeUtil.formatTime((TimeUtil.parseSeconds(target.getStartTime()) + TimeUtil.parseSeconds(target.getTotalTime())) * 1000));
							target.setExpanded(true);
						} else {
							target.setTotalTime(TimeUtil.formatTime(1000));
							target.setEndTime(TimeUtil.formatTime((TimeUtil.parseSeconds(target.getStartTime()) + TimeUtil.parseSeconds(target.getTotalTime())) * 1000));
						}
					} else {
						long start_time = TimeUtil.parseSeconds(target.getStartTime());
						long total_time = TimeUtil.parseSeconds(target.getTotalTime());
						last_duration += total_time;
						target.setEndTime(TimeUtil.formatTime((start_time + total_time) * 1000));
					}
                    if( i == 0 ) {
                        currentSco = target;
                        currentSco.setStudyProgress(TimeUtil.formatTime(0));
                    }
                    this.scoList.add(target);
                }
            }
        }
    }

    /**
     * Counts one study second per tick, every second after a 300 ms delay, only while playing,
     * past the first 999 ms, and when the position changed since the last counted tick, so a
     * stalled or paused player adds nothing.
     */
    private void startTimers() {
        if( positionTimer != null ) {
            positionTimer.cancel();
        }

        if( submitTimer != null ) {
            submitTimer.cancel();
        }
        submitTimer = new Timer();
        // 开始计时
        positionTimer = new Timer();

        positionTimer.schedule(new TimerTask() {
        	long  lastPosition = 0;
            @Override
            public void run() {
            	long position = screenFragment.getPlayer().getCurrentPosition();

                // 播放中且位置发生变化时才计入一秒
                if (currentSco != null && screenFragment.getPlayer().isPlaying() && lastPosition != position && position > 999) {
                    synchronized (MCScormSFPScreenBaseActivity.this) {
                        studyCountSeconds++;
                    }
                    lastPosition = position;
                }
            }
        }, 300, 1000);

        // Runs each second on the timer thread and skips when nothing is counted, the player is
        // paused, or scoList holds only its first two entries. Positions are compared in whole
        // seconds: 125400 ms becomes 125.
        submitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	if(currentSco == null || !screenFragment.getPlayer().isPlaying() || scoList.size() <= 2) {
            		return;
            	}

                long positionS = (long) Math.floor(screenFragment.getPlayer().getCurrentPosition()/1000.0f);
                for(int i = 2; i<scoList.size(); i++){
                	CourseChapter sco = scoList.get(i);

                    // 与当前位置相比超过时标记，则更换对象
                	if( TimeUtil.parseSeconds(sco.getEndTime()) == positionS ) {
						Logger.debug("scoRecord", "positionSSS:"+screenFragment.getPlayer().getCurrentPosition()+",posS:"+TimeUtil.formatTime(positionS*1000));
						if(studyCountSeconds > 0 && currentSco != null) {
                    		messageHandler.sendEmptyMessage(1);
							Logger.error("scoRecord", "################到达结尾提交#################");
							Logger.error("scoRecord", "sco.getEndTime():" + sco.getEndTime() + ",position:" + positionS + ",title:" + sco.getTitle());
							submitRecord(currentSco, null);
                            if (i != scoList.size() - 1) {
                                currentSco = scoList.get(i + 1);
                                Logger.error("scoRecord", "################下一个节点sco##############");
                                logPosition(currentSco);
                            } else {
                                currentSco = null;
                            }
                        }
                        return;
                    }else if(TimeUtil.parseSeconds(sco.getStartTime()) < positionS && positionS < TimeUtil.parseSeconds(sco.getEndTime()) && !sco.getScoId().equals(currentSco.getScoId())) {
                    	Logger.error("scoRecord", "################切换节点提交##############");
                        submitRecord(currentSco, null);
                    	currentSco = sco;
						Logger.error("scoRecord", "################切换后sco##############");
						logPosition(currentSco);
                        return;
                    }
                }
            }
        }, 300, 1000);
        
        startSubmitTimer();
    }

    /**
     * Submits every five minutes, with the first run after five minutes; submitRecord restarts it
     * after each non-exit submit, so the interval counts from the latest submit.
     */
    private void startSubmitTimer() {
        if( heartbeatTimer != null ) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	submitRecord(currentSco, null);
            }
        }, 5*60*1000,5*60*1000);
    }
    
    /**
     * Does nothing until at least one second is counted and a sco is given. The background job
     * takes the count and zeroes it under the lock, so ticks counted during the upload go into the
     * next record.
     */
    private void submitRecord(final CourseChapter sco, final String type) {
		if (studyCountSeconds > 0 && sco != null) {
			AsyncJob job = new AsyncJob(new CacheTaskCallback() {
				@Override
				public String doInBackground(AsyncJob job) {
					long countTime;
					synchronized (MCScormSFPScreenBaseActivity.this) {
						countTime = studyCountSeconds;
						studyCountSeconds = 0;
					}
					// The counted seconds travel in the parent cid field; logPosition prints that
					// field as the study time.
					sco.setParentCid(""+countTime);
					Logger.error("scoRecord", "----------------提交学习记录 begin------------");
					logPosition(sco);
					Logger.debug("scoRecord", "----------------------------");
					ScormRecordSync.postScoRecord(sco, createSaveCallback(), MCScormSFPScreenBaseActivity.this);
					return null;
				}
			});
			job.execute(1000);
			if (!"exit".equals(type)) {
				startSubmitTimer();
			}
		}
    }
    
    /**
     * Logs the rounded and exact player positions, the sco's time fields, and the pending count
     * formatted as a time.
     */
    private void logPosition(CourseChapter sco) {
    	Logger.debug("scoRecord","position:"+TimeUtil.formatTime((long) Math.floor(screenFragment.getPlayer().getCurrentPosition()/1000.0f)*1000)+",getCurrentPosition:"+screenFragment.getPlayer().getCurrentPosition());
		Logger.debug("scoRecord", "start_time:"+sco.getStartTime()+",endTime:"+sco.getEndTime());
		Logger.debug("scoRecord", "total_time:"+sco.getTotalTime()+",start_study_time:"+sco.getStudyProgress()+",countTime:"+TimeUtil.formatTime(studyCountSeconds*1000));
		Logger.debug("scoRecord", "scoId:"+sco.getScoId()+",study_time:"+sco.getParentCid());
    }

    @Override
    public void onProgress(int position) {
        updateCurrentItem(position);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	Logger.error("MCScormSFPScreenBaseActivity", "MCScormSFPScreenBaseActivity***height = "+this.screenFragment.getView().getMeasuredHeight());
    	nodeDrawer.setNoTouchScope(this.screenFragment.getView().getMeasuredHeight());
    }

    /**
     * On success the server's sco id and total study time are stored with the pending study time
     * set to "0". On failure the request's study_time is added to the value already stored for
     * that sco id and written back, so 30 failed seconds on a stored 45 leave 75 for a later
     * upload.
     */
    private ResultCallback createSaveCallback() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(ApiResult2 apiResult, List list) {
                Logger.debug("saveScoRecord","saveSco code:"+apiResult.getCode());
                if(apiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS){
                	if("saveScoRecord".equals(apiResult.getRequestName())){
                		Logger.error("saveScoRecord","saveSco result:"+apiResult.getContent());
                		
                		try {
							JSONObject result=new JSONObject(apiResult.getContent());
							// data and sco are read as strings and parsed again, which handles
							// either nested objects or JSON text.
							JSONObject data=new JSONObject(result.getString("data"));
							JSONObject scoResult  = new JSONObject(data.getString("sco"));
							if(scoResult != null){
								CourseChapter sco = new CourseChapter();
								sco.setId(String.valueOf(scoResult.get("id")));
								sco.setParentCid("0");
								Object total_study_time = scoResult.get("total_study_time");
								if(total_study_time != null) {
									sco.setTotalStudyTime(String.valueOf(total_study_time));
								}
								Logger.debug("syncSco", "updatesco study_time=0, scoid:"+scoResult.get("id"));
								ScormRecordSync.updateScoInDb(sco, MCScormSFPScreenBaseActivity.this);
		                    }
                		} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }else{	// 提交失败，存入数据库待之后提交
					if ("saveScoRecord".equals(apiResult.getRequestName())) {
						Logger.error("saveScoRecord", "saveSco result:" + apiResult.getContent());
						RequestInfo requestInfo = (RequestInfo) list.get(0);
						if(requestInfo != null) {
							Map<String, String> pamrams = requestInfo.params;
							CourseChapter sco = new CourseChapter();
							sco.setId(pamrams.get("sco_id"));
							if (pamrams.get("total_time") != null) {
								sco.setTotalTime(pamrams.get("total_time"));
							}
							// The sco id is quoted and escaped by sqlEscapeString before it goes
							// into the query filter.
							String filter = " and sco_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(sco.getScoId())) + " ";
							Integer study_time = ParseUtils.parseInteger(pamrams.get("study_time"));
							List<CourseChapter> scos = ScormRecordSync.scoDao.queryScos(MCScormSFPScreenBaseActivity.this, filter);
							if (scos != null && scos.size() > 0) {
								study_time += ParseUtils.parseInteger(scos.get(0).getParentCid());
							}
							sco.setParentCid("" + study_time);
							ScormRecordSync.scoDao.updateSco(MCScormSFPScreenBaseActivity.this, sco);
						}
					}
                }
            }
        };

        return resultCallback;
    }
}
