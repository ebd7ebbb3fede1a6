/*
 * Shows a course's study record as a tree list of chapters, sections and SCOs, with study time,
 * status and progress for each row. init reads the course tree and item from the intent extras,
 * initListAdapter flattens the tree into TreeNodeBean rows, and a TreeListAdapter renders them in
 * the pull-to-refresh view. A header pull reloads the data. Offline it rereads the tree from
 * ScormRecordSync.scoDao. Online, loadScoRecords fetches the tree, stores it locally in a
 * background job and posts message 0, whose handler rereads the local tree and rebuilds the rows
 * through showScoTree. Returning from request code 100 starts the same reload after a one-second
 * delay.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.quabetra.AppResources;
import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.AsyncJob;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.utils.ParseUtils;
import com.zaldevo.imooc.logic.utils.TimeUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.tree.TreeListAdapter;
import com.zaldevo.imooc.ui.tree.TreeNodeBean;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MCScormScoRecordActivity extends MCBaseActivity implements
        MCPullToRefreshView.OnHeaderRefreshListener {
    private static final String TAG = MCScormScoRecordActivity.class.getName();

    private BaseTitleView titleView;
    private MCPullToRefreshView listView;
    /**
     * Replaced rather than updated whenever the rows are rebuilt; each rebuild sets a new adapter
     * on listView.
     */
    private TreeListAdapter<TreeNodeBean> adapter;
    /**
     * The flattened rows, filled by initListAdapter; showScoTree clears the list before refilling
     * it.
     */
    private List<TreeNodeBean> items;
    /**
     * Passed unchanged to every TreeListAdapter built here.
     */
    private int recordType = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_synrecord_layout);
        init();
    }

    /**
     * Requires the extras "section" and "bundleMode"; if the bundle is null or either extra is
     * missing, these lookups or initListAdapter throw. The rows must be built before the adapter,
     * which receives the list. If the adapter constructor throws IllegalAccessException, the trace
     * is printed and the list is left without an adapter.
     */
    private void init() {
        Bundle bundle = this.getIntent().getExtras();
        section = (StudyItem) bundle.getSerializable("section");
        bundleMode = (CourseChapter) bundle.getSerializable("bundleMode");
        offLine = bundle.getBoolean("isOffLine");
        titleView = (BaseTitleView) findViewById(AppResources.IdResources.rl_titile);
        listView = (MCPullToRefreshView) findViewById(AppResources.IdResources.synrecord_listV);
        listView.setOnHeaderRefreshListener(this);
        initListAdapter();
        try {
            adapter = new TreeListAdapter<TreeNodeBean>(listView, this, items,
                    recordType, section, bundleMode, offLine);
            listView.setDataAdapter(adapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per top chapter, then for each section its SCO rows followed by the section's
     * own row. The section row is added last because its study time and percentage are known only
     * after its SCOs are summed. Top chapter rows always show zero study time.
     */
    private void initListAdapter() {
        items = new ArrayList<TreeNodeBean>();
        // Prints at most two fraction digits, e.g. 66.666... as "66.67" and 50.0 as "50".
        DecimalFormat format = new DecimalFormat("##.##");
        for (CourseChapter first : bundleMode.getChildren()) {
            TreeNodeBean firstB = new TreeNodeBean(1, 0, first.getTitle(), null, null, null,
                    first.getTotalTime(),TimeUtil.formatMillis(0));
            items.add(firstB);
            for (CourseChapter sec : first.getChildren()) {
                TreeNodeBean secB = new TreeNodeBean(2, 1, sec.getTitle(), null, null, null,
                        sec.getTotalTime(),TimeUtil.formatMillis(0));
                // Per-section sums: studied seconds, SCO length in seconds, and the count of SCOs
                // counted as completed.
                long totalTime = 0;
                long totalLength = 0;
                double achieveScoList = 0;
                for (CourseChapter sco : sec.getChildren()) {
                    // Study time in seconds is the total study time plus the integer value held in
                    // parentCid. loadScoRecords() writes stored study time into parentCid. Integer.parseInt
                    // throws if the total study time is not a number.
                    int studyTme = Integer.parseInt(sco.getTotalStudyTime()) + ParseUtils.toInteger(sco.getParentCid()).intValue();
                    TreeNodeBean thirdB = new TreeNodeBean(3, 2, sco.getTitle(), null, null, sco.getStartTime(),
                            sco.getTotalTime(),TimeUtil.formatMillis(studyTme*1000));

                    totalTime += studyTme;
                    // status: "0" completed, "1" started, "2" not started
                    if ("completed".equals(sco.getStatus()) || studyTme > (TimeUtil.toSeconds(sco.getTotalTime())*0.8)) {
                        achieveScoList += 1;
                        thirdB.setStatus("0");
                    } else  if ("incomplete".equals(sco.getStatus()) || studyTme>0) {
                        thirdB.setStatus("1");
                    } else {
                        thirdB.setStatus("2");
                    }
                    items.add(thirdB);
                    totalLength += TimeUtil.toSeconds(sco.getTotalTime());
                    // For non-SCORM items this is recomputed after every SCO against the summed
                    // length of the SCOs so far. For example, 300 s accumulated against 600 s
                    // gives "50". Results over 100 are clamped to "100".
                    if(section.getItemType() != ItemType.MC_SCORM_TYPE) {
                        secB.setStudyTime(TimeUtil.formatMillis(totalTime*1000));

                        double schedu = totalLength > 0 ? totalTime * 1.0
                                / totalLength * 100 : 0;
                        if(schedu > 100) {
                            secB.setPercentage("100");
                        } else{
                            secB.setPercentage(format.format(schedu));
                        }
                    }

                }
                // For SCORM items the section percentage is the share of completed SCOs, e.g. 3 of
                // 4 gives "75"; a section without SCOs gets "0" and zero study time.
                if(section.getItemType() == ItemType.MC_SCORM_TYPE) {
                    int secotr_childCount = sec.getChildren().size();
                    secB.setStudyTime(TimeUtil.formatMillis(totalTime*1000));
                    secB.setPercentage(format.format(secotr_childCount > 0
                            ? achieveScoList / secotr_childCount * 100 : 0));
                }
                items.add(secB);
            }
        }
    }

    /**
     * Returns the type of the first SCO in tree order, skipping sections that have no SCOs, or
     * null when no section has any.
     */
    private String getChapterType(CourseChapter first) {
        for (CourseChapter sec : first.getChildren()) {
            for (CourseChapter sco : sec.getChildren()) {
                return sco.getType();
            }
        }
        return null;
    }

    /**
     * Replaced by each tree passed to showScoTree.
     */
    CourseChapter bundleMode;
    StudyItem section;
    ArrayList<CourseChapter> scoNodes;
    boolean offLine;

    /**
     * The refresh header is closed as soon as any result arrives. On success the "data" string is
     * parsed into a chapter tree; a null or childless tree returns without touching the list.
     * Parse errors show a failure toast, as do the network-failure and failure result codes; any
     * other code changes nothing.
     */
    public void loadScoRecords(StudyItem studyItem) {
        ScormRecordSync.scoDao.loadScos(new LoadCallback() {
            @Override
            public void onResult(ApiResult2 result, JSONObject objs) {
                listView.onHeaderRefreshComplete();
                if(result.getResultCode()==ResultCode.MC_RESULT_CODE_SUCCESS){
                    try {
                        String obj = objs.getString("data");
                        final CourseChapter chapter = (CourseChapter) new CourseChapter().parse(obj);
                        if (chapter == null
                                || (chapter.getChildren() == null || chapter
                                .getChildren().size() <= 0)) {
                            return;
                        }
                        // Runs off the UI thread: it stores the fetched tree, reads back this
                        // item's stored SCO rows that have study time, and copies their parentCid
                        // values onto the matching nodes of the fetched tree before signalling the
                        // handler.
                        AsyncJob task = new AsyncJob(new CacheTaskCallback() {
                            @Override
                            public String doInBackground(AsyncJob job) {
                                ScormRecordSync.saveScoTree(chapter, null,MCScormScoRecordActivity.this);
                                // 更新SCO的时间数据
                                String sql = "  and fk_parent_id="
                                        + DatabaseUtils.sqlEscapeString(String.valueOf(studyItem.getId()))
                                        + " and study_time>0  ";
                                List<CourseChapter> list = ScormRecordSync.scoDao
                                        .queryScos(MCScormScoRecordActivity.this, sql);
                                if (list != null && list.size() > 0) {
                                    Iterator<CourseChapter> secItr = chapter.getChildren().iterator();
                                    while (secItr.hasNext()) {
                                        CourseChapter sec = secItr.next();
                                        // Stored rows are matched by id against the nodes one
                                        // level below each SCO of every section; nodes without a
                                        // match keep their parentCid.
                                        for (CourseChapter sco : sec.getChildren()) {
                                            for (CourseChapter scoStudy : list) {
                                                for (CourseChapter scoInfo : sco.getChildren()) {
                                                    if (scoStudy.getId().equals(scoInfo.getId())) {
                                                        scoInfo.setParentCid(ParseUtils.toInteger(scoStudy.getParentCid()) + "");
                                                    }
                                                }
                                            }

                                        }
                                    }

                                }
                                // The handler was created on the main thread, so the rows are
                                // rebuilt there; for message 0 it reads the tree back from the
                                // local store instead of using obj.
                                Message mm2 = handler.obtainMessage();
                                mm2.what = 0;
                                mm2.obj = chapter;
                                handler.sendMessage(mm2);
                                return null;
                            }
                        });
                        task.execute(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(MCScormScoRecordActivity.this,"请求数据失败");
                    }
                }else if(result.getResultCode()==ResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
                    ToastUtil.showToast(MCScormScoRecordActivity.this,"网络连接失败");
                }else if(result.getResultCode()==ResultCode.MC_RESULT_CODE_FAILURE){
                    ToastUtil.showToast(MCScormScoRecordActivity.this,"请求数据失败");
                }
            }
        }, this, studyItem.getId());

    }
    /**
     * Ignores a null or childless tree and keeps the current rows; otherwise the tree becomes the
     * new bundleMode, and the rows and adapter are rebuilt as in init.
     */
    private void showScoTree(CourseChapter mm) {
        if(mm==null||(mm.getChildren()==null||mm.getChildren().size()==0)){
            return;
        }
        items.clear();
        bundleMode=mm;
        initListAdapter();
        try {
            adapter = new TreeListAdapter<TreeNodeBean>(listView, this, items,
                    recordType, section, bundleMode, offLine);
            listView.setDataAdapter(adapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Message 0 rebuilds from the tree stored for the current section. Message 1 reloads from the
     * server, and its notify call runs before that load's result arrives.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                CourseChapter  modes= ScormRecordSync.scoDao.querySco(
                        MCScormScoRecordActivity.this, section.getId());
                showScoTree(modes);
            }
            else if(msg.what==1){
                loadScoRecords(section);
                adapter.notifyDataSetChanged();
            }
        }

    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 triggers a reload, one second later: message 0 when offline,
        // message 1 when online.
        if(requestCode==100) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        // Without a section the header is closed and nothing is reloaded.
        if(section!=null){
            // Offline, the refresh finishes here at once. Online, loadScoRecords()'s callback closes the
            // header.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showScoTree(ScormRecordSync.scoDao.querySco(
                        this, section.getId()));
                listView.onHeaderRefreshComplete();
                ToastUtil.showToast(this, "网络连接失败");
            } else {
                   loadScoRecords(section);

            }
        } else{
            listView.onHeaderRefreshComplete();
        }
    }
}
