/*
 * Drives a paged, pull-to-refresh list screen: onCreate sets the layout, wires the title and
 * refresh view, lets the subclass build its adapter in initView and, when autoLoad is set, starts
 * the first loadData. Header refresh resets page to 1 and footer refresh advances it. The response
 * comes back through onResult, which turns null or empty lists into an empty status. It then
 * replaces or appends the adapter contents, shows the empty view or a network error, and rolls
 * page back when a later page fails.
 */
package com.zaldevo.imooc.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

/**
 * Base for a paged list screen. Subclasses supply initView, loadData and getPageTitle, and results
 * come back through onResult. page starts at 1 and grows by one on each footer refresh.
 */
public abstract class MCBaseListActivity extends MCBaseActivity implements AdapterView.OnItemClickListener, ResultCallback,
        MCPullToRefreshView.OnHeaderRefreshListener, MCPullToRefreshView.OnFooterRefreshListener {
    /**
     * Read only in onCreate, so setAutoLoad(false) has effect only when called before
     * super.onCreate.
     */
    private boolean autoLoad = true;
    public MCPullToRefreshView refreshView;
    public QuickAdapter adapter;
    public int page = 1;
    /**
     * Attached to the title view only in onCreate; a listener set later is never attached.
     */
    private BaseTitleView.TitleClickListener rightTextListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getListLayoutId());
        this.refreshView = (MCPullToRefreshView) this
                .findViewById(cn.com.quabetra.AppResources.IdResources.mListView);
        BaseTitleView titleView = (BaseTitleView) this
                .findViewById(cn.com.quabetra.AppResources.IdResources.rl_titile);
        if (titleView != null) {
            titleView.setTitle(getPageTitle());
            if (rightTextListener != null) {
                titleView.setRigTextListener(rightTextListener);
            }
        }
        this.initView();
        this.refreshView.setOnHeaderRefreshListener(this);
        this.refreshView.setOnFooterRefreshListener(this);
        this.refreshView.setOnItemClickListener(this);
        // initView runs just before this line and must have assigned adapter; otherwise the
        // refresh view is given null.
        this.refreshView.setDataAdapter(adapter);
        if (autoLoad) {
            this.showLoadingView();
            this.loadData();
        }
    }

    @Override
    public void onFooterRefresh(MCPullToRefreshView view) {
        page++;
        this.loadData();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        page = 1;
        // The footer is hidden before page 1 reloads; onResult shows it again on success.
        refreshView.hideFooterView();
        this.loadData();
    }

    /**
     * 初始化View的地方
     */
    public abstract void initView();

    /**
     * 加载数据
     */
    public abstract void loadData();

    public abstract String getPageTitle();

    @Override
    public void onResult(ApiResult2 apiResult, List resultValue) {
        this.cancelLoading();
        onDataReceived(resultValue);
        // A network failure keeps its status even with no data, so it reaches the error branch
        // instead of being treated as an empty list.
        if (apiResult.getStatus() != ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            if (resultValue == null || resultValue.size() == 0) {
                apiResult.setResultCode(ResultCode.MC_RESULT_CODE_EMPTY);
            }
        }
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
        if (apiResult.getStatus() == ResultCode.MC_RESULT_CODE_SUCCESS) {
            // 成功
            refreshView.showFooterView();
            // Page 1 replaces the old items, while later pages append; for example, page 2 adds
            // its items after those of page 1.
            if (page == 1) {
                adapter.clear();
            }
            adapter.addAll(resultValue);
            onDataLoaded(resultValue);
        } else if (apiResult.getStatus() == ResultCode.MC_RESULT_CODE_EMPTY) {
            // 数据为空
            if (page == 1) {
                adapter.clear();
                refreshView.showEmptyView(this.getEmptyIcon(), this.getEmptyText());
            } else {
                // A later page with no items hides the footer instead of clearing the list, so the
                // items already loaded stay shown.
                refreshView.hideFooterView();
            }
        } else if (apiResult.getStatus() == ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            refreshView.showNetworkError();
            // Rolls back the increment from onFooterRefresh so a retry asks for the same page; for
            // example, a failed load of page 3 leaves page at 2, and the next footer refresh asks
            // for 3 again.
            if (page > 1) {
                page--;
            }
        } else {
            Logger.error("MyBaseListActivity", "错误的list返回状态");
            if (page > 1) {
                page--;
            }
        }
    }

    // 得到布局id
    public int getListLayoutId() {
        return cn.com.quabetra.AppResources.LayoutResources.common_list_activity;
    }

    /**
     * 收到列表数据时调用，子类接管
     */
    public void onDataReceived(List items) {
    }

    /**
     * 当数据被正确加载后回调到UI中
     */
    public void onDataLoaded(List items) {
    }

    /**
     * 当item 被点击时回调
     */
    public abstract void onItemClicked(Object object);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the item up through the parent's adapter at the clicked position and hands it to
        // onItemClicked.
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

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setRightTextListener(BaseTitleView.TitleClickListener rightTextListener) {
        this.rightTextListener = rightTextListener;
    }

}
