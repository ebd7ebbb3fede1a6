/*
 * Base fragment that passes its page name to c_2 and StatisticsTracker on resume and pause, using
 * the host activity as context, and calls trackStart/trackStop only for names in
 * TrackingConfig.trackedPages.
 */
package com.zaldevo.imooc.ui.base;

import android.app.Fragment;

import com.c.a.c_2;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.statistics.StatisticsTracker;
import com.zaldevo.base.statistics.TrackingConfig;

public class MCBaseFragment extends Fragment{

	@Override
	public void onResume() {
		super.onResume();
        c_2.a(getPageName());
        // The last argument is 1 here, where MCBaseActivity passes 0.
        StatisticsTracker.trackItemResume(getPageName(),this.getActivity(),1);
        Logger.error(getPageName(),"启动");
        if(TrackingConfig.trackedPages.contains(getPageName())){
        	StatisticsTracker.trackStart(this.getActivity());
        }
		
	}

	@Override
	public void onPause() {
		super.onPause();
        c_2.b(getPageName());
        StatisticsTracker.trackItemPause(getPageName(),this.getActivity(),1);
        if(TrackingConfig.trackedPages.contains(getPageName())){
        	StatisticsTracker.trackStop(this.getActivity());
        }
	}
	public String getPageName(){
		return this.getClass().getSimpleName();
	}

}
