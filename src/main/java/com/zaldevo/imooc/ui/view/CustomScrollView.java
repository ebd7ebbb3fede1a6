/*
 * A ScrollView that, while a finger moves vertically, lets a nested scrollable child keep the
 * gesture instead of taking it over. onInterceptTouchEvent records the touch point on ACTION_DOWN.
 * On each move it calls canScroll, which walks the view tree under the finger looking for a child
 * that can still scroll against the finger's direction; when one is found, the event is left to
 * that child. Otherwise the move is fed to a VelocityTracker and ScrollView's own interception
 * decides. The last and initial touch positions are shared between successive move events and are
 * reset on each ACTION_DOWN.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

/**
 * 自定义的父ScrollView，主要是解决子View滑动与父View的冲突问题的问题
 *
 */
public class CustomScrollView extends ScrollView{
    // 松开后进入松手动画状态
    public static final int STATE_RELEASING = 2;
    /**
     * Band height used by isAtEdge; nothing in this class assigns it, so it stays 0.
     */
    private int edgeSize;
    /**
     * Y at ACTION_DOWN, and again whenever a child is found to scroll; the vertical-drag branch
     * measures its slop offset from it.
     */
    private float initialTouchY ;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Obtained lazily when a move is passed on to super, and recycled on ACTION_UP or
     * ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker;
    /**
     * 获取最小触发滑动距离
     */
    private int touchSlop ;
    // 正在被控制的点的id,用于屏蔽多点触控
    private int activePointerId = -1;

    public static final int STATE_IDLE = 0;

    public static final int STATE_PULLING = 1;

    public CustomScrollView(Context context) {
        super(context);
        initScrollView();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView();
    }

    /**
     * dx carries the signed vertical finger move from onInterceptTouchEvent, positive when the
     * finger goes down.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Finger moving up: unless this ScrollView is at its very bottom (scrollY equal to child
        // height minus own height, e.g. 1500 - 800 = 700), no child may take the gesture; this
        // check runs on this view in every recursive call.
        if (dx < 0) {
            // 向上滑动
            View child = this.getChildAt(0);
            if (!(getScrollY() == (child.getHeight() - getHeight()))) {
                return false;
            }
        } else if (v instanceof MCPullToRefreshView) {
            // 向下滑动
            if (!(getScrollY() == this.getChildAt(0).getHeight() - getHeight())
                    // 如果子列表没滑动到顶部，不能拉动父类的scrollview
                    && ((MCPullToRefreshView) v).getFirstVisiblePosition() != 0) {
                return false;

            }
        }

        // 对V进行判断，如果是ViewGrop，对它的子view进行是否可以滚动的判断
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Children are tried from the last index down, so the one drawn on top is asked first;
            // x and y are shifted by v's scroll and the child's left and top into child
            // coordinates, with checkV true so the child itself is tested.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft()
                        && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop()
                        && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX
                        - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }

        }
        // 对V自己进行判断, 如果返回true表示子View可以滚动，不拦截事件，返回false表示需要拦截事件
        boolean result = checkV && ViewCompat.canScrollVertically(v, -dx);
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        event.getAction();
        return super.dispatchTouchEvent(event);
    }
    void initScrollView() {
        // Lets onDraw run and lets child views take focus before this one.
        setWillNotDraw(false);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        // Minimum move in pixels, scaled for density, before a drag counts as vertical.
        touchSlop = configuration.getScaledTouchSlop();
    }

    // 触点在上边缘且向下滑动，或在下边缘且向上滑动
    private boolean isAtEdge(float fromX, float xVelocity) {
        // With the band at 0, this is true only when the y value is above the top with a downward
        // move or below getHeight() with an upward move.
        return (fromX < edgeSize && xVelocity > 0)
                || (fromX > getHeight() - edgeSize && xVelocity < 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean shouldIntercept = false;
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        float nowY;
        // For these actions ScrollView's own onInterceptTouchEvent is never called, and the
        // tracker is released.
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            return shouldIntercept;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                nowY = event.getY();
                this.initialTouchY = nowY;
                this.lastTouchY = nowY;
                this.lastTouchX = event.getX();
                // Only the first pointer is followed; later moves find it through this id.
                this.activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.activePointerId == -1) {
                    break;
                }
                final int index = MotionEventCompat.findPointerIndex(event, this.activePointerId);
                // The followed pointer is missing from this event, so the child test is skipped
                // and the move goes straight to the tracker and super.
                if (index == -1) {
                    break;
                }
                final float x = MotionEventCompat.getX(event, index);
                final float dx = Math.abs(x - this.lastTouchX);
                nowY = MotionEventCompat.getY(event, index);
                final float dy = nowY - this.lastTouchY;
                // Equals the absolute vertical move, compared with the horizontal move below.
                final float adx = Math.abs(nowY - this.lastTouchY);
                // A child under the finger that can still scroll keeps the gesture; positions move
                // forward so the next delta is measured from here.
                if (dy != 0 && !isAtEdge(this.lastTouchY, dy)
                        && canScroll(this, false, (int) dy, (int) x, (int) nowY)) {
                    // 子View可以滚动时不拦截，并记录当前触点位置
                    this.lastTouchY = nowY;
                    this.lastTouchX = x;
                    this.initialTouchY = nowY;
                    return shouldIntercept;
                } else if (adx > this.touchSlop && adx > dx) {
                    shouldIntercept = true;
                    this.lastTouchY = dy > 0 ? this.initialTouchY + this.touchSlop
                            : this.initialTouchY - this.touchSlop;
                } else if (dx > this.touchSlop) {
                    // 横向滑动时不拦截
                    return shouldIntercept;
                }

                break;
        }
        // ACTION_DOWN and moves not handed to a child reach this point, and ScrollView's own
        // interception gives the returned answer.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        shouldIntercept = super.onInterceptTouchEvent(event);
        return shouldIntercept;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        View firstChild = getChildAt(0);
        // The content root is passed as the focused view, so ScrollView's scroll-to-focus logic
        // targets that root rather than the descendant that actually gained focus.
        super.requestChildFocus(child, firstChild);
    }
}
