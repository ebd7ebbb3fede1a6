/*
 * Stacks three parts vertically: a header whose height starts at 0 and grows as the user pulls; a
 * body where a list and a status view share one frame; and a footer row added inside the list. A
 * downward drag past the touch slop while the list is at its top is taken from the list by
 * onInterceptTouchEvent. onTouchEvent then grows the header to half the finger's travel and starts
 * a header refresh if it is released at or beyond headerHeight. A scroll that stops with the
 * footer row visible starts a footer load. The headerRefreshing and footerRefreshing flags block
 * repeats until the caller reports completion through onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.zaldevo.uikit.refreshview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list with pull-down refresh and a "load more" footer. Pulling the list down past the header's
 * height and letting go calls onHeaderRefresh; scrolling to the footer while it is shown calls
 * onFooterRefresh. An empty or network-error state replaces the list until the next content.
 */
public class MCPullToRefreshView extends LinearLayout implements AbsListView.OnScrollListener {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(MCPullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(MCPullToRefreshView view);
    }

    /**
     * Texts for the header, footer and error status.
     */
    private static final String PULL_TEXT = "下拉刷新";
    private static final String RELEASE_TEXT = "松开刷新";
    private static final String REFRESHING_TEXT = "正在刷新...";
    private static final String MORE_TEXT = "上拉加载更多";
    private static final String LOADING_MORE_TEXT = "正在加载...";
    private static final String NO_MORE_TEXT = "没有更多了";
    private static final String NETWORK_ERROR_TEXT = "网络连接失败，下拉重试";

    private LinearLayout header;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * Pixel height of 56 dp; it is both the header's height while refreshing and the pull distance
     * needed to start a refresh.
     */
    private int headerHeight;

    private ListView listView;
    private LinearLayout statusView;
    private ImageView statusImage;
    private TextView statusText;

    private LinearLayout footer;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * footerShown and noMoreData both gate the load in onScrollStateChanged; showFooterView sets
     * the first and clears the second.
     */
    private boolean footerShown;
    private boolean allowFooterPull = true;
    private boolean noMoreData;

