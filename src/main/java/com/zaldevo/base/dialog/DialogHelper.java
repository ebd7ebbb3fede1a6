/*
 * Shows dialogs built from CommonDialogFragment, each kind with its own fixed layout and tag,
 * committed through a new fragment transaction from the given activity, and returns the fragment
 * to the caller. The loading dialog also schedules its spinner animation on the shared handler.
 */
package com.zaldevo.base.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.uikit.dialog.CommonDialogFragment;

public class DialogHelper {
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this helper, so
	 * construct it on a thread that has one.
	 */
	private Handler handler = new Handler();

	public CommonDialogFragment showOkDialog(Activity activity, String content){
		CommonDialogFragment ft=new CommonDialogFragment(null,content,AppResources.LayoutResources.ok_dialog);
		ft.show(beginTransaction(activity),"ok");
		return ft;
	}

	public CommonDialogFragment showOkCancelDialog(Activity activity,String content){
		CommonDialogFragment ft=new CommonDialogFragment(null,content,AppResources.LayoutResources.okcancel_dialog);
		ft.show(beginTransaction(activity),"okcancel");
		return ft;
	}

	public CommonDialogFragment showLoadingDialog(Activity activity, String content, int style){
		final CommonDialogFragment ft;
		// A style of 1 picks the horizontal layout; any other value, including 0, picks the
		// vertical one.
		if (style==1){
			ft=new CommonDialogFragment(null,content,AppResources.LayoutResources.loading_horizontal_dialog);
		}else{
			ft=new CommonDialogFragment(null,content,AppResources.LayoutResources.loading_vertical_dialog);
		}
		ft.show(beginTransaction(activity),"loading");
		// Start the loading animation once the dialog's view has been created
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the image is still null after the 200 ms delay, no animation starts and the
				// check is not retried.
				ImageView image=ft.getLoadingImage();
				if (image!=null) {
					Animation animation=AnimationUtils.loadAnimation(MoocApplication.getAppContext(), AppResources.AnimResources.dialog_loading_anim);
					image.startAnimation(animation);
				}
			}
		}, 200L);
		return ft;
	}

	/**
	 * Each call opens a fresh transaction, which show then commits.
	 */
	public static FragmentTransaction beginTransaction(Activity activity) {
        return activity.getFragmentManager().beginTransaction();
    }


}
