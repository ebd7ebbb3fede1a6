/*
 * Paged pull-to-refresh list fragment: onCreateView inflates the layout and wires the refresh view
 * to this fragment, and onActivityCreated lets the subclass build adapter in initView, attaches it
 * and starts the first loadData. Header refresh sets page to 1 and footer refresh increments it
 * before loadData. Results come back through onResult, which replaces or appends items, shows the
 * empty or error view, and rolls page back on network failure. When setActions has supplied
 * actions, a receiver for them refreshes the list and is unregistered when the view or fragment is
 * destroyed.
 */
package com.zaldevo.imooc.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.view.GuidanceTipManager;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

/**
 * Paged list fragment. Subclasses build adapter in initView, fetch the current page in loadData
 * and hand results to onResult. Broadcast actions given through setActions trigger
 * refreshes.
 */
public abstract class MCBaseV4ListFragment extends MCBaseV4Fragment implements AdapterView.OnItemClickListener,
        ResultCallback, MCPullToRefreshView.OnHeaderRefreshListener, MCPullToRefreshView.OnFooterRefreshListener {
    public MCPullToRefreshView refreshView;
    public int page = 1;
    public QuickAdapter adapter;
    public View contentView;
    /**
     * Non-null only while registered; onDestroyView clears it so onDestroy does not unregister it
     * a second time.
     */
    private BroadcastReceiver receiver;
    /**
     * Must be set before onActivityCreated, the only place the receiver and its filter are built.
     */
    private List<String> actions;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.initView();

        // initView must have assigned adapter by this point, and refreshView was already set by
        // onCreateView.
        this.refreshView.setDataAdapter(adapter);
        this.hideLoadingView();
        this.loadData();
        if (actions != null && actions.size() > 0) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 收到已注册的广播时刷新列表
                    if (actions.contains(AppConstants.ACTION_LIST_REFRESH) && intent.getAction().equals(AppConstants.ACTION_LIST_REFRESH)) {
                        // An action acts only if it was listed in actions and also matches the
                        // intent.
                        refreshView.refresh();
                    }else if(actions.contains(AppConstants.ACTION_LIST_RELOAD) && intent.getAction().equals(AppConstants.ACTION_LIST_RELOAD)){
                        refreshView.refresh();
                    }else if(actions.contains(AppConstants.ACTION_REFRESH_IF_EMPTY) && intent.getAction().equals(AppConstants.ACTION_REFRESH_IF_EMPTY)){
                        // The refresh-if-empty action refreshes only when the adapter holds zero
                        // items; if items are shown, the broadcast is ignored.
                        if(adapter.getItems().size() == 0){
                            refreshView.refresh();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            // The receiver is kept in a field so K() can unregister the same instance.
            // The app's own broadcasts: not exported (required from API 33 on).
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, filter);
            }
        }
        // super.onActivityCreated runs last, after the first load has started and the receiver has
        // been registered.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化View的地方
     */
    public abstract void initView();

    /**
     * 加载数据
     */
    public abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The layout is inflated with a null parent, so the container's layout parameters are not
    	// applied to its root.
    	View v = inflater.inflate(getListLayoutId(), null);
        this.refreshView = (MCPullToRefreshView) v.findViewById(cn.com.quabetra.AppResources.IdResources.mListView);
        this.refreshView.setOnItemClickListener(this);
        this.refreshView.setOnHeaderRefreshListener(this);
        this.refreshView.setOnFooterRefreshListener(this);
        // contentView is the view the loading tip is shown on by showLoadingView and
        // hideLoadingView.
        this.contentView = v;
        return v;
    }

    // 得到布局id
    public int getListLayoutId() {
        return cn.com.quabetra.AppResources.LayoutResources.common_list_fragment;
    }

    @Override
    public void onFooterRefresh(MCPullToRefreshView view) {
        page++;
        this.loadData();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        // Unlike the activity version, the footer is not hidden before page 1 reloads.
        page = 1;
        this.loadData();
    }

    /**
     * 当item 被点击时回调
     */
    public abstract void onItemClicked(Object object);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getAdapter().getItem(position);
        onItemClicked(o);
    }

    /**
     * 默认情况下可不覆盖，使用默认空值图
     */
    public int getEmptyIcon() {
        return cn.com.quabetra.AppResources.DrawableResources.no_course_icon;
    }

    /**
     * 默认情况下可不覆盖，使用默认空值文字
     */
    public String getEmptyText() {
        return "列表为空";
    }

    @Override
    public void onResult(ApiResult2 apiResult, List resultValue) {
        this.cancelLoading();
        onDataReceived(resultValue);
        if (apiResult.getStatus() != ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            // A list whose first element is null also counts as empty here; for example, [null] on
            // page 1 shows the empty view.
            if (resultValue == null || resultValue.size() == 0 || resultValue.get(0) == null) {
                apiResult.setResultCode(ResultCode.MC_RESULT_CODE_EMPTY);
            }
        }
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
        if (apiResult.getStatus() == ResultCode.MC_RESULT_CODE_SUCCESS) {
            // 成功
            refreshView.showFooterView();
            // Page 1 replaces the adapter contents, while later pages append after what is shown.
            if (page == 1) {
                adapter.clear();
            }
            adapter.addAll(resultValue);
        } else if (apiResult.getStatus() == ResultCode.MC_RESULT_CODE_EMPTY) {
            // 数据为空
            if (page == 1) {
                adapter.clear();
                refreshView.showEmptyView(this.getEmptyIcon(), this.getEmptyText());
            } else {
                // An empty later page only hides the footer and leaves the loaded items in place.
                refreshView.hideFooterView();
            }
        } else if (apiResult.getStatus() == ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            // Undoes the footer's increment; for example, a failure on page 4 leaves page at 3, so
            // the next footer refresh asks for 4 again, while page 1 stays 1.
            if (page > 1) {
                page--;
            }
            refreshView.showNetworkError();
        } else {
            Logger.error("MCBaseV4ListFragment", "错误的list返回状态");
        }
    }

    public void onDataReceived(List items) {
    }

    public void showLoadingView() {
        // The tip is keyed by this.toString(), the same key cancelLoading removes; showLoadingView
        // passes 1 and hideLoadingView passes 0.
        GuidanceTipManager.showTip(getActivity(), this.toString(), contentView, 1);
    }

    public void hideLoadingView() {
        GuidanceTipManager.showTip(getActivity(), this.toString(), contentView, 0);
    }

    public void cancelLoading() {
        GuidanceTipManager.removeTip(this.toString());
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // This is reached only when onDestroyView has not already cleared the receiver.
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The receiver is registered again in onActivityCreated when the view is recreated.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * 设置刷新接收消息的actions
     */
    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public List<String> getActions() {
        return this.actions;
    }
}