    /**
     * While true, no pull can start and no footer load is triggered.
     */
    private boolean headerRefreshing;
    private boolean footerRefreshing;
    /**
     * Set once a downward drag has been claimed; from then on onTouchEvent drives the header
     * instead of passing events on.
     */
    private boolean dragging;
    private float downY;
    private int touchSlop;

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public MCPullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public MCPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // For example, a density of 3 gives 168 px.
        headerHeight = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress, new LayoutParams((int) (24 * density), (int) (24 * density)));
        headerText = new TextView(context);
        headerText.setText(PULL_TEXT);
        headerText.setPadding((int) (8 * density), 0, 0, 0);
        header.addView(headerText);
        // A height of 0 keeps the header out of sight until setHeaderHeight changes it.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        FrameLayout body = new FrameLayout(context);
        listView = new ListView(context);
        listView.setOnScrollListener(this);
        body.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        statusView = new LinearLayout(context);
        statusView.setOrientation(VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        statusImage = new ImageView(context);
        statusView.addView(statusImage);
        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER);
        statusView.addView(statusText);
        statusView.setVisibility(GONE);
        body.addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // A height of 0 with weight 1 gives the body all the space left below the header.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinimumHeight(headerHeight);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(GONE);
        footer.addView(footerProgress, new LayoutParams((int) (24 * density), (int) (24 * density)));
        footerText = new TextView(context);
        footerText.setText(MORE_TEXT);
        footerText.setPadding((int) (8 * density), 0, 0, 0);
        footer.addView(footerText);
        // The footer stays hidden until showFooterView or showNoMoreData, and a gone view takes no
        // room in the list.
        footer.setVisibility(GONE);
        // The footer row is not an item: taps on it reach no OnItemClickListener.
        listView.addFooterView(footer, null, false);
    }

    /**
     * Each call registers another observer on the adapter. It only hides the status view when rows
     * arrive and never shows it when the adapter is empty.
     */
    public void setDataAdapter(final ListAdapter adapter) {
        listView.setAdapter(adapter);
        if (adapter != null) {
            // Rows arriving replace an empty or error state.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (adapter.getCount() > 0) {
                        hideEmptyView();
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.footerListener = listener;
    }

    /**
     * The position counts within the inner list, not within this layout.
     */
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    /** Shows the header as refreshing and asks the listener for fresh data. */
    public void refresh() {
        // A refresh already under way is not restarted. Otherwise the list is scrolled back to its
        // first row before the header opens.
        if (headerRefreshing) {
            return;
        }
        listView.setSelection(0);
        startHeaderRefresh();
    }

    /**
     * Needed after every onHeaderRefresh; until it runs, headerRefreshing stays true, so pulls are
     * ignored and footer loads are blocked.
     */
    public void onHeaderRefreshComplete() {
        headerRefreshing = false;
        headerProgress.setVisibility(GONE);
        headerText.setText(PULL_TEXT);
        setHeaderHeight(0);
    }

    public void onFooterRefreshComplete() {
        footerRefreshing = false;
        footerProgress.setVisibility(GONE);
        // The text follows noMoreData, so after showNoMoreData the footer keeps saying that no
        // further page exists.
        footerText.setText(noMoreData ? NO_MORE_TEXT : MORE_TEXT);
    }

    public void showFooterView() {
        footerShown = true;
        // Clearing noMoreData here lets footer loads run again.
        noMoreData = false;
        footerText.setText(MORE_TEXT);
        footer.setVisibility(VISIBLE);
    }

    public void hideFooterView() {
        footerShown = false;
        footer.setVisibility(GONE);
    }

    /** Keeps the footer but says that no further page exists. */
    public void showNoMoreData() {
        // footerShown is left as it is, so a footer made visible only through this method never
        // triggers a load.
        noMoreData = true;
        footerProgress.setVisibility(GONE);
        footerText.setText(NO_MORE_TEXT);
        footer.setVisibility(VISIBLE);
    }

    public void setAllowFooterPull(boolean allow) {
        this.allowFooterPull = allow;
        // Allowing pulls again does not bring the footer back; showFooterView must be called for
        // that.
        if (!allow) {
            hideFooterView();
        }
    }

    public void showEmptyView(int iconRes, String text) {
        showStatus(iconRes, text);
    }

    public void showEmptyView(int iconRes, int textRes) {
        showStatus(iconRes, getResources().getString(textRes));
    }

    public void hideEmptyView() {
        statusView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
    }

    public void showNetworkError() {
        showStatus(0, NETWORK_ERROR_TEXT);
    }

    /** Shows the list again in place of an empty or error state. */
    public void showContent() {
        hideEmptyView();
    }

    /**
     * An iconRes of 0 means no icon, as showNetworkError passes. The list is set to gone so the
     * status view fills the body.
     */
    private void showStatus(int iconRes, String text) {
        if (iconRes != 0) {
            statusImage.setImageResource(iconRes);
            statusImage.setVisibility(VISIBLE);
        } else {
            statusImage.setVisibility(GONE);
        }
        statusText.setText(text);
        statusView.setVisibility(VISIBLE);
        listView.setVisibility(GONE);
    }

    private void startHeaderRefresh() {
        headerRefreshing = true;
        setHeaderHeight(headerHeight);
        headerProgress.setVisibility(VISIBLE);
        headerText.setText(REFRESHING_TEXT);
        // With no listener the header closes again at once, so refresh() does not leave it stuck
        // open.
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        } else {
            onHeaderRefreshComplete();
        }
    }

    private void setHeaderHeight(int height) {
        // The header was added with LinearLayout params in init, so the cast holds.
        // setLayoutParams requests the relayout that shows the new height.
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    private boolean atTop() {
        // A shown status view counts as the top, so the user can pull to retry from an empty or
        // error state.
        if (statusView.getVisibility() == VISIBLE) {
            return true;
        }
        // An empty list counts as the top; this also keeps getChildAt(0) below from being called
        // with no children.
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener, or during a refresh, every touch goes to the children unchanged.
        if (headerListener == null || headerRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Y grows downward, so a positive difference is a downward move. The slop keeps
                // taps and small jitters with the list. Returning true sends the children a cancel
                // and routes the rest of the gesture to onTouchEvent.
                if (ev.getY() - downY > touchSlop && atTop()) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events also arrive here when no child consumed them, e.g. on the status view. Claiming
        // ACTION_DOWN when a pull is possible makes the following moves come here too.
        if (!dragging) {
            boolean canPull = headerListener != null && !headerRefreshing && atTop();
            if (canPull && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
                dragging = true;
            } else {
                boolean handled = super.onTouchEvent(ev);
                return handled || (canPull && ev.getAction() == MotionEvent.ACTION_DOWN);
            }
        }
        // Half the finger's travel, clamped at 0. With a 168 px header height, the finger must
        // move 336 px before a release starts a refresh.
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                headerText.setText(pulled >= headerHeight ? RELEASE_TEXT : PULL_TEXT);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel never starts a refresh, even past the threshold; it only closes the
                // header.
                if (pulled >= headerHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                    startHeaderRefresh();
                } else {
                    setHeaderHeight(0);
                    headerText.setText(PULL_TEXT);
                }
                return true;
            default:
                // Any other action during a drag is consumed so it does not reach the list.
                return true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll by the user that ends on the footer loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && footerShown && allowFooterPull && !noMoreData
                && !footerRefreshing && !headerRefreshing && footerListener != null
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // The flag is set before calling the listener so further idle scrolls do not start a
            // second load. The list's getCount includes the footer row, so the last visible
            // position matching count - 1 means that row is on screen.
            footerRefreshing = true;
            footerProgress.setVisibility(VISIBLE);
            footerText.setText(LOADING_MORE_TEXT);
            footerListener.onFooterRefresh(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
