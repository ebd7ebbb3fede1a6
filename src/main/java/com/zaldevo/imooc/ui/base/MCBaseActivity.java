/*
 * Base activity that, on each resume and pause, passes its page name to c_2 and StatisticsTracker,
 * logs the start, and calls trackStart/trackStop for names in TrackingConfig.trackedPages; it also
 * manages a loading tip over the content view.
 */
package com.zaldevo.imooc.ui.base;

import android.app.Activity;

import com.c.a.c_2;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.statistics.StatisticsTracker;
import com.zaldevo.base.statistics.TrackingConfig;
import com.zaldevo.imooc.ui.view.GuidanceTipManager;

public class MCBaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
        c_2.a(getPageName());
        c_2.b(this);
        StatisticsTracker.trackItemResume(getPageName(), this, 0);
        Logger.error(getPageName(),"启动");
        if(TrackingConfig.trackedPages.contains(getPageName())){
        	try {
    			// Tracking errors are printed and swallowed so the resume carries on.
    			StatisticsTracker.trackStart(this);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
		
	}

	@Override
	protected void onPause() {
		super.onPause();
        c_2.b(getPageName());
        c_2.a(this);
        StatisticsTracker.trackItemPause(getPageName(), this, 0);
        if(TrackingConfig.trackedPages.contains(getPageName())){
        	try {
    			StatisticsTracker.trackStop(this);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
	}
	public String getPageName(){
		return this.getClass().getSimpleName();
	}
	
	public void showLoadingView() {
		// Show and hide share the key this.toString(), which cancelLoading removes; they differ
		// only in the final argument, 1 or 0.
		GuidanceTipManager.showTip(this, this.toString(),findViewById(android.R.id.content),1);
	}

	public void hideLoadingView() {
		GuidanceTipManager.showTip(this, this.toString(),findViewById(android.R.id.content),0);
	}
	public void cancelLoading(){
		GuidanceTipManager.removeTip(this.toString());
	}
	
}
