/*
 * Base for support-library fragments that passes the page name to c_2 and StatisticsTracker on
 * each resume and pause. For names in TrackingConfig.trackedPages it also calls
 * trackPageStart/trackPageStop with that name, and it exposes the host activity and resources.
 */
package com.zaldevo.imooc.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.c.a.c_2;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.statistics.StatisticsTracker;
import com.zaldevo.base.statistics.TrackingConfig;

public class MCBaseV4Fragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		// The name is read once per callback, so every call in it uses the same value.
		String pagName = getPageName();
		c_2.a(pagName);
		StatisticsTracker.trackItemResume(pagName, this.getActivity(), 1);
		Logger.error(getPageName(), "启动");
		if (TrackingConfig.trackedPages.contains(pagName)) {
			StatisticsTracker.trackPageStart(this.getActivity(), pagName);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		String pagName = getPageName();
		c_2.b(pagName);
		StatisticsTracker.trackItemPause(pagName, this.getActivity(), 1);
		if (TrackingConfig.trackedPages.contains(pagName)) {
			StatisticsTracker.trackPageStop(this.getActivity(), pagName);
		}
	}

	public String getPageName() {
		return this.getClass().getSimpleName();
	}

	public Context getHostContext() {
		return getActivity();
	}

	public Resources getHostResources() {
		return getResources();
	}

}
