/*
 * Serves as the abstract base for paged list fragments. A subclass supplies the adapter in
 * loadData, sends requests in requestData, and gets answers back through onResult. Pull-to-refresh
 * drives the shared page counter: the header resets it to 1, the footer increments it, and
 * onResult uses it to decide whether to replace the list, append to it, show an empty state or
 * show no more data. Two filter buttons open dialogs built from courseData, which loadCourseData
 * fills. Picking a filter, or receiving a "refreshByTypeCouser" broadcast, sets classTag and
 * courseTag and reloads the list from page 1. A second receiver refreshes the list for whichever
 * actions were passed to setActions.
 */
package com.zaldevo.imooc.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.CourseCategory;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.FunctionModel;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.view.GuidanceTipManager;
import com.zaldevo.uikit.dialog.CommonDialogFragment;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;
import com.zaldevo.uikit.toast.ToastUtil;

import cn.com.quabetra.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 列表页面的基类
 */
public abstract class BaseListFragment extends MCBaseV4Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback,
        MCPullToRefreshView.OnHeaderRefreshListener, MCPullToRefreshView.OnFooterRefreshListener {

    /**
     * Looked up in onCreateView. onActivityCreated then attaches the adapter and registers this
     * fragment for item clicks and pull-to-refresh.
     */
    public MCPullToRefreshView listView;
    /**
     * Must be assigned by the subclass in loadData, because onActivityCreated passes it to
     * setDataAdapter right after that call, and onResult and the filter reloads clear it and fill
     * it.
     */
    public QuickAdapter adapter;
    public View rootView;
    public ProgressBar progressBar;
    /**
     * One-based index of the page last requested. On a network failure onResult steps it back by
     * one. For example, if page 3 fails it drops to 2, so the next footer pull asks for page 3
     * again.
     */
    public int page = 1;
    /**
     * Index 0 is the class filter (tv_must_course) and index 1 is the course filter
     * (tv_check_course). Each view's tag holds the selected id, and null means no filter.
     */
    public TextView[] filterViews = new TextView[2];
    private BroadcastReceiver refreshReceiver;
    ContentLoader loader ;
    public String filterKey;
    // The filter in force (class and course tag), sent again with every page.
    public String classTag;
    public String courseTag;

    private BroadcastReceiver typeReceiver;

    /**
     * Actions for the refresh receiver. If null or empty, onActivityCreated registers no refresh
     * receiver.
     */
    private List<String> actions;

    /**
     * Called for the first load and on every header or footer pull, so it should send the current
     * page together with the active filter.
     */
    public abstract void requestData();

    /**
     * Runs first in onActivityCreated and must set adapter before that method attaches it.
     */
    public abstract void loadData();

    /**
     * Receives the item that the list's own adapter holds at the tapped position.
     */
    public abstract void onItemSelected(Object obj);

    //提供给子类获取从网络获取到的数据
    public void onDataReady(List list){
    }

    /**
     * The layout must contain mListView, tv_must_course, tv_check_course and pb_loading.
     * onCreateView uses all four lookups without a null check.
     */
    public int getLayoutId() {
        return AppResources.LayoutResources.common_list1_fragment;
    }

    public int getEmptyIconId() {
        return AppResources.DrawableResources.no_course_icon;
    }

    public String getEmptyText() {
        return "列表为空";
    }

    /**
     * Read in onCreateView. The value "thjspx" makes the course filter show parent category names
     * from getSubItems instead of the names from getChildren.
     */
    private String courseType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: loadData creates the adapter, which is attached before requestData
        // can deliver a result into it.
        loadData();
        listView.setDataAdapter(adapter);
        hideLoadingView();
        // 请求列表数据
        requestData();
        // 添加广播接收刷新页面信息
        if(refreshReceiver != null){
            // Drops a receiver left from an earlier call, so the same fragment never has two
            // refresh receivers registered.
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if(actions != null && actions.size() > 0){
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each branch acts only if its action was both requested through setActions
                    // and actually received. An empty-list reload refreshes only when the adapter
                    // currently holds no items.
                    if(actions.contains(AppConstants.REFRESH_PAGE_ACTION) && intent.getAction().equals(AppConstants.REFRESH_PAGE_ACTION)){
                        listView.refresh();
                    }else if(actions.contains(AppConstants.RELOAD_PAGE_ACTION) && intent.getAction().equals(AppConstants.RELOAD_PAGE_ACTION)){
                        listView.refresh();
                    }else if(actions.contains(AppConstants.EMPTY_LIST_RELOAD_ACTION) && intent.getAction().equals(AppConstants.EMPTY_LIST_RELOAD_ACTION)){
                        if (adapter.getItems().size() == 0) {
                            listView.refresh();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            for (String action : this.actions) {
                intentFilter.addAction(action);
            }
            // The app's own broadcasts: not exported (required from API 33 on).
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(refreshReceiver, intentFilter);
            }
        }
        // The base class's onActivityCreated runs after the data load has started and the
        // receivers are registered.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The view is returned as is, and rootView keeps it for the
        // loading overlays.
        View view = inflater.inflate(getLayoutId(), null);
        listView = (MCPullToRefreshView) view.findViewById(AppResources.IdResources.mListView);
        loader = new ContentLoader();
        filterViews[0] = (TextView)view.findViewById(AppResources.IdResources.tv_must_course);
        filterViews[1] = (TextView)view.findViewById(AppResources.IdResources.tv_check_course);
        progressBar = (ProgressBar) view.findViewById(AppResources.IdResources.pb_loading);
        for (int i = 0; i < filterViews.length; i++) {
            filterViews[i].setOnClickListener(this);
        }

        listView.setOnItemClickListener(this);
        listView.setOnHeaderRefreshListener(this);
        listView.setOnFooterRefreshListener(this);

        //获取课程的配置属性
        courseType = ConfigStore.get(AppConstants.COURSE_TYPE_KEY, getActivity()).toString();
        if("thjspx".equals(courseType)){
            filterViews[1].setText("主题课程/微课程");
        }else{
            filterViews[1].setText("必修/选修");
        }

        //Overlay的时候需要根据rootView来定位
        rootView = view;

        // Registered on every call here and unregistered in onDestroy. A receiver from an earlier
        // call is unregistered before its replacement is registered.
        if(typeReceiver != null){
            // Without this, a second onCreateView call would leave the old receiver registered
            // until the activity goes away.
            getActivity().unregisterReceiver(typeReceiver);
        }
        typeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if ("refreshByTypeCouser".equals(action)) {
                        // Both extras are sent to the loader as they are, so a missing extra means
                        // no filter on that field. The text and tags of the filter buttons are not
                        // changed by this broadcast.
                        courseTag = intent.getStringExtra("courseTag");
                        classTag = intent.getStringExtra("classTag");
                        // Clearing the adapter and resetting page to 1 makes the filtered
                        // result replace the list instead of appending to it.
                        adapter.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        page = 1;
                        // The course id is read again from ConfigStore on each reload rather than
                        // cached in a field.
                        String courseId = ConfigStore.get(AppConstants.COURSE_ID_KEY, getActivity()).toString();
                        loader.loadFilteredList(courseId, page, BaseListFragment.this, getActivity(), classTag, courseTag);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshByTypeCouser");
        // The app's own broadcasts: not exported (required from API 33 on).
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(typeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(typeReceiver, filter);
        }

        return view;
    }

    /**
     * Holds the dialog built most recently by showFilterDialog. The delayed runnable there reads
     * this field to attach its click listener.
     */
    private CommonDialogFragment filterDialog = null;

    /**
     * Null until loadCourseData succeeds. While it is null, tapping either filter button does
     * nothing once the network check passes.
     */
    CourseCategory courseData;//课程数据
    String hintText = null;
    @Override
    public void onClick(View v) {
        // In each inner check, both branches make the same call, so a filter dialog opens whenever
        // courseData is set. Within that dialog, getSubItems or getChildren may still return null
        // or an empty list, and the dialog then shows the single "所有" row.
        int id = v.getId();
        //课程选择
        if(id == AppResources.IdResources.tv_check_course){
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                //主题课程/微课程
                if("thjspx".equals(courseType)){
                    hintText = "请选择主题课程/微课程";
                    if(courseData != null && courseData.getChildren() != null){
                        showFilterDialog(courseData.getSubItems(),"course",hintText);
                    }else{
                        if (courseData != null) {
                            showFilterDialog(courseData.getSubItems(),"course",hintText);
                        }
                    }

                    //必修/选修
                }else{
                    hintText = "请选择必修/选修";
                    if(courseData != null && courseData.getChildren() != null){
                        showFilterDialog(courseData.getChildren(),"course",hintText);
                    }else{
                        if (courseData != null) {
                            showFilterDialog(courseData.getChildren(),"course",hintText);
                        }
                    }
                }
            }else{
                ToastUtil.show(getActivity(), "网络连接失败");
            }
        }

        //课程分类
        if(id == AppResources.IdResources.tv_must_course ){
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                if(courseData != null && courseData.getSubItems() != null){
                    showFilterDialog(courseData.getSubItems(),"class","请选择课程类型");
                }else{
                    if (courseData != null) {
                        showFilterDialog(courseData.getSubItems(), "class", "请选择课程类型");
                    }
                }
            }else{
                ToastUtil.show(getActivity(), "网络连接失败");
            }
        }
    }
    /**
     * 加载课程数据
     */
    public void loadCourseData() {

        // On success, the "data" string of the JSON is parsed into a new CourseCategory. If
        // parsing throws, the exception is printed and courseData keeps its previous value.
        loader.loadCourseCategories(new LoadCallback() {

            @Override
            public void onResult(ApiResult2 result,
                          JSONObject json) {
                if(result.getResultCode()==ResultCode.MC_RESULT_CODE_SUCCESS){
                    try {
                        String strObj = json.getString("data");
                        CourseCategory category = new CourseCategory();
                        courseData = (CourseCategory)category.parse(strObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else if(result.getResultCode()==ResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
                    ToastUtil.show(getActivity(), "网络连接失败");
                }else if(result.getResultCode() == ResultCode.MC_RESULT_CODE_FAILURE){
                    ToastUtil.show(getActivity(),"请求数据失败");
                }

            }
        }, getActivity());
    }
    public void  loadFunctionModels() {
        // On success, each FunctionModel's key and value are stored under the "ISSHOWFUNCTION"
        // group. On any other result, the key MCIsShowFunationModel is stored as "0".
        loader.loadFunctionModels(new ResultCallback(){

            @Override
            public void onResult(ApiResult2 result, List list) {
                if (result.getResultCode().equals(ResultCode.MC_RESULT_CODE_SUCCESS)) {
                    for (int i = 0; i < list.size(); i++) {
                        FunctionModel model = (FunctionModel) list.get(i);
                        ConfigStore.put(getActivity(), "ISSHOWFUNCTION", model.getKey(), model.getValue());
                    }
                } else {
                    //如果是请求失败就不显示
                    ConfigStore.put(getActivity(), "ISSHOWFUNCTION", "MCIsShowFunationModel", "0");
                }
            }
        }, getActivity());
    }

    /**
     * The page is incremented before the request, so the result arrives with page above 1 and
     * onResult appends it.
     */
    @Override
    public void onFooterRefresh(MCPullToRefreshView v) {
        //改变索引
        page++;
        // 拉取数据
        requestData();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView mListView) {
        // Resetting to 1 makes onResult clear the adapter before adding the fresh first page.
        page = 1;
        requestData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from whatever adapter the parent reports, and position is interpreted
        // against that adapter.
        Object obj = parent.getAdapter().getItem(position);
        onItemSelected(obj);
    }

    @Override
    public void onResult(ApiResult2 result, List data) {
        // The overlay is removed and both refresh indicators are reset before the status is
        // examined. onDataReady receives the data as delivered, even when it is null.
        dismissLoadingView();
        onDataReady(data);
        listView.onHeaderRefreshComplete();//刷新头部布局的时间文本
        listView.onFooterRefreshComplete();//footerview的还原
        // Any non-network result whose data is null, empty, or starts with a null entry is recoded
        // as EMPTY. For example, a SUCCESS with data [null] on page 1 shows the empty view, and on
        // page 3 shows no more data.
        if (result.getResultCode() != ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            if(data == null || data.size() == 0 || data.get(0) == null) {
                //接口返回值data是 "data":[]  or  "data":[null]
                result.setCode(ResultCode.MC_RESULT_CODE_EMPTY);
            }
        }
        if (result.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS ) {
            progressBar.setVisibility(View.GONE);
            listView.showContent();
            listView.showFooterView();
            // Page 1 replaces the list, and later pages append to it. This depends on page
            // being set before the request was sent.
            if (page == 1) {
                adapter.clear();
            }
            adapter.addAll(data);
        } else if (result.getResultCode() == ResultCode.MC_RESULT_CODE_EMPTY) {
            if (page == 1) {
                progressBar.setVisibility(View.GONE);
                adapter.clear();
                listView.showEmptyView(getEmptyIconId(), getEmptyText());
            } else {
                listView.showNoMoreData();//上拉加载更多,没有更多了...
            }
        } else if (result.getResultCode() == ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            progressBar.setVisibility(View.GONE);
            // Rolling the page back keeps the next footer pull on the page that failed. Page 1 is
            // never lowered to 0.
            if (page > 1) {
                page--;
            }
            listView.showNetworkError();
        } else {
            // Any other code, such as a plain failure, is only logged. The progress bar, the list
            // state and page are left as they were.
            Logger.error("MCBaseV4ListFragment", "错误的list返回状态");
        }
    }

    /**
     * 显示Loading页面
     */
    public void showLoadingView(){
        // The overlay is keyed by this.toString(), so each fragment instance has its own, and
        // dismissLoadingView removes it with the same key. rootView must already be set by
        // onCreateView.
        GuidanceTipManager.showTip(getActivity(), this.toString(), rootView, 1);
    }

    /**
     * 隐藏Loading页面
     */
    public void hideLoadingView(){
        GuidanceTipManager.showTip(getActivity(), this.toString(), rootView, 0);
    }

    /**
     * 消除Loading页面
     */
    public void dismissLoadingView(){
        GuidanceTipManager.removeTip(this.toString());
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered on the activity, so they are unregistered there, and the
        // fields are nulled so a later call does not unregister them twice.
        if(refreshReceiver != null){
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if(typeReceiver != null){
            getActivity().unregisterReceiver(typeReceiver);
            typeReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 添加fragment拥有的广播接收器
     * @param actions
     */
    public void setActions(List<String> actions) {
        // Must be called before onActivityCreated. The list is also read each time the refresh
        // receiver fires.
        this.actions = actions;
    }

    public List<String> getActions() {
        return actions;
    }

    /**
     * 构建并显示筛选条件的弹出框
     */
    private void  showFilterDialog(final List<CourseCategory> filters,final String type,String hint){

        DialogHelper helper = new DialogHelper();
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        //与弹出框中显示的各项一一对应
        final List<CourseCategory> shownFilters = new ArrayList<CourseCategory>();
        Map<String,String> map;
        // Each row shown gets a matching entry in shownFilters, which is why rows that are skipped
        // add to neither list.
        if(filters != null && filters.size()>0){
            Map<String,String> mapTitle = new HashMap<String,String>();
            for (CourseCategory courseTag : filters) {
                map=new HashMap<String,String>();
                //课程选择，主题课程/微课程
                if(type.equals("course")){
                    if("thjspx".equals(courseType)){     //主题课程/微课程  显示数据为一级类别名称
                        // Only the first item under each parent name is kept. For example,
                        // subitems A (parent X), B (parent X) and C (parent Y) show rows X and Y,
                        // and shownFilters holds [A, C]. Picking Y then uses C's parent id.
                        if(mapTitle.containsKey(courseTag.getFatherName())){
                            continue;
                        }else{
                            map.put("SITE-KEY", courseTag.getFatherName());
                            mapTitle.put(courseTag.getFatherName(), "");
                        }
                    }else{
                        map.put("SITE-KEY", courseTag.getName());
                    }
                }else{
                    //课程选择，必修/选修
                    //课程类型
                    map.put("SITE-KEY", courseTag.getName());
                }
                list.add(map);
                shownFilters.add(courseTag);
            }
        }else{
            //没有其他课程列表,插入全部
            map = new HashMap<String,String>();
            // This fallback row has no entry in shownFilters. A tap on it takes the empty-filters
            // branch below, which never indexes shownFilters.
            map.put("SITE-KEY", "所有");
            list.add(map);
        }
        // This local adapter shadows the field, which is why the click handler names
        // BaseListFragment.this.adapter to clear the list.
        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, AppResources.LayoutResources.listview_dialog_textview_items,
                new String[]{"SITE-KEY"},new int[]{AppResources.IdResources.onlytextview});

        filterDialog = new CommonDialogFragment(hint, AppResources.LayoutResources.listview_dialog, adapter);
        filterDialog.show(DialogHelper.beginTransaction(getActivity()),"SITE-KEY");

        //延迟300ms后设置列表项的点击监听
        Handler handle = new Handler();
        // Item clicks are only wired up once the 300 ms delay has run, so a tap before then has no
        // handler here.
        handle.postDelayed(new  Runnable() {

            @Override
            public void run() {
                filterDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        filterDialog.dismiss();

                        String courseId = ConfigStore.get(AppConstants.COURSE_ID_KEY, getActivity()).toString();
                        if(filters != null && filters.size()>0){
                            CourseCategory courseTag = shownFilters.get(position);
                            // A class choice stores the item's own name and id. A course choice in
                            // "thjspx" mode stores the parent's name and id instead, matching the
                            // parent names shown in the dialog rows.
                            if(type.equals("class")){

                                filterViews[0].setText(courseTag.getName());
                                filterViews[0].setTag(courseTag.getId());

                            }

                            if(type.equals("course")){
                                //主题课程
                                if("thjspx".equals(courseType)){
                                    filterViews[1].setText(courseTag.getFatherName());
                                    filterViews[1].setTag(courseTag.getFatherId());
                                }else{
                                    filterViews[1].setText(courseTag.getName());
                                    filterViews[1].setTag(courseTag.getId());
                                }
                            }
                        }else{
                            //若没有指定课程类型，请求数据时设置为空
                            if(type.equals("class")){
                                filterViews[0].setText("所有");
                                filterViews[0].setTag(null);
                            }

                            if(type.equals("course")){
                                filterViews[1].setText("所有");
                                filterViews[1].setTag(null);
                            }
                        }

                        //点击之后需要更新列表数据
                        BaseListFragment.this.adapter.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        page = 1;
                        // Both tags are read back, so choosing one filter keeps the other filter's
                        // earlier selection, and the list is reloaded from page 1 with both.
                        classTag = filterViews[0].getTag() == null?null:filterViews[0].getTag().toString();
                        courseTag = filterViews[1].getTag() == null?null:filterViews[1].getTag().toString();
                        loader.loadFilteredList(courseId, page, BaseListFragment.this, getActivity(), classTag, courseTag);

                    }
                });

            }
        }, 300);
    }
}
