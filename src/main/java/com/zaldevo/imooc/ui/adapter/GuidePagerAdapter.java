/*
 * Backs a first-launch guide with a list of prebuilt page views and ends the guide from the last
 * page. addPage puts a page view into a LinearLayout and, for the last page only, hooks a start
 * button click and a touch listener feeding the gesture detector. Either a tap on that button or a
 * long enough leftward fling records in ConfigStore that the guide was seen, then finishes the
 * activity. As a result callback it also stores the first returned UserInfo in ConfigStore on
 * success.
 */
package com.zaldevo.imooc.ui.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.model.Response;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.DataModel;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.service.ResultCallback;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter implements
        GestureDetector.OnGestureListener, ResultCallback {
    /**
     * Thresholds in pixels and pixels per second, the units MotionEvent and GestureDetector
     * report.
     */
    private static final int MIN_FLING_DISTANCE = 700;
    private static final int MIN_FLING_VELOCITY = 1500;
    /**
     * Last UserInfo delivered by onResult; null until a success arrives.
     */
    private UserInfo pendingModel;
    private Activity activity;

    private List<View> pages;

    private String pendingKey = null;

    private static final String PREF_NAME = "first_pref";

    public GuidePagerAdapter(List<View> pages, Activity act) {
        this.pages = pages;
        this.activity = act;
    }

    @Override
    public void onResult(ApiResult2 result, List result_data_list) {
        if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
            // On success the list must be non-empty with a UserInfo first; only that first entry
            // is kept and saved.
            pendingModel = (UserInfo) result_data_list.get(0);
            ConfigStore.saveUserInfo((DataModel) pendingModel, activity);
        } else if (result.getResultCode() != Response.ResultCode.MC_RESULT_CODE_EMPTY) {
            result.getMessage();
        }
    }

    @Override
    public void finishUpdate(View container) {
    }



    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        return pages != null ? pages.size() : 0;
    }

    public void removePage(LinearLayout container, int position, Object object) {
        // Removes the view stored at that position rather than a child index, so it works wherever
        // the view sits in the container.
        container.removeView(pages.get(position));
    }

    public Object addPage(LinearLayout container, int position) {
        // Index 0 puts the page before any children already in the container.
        container.addView(pages.get(position), 0);
        // Only the last page wires the start button and the swipe handling. Both clear the
        // first-launch flag and finish.
        if (position == pages.size() - 1) {
            // The start button must be found in the container's tree once the last page is added,
            // otherwise findViewById returns null here.
            container.findViewById(AppResources.IdResources.iv_start)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markGuideShown();
                    finishActivity();
                }
            });
            gestureDetector.setIsLongpressEnabled(true);
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns the detector's verdict; because onDown returns true, the rest of the
                    // touch sequence keeps reaching the detector.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        return pages.get(position);
    }

    private void finishActivity() {
        activity.finish();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == (View) arg1;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    /**** OnGestureListener Implement ****/
    GestureDetector gestureDetector = new GestureDetector(this);

    /**
     * Returning true claims the gesture at its first event; with false the detector would not see
     * the later moves and onFling would never fire.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Only right-to-left flings count, since e1.x minus e2.x must be positive; for example
        // start x 900 and end x 100 give 800, over 700, and a velocityX of -2000 has magnitude
        // 2000, over 1500, so the guide closes.
        if (e1 != null && e2 != null
                && e1.getX() - e2.getX() > MIN_FLING_DISTANCE
                && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
            markGuideShown();
            finishActivity();
        }
        // Returns false in every case, so the fling is not reported as consumed even when it
        // closed the guide.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    private void markGuideShown() {
        // Called before finishing in both exit paths, so the flag is written whichever way the
        // guide ends.
        ConfigStore.setFirstLaunch(false, activity);

    }
}
