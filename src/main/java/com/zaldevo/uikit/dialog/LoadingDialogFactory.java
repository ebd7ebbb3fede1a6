/*
 * Factory methods that inflate a loading layout, start an optional animation on its image and wrap
 * the result in a styled Dialog. They return the dialog without showing it. createLoadingDialog
 * blocks the back key, while the login and fixed-size variants allow it. Those two variants use
 * only the inner dialog_view, so they detach it from its inflated parent first. DismissTimer
 * closes a given dialog once its countdown ends.
 */
package com.zaldevo.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources.AnimResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;
import cn.com.quabetra.AppResources.StyleResources;

public class LoadingDialogFactory {
	/**
	 * These sizes are passed straight to LayoutParams, so they are raw pixels and do not scale
	 * with screen density.
	 */
	private final static int dialogWidth=480;
	private final static int dialogHeight=366;
	
	public static Dialog createLoadingDialog(Context context,String text,int resId,Animation animation) {  
        //获取布局 
        LayoutInflater inflater = LayoutInflater.from(context); 
        View v = inflater.inflate(LayoutResources.load_dialog, null);
        ImageView pic = (ImageView)v.findViewById(IdResources.dialog_image);
        TextView content = (TextView)v.findViewById(IdResources.dialog_content);
        pic.setImageResource(resId);
    	// A null animation leaves the image still.
    	if(animation!=null){
    		pic.startAnimation(animation);
    	}
    	
    	content.setText(text);
    	Dialog loadingDialog = new Dialog(context, StyleResources.LoadDialog);
    	loadingDialog.setCancelable(false); //不可以按返回按钮退出
    	loadingDialog.setCanceledOnTouchOutside(false);// 外部是否可以关闭
    	loadingDialog.setContentView(v);// 设置布局  
    	
    	return loadingDialog;
    }
	
	public static Dialog createLoginLoadingDialog(Context context) {  
        //获取布局
		Animation animation = AnimationUtils.loadAnimation(context, AnimResources.dialog_loading_anim);
        LayoutInflater inflater = LayoutInflater.from(context); 
        View v = inflater.inflate(LayoutResources.login_load_dialog, null);
        View view = v.findViewById(IdResources.dialog_view);
        // The view found under dialog_image must be an ImageView, or the cast below throws.
        View pic = v.findViewById(IdResources.dialog_image);
        if(animation!=null){
        	((ImageView) pic).startAnimation(animation);
    	}
    	
    	Dialog loadingDialog = new Dialog(context, StyleResources.LoginLoadDialog);
    	loadingDialog.setCancelable(true); //可以按返回按钮退出
    	loadingDialog.setCanceledOnTouchOutside(false);// 外部是否可以关闭
    	// A view that already has a parent cannot be set as another window's content, so
    	// dialog_view is removed from its inflated parent first.
    	if(view.getParent()!=null){
    		((ViewGroup) view.getParent()).removeView(view);
    	}
    	// MATCH_PARENT makes the view fill the dialog window that the LoginLoadDialog style
    	// defines.
    	loadingDialog.setContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
    	
    	return loadingDialog;
    }
	
	public static Dialog createFixedSizeLoadingDialog(Context context,String text,int resId,Animation animation){ 
        //获取布局
        LayoutInflater inflater = LayoutInflater.from(context); 
        View v = inflater.inflate(LayoutResources.load_dialog, null);
        View view = v.findViewById(IdResources.dialog_view);
        View pic = v.findViewById(IdResources.dialog_image);
        TextView content = (TextView)v.findViewById(IdResources.dialog_content);
        ((ImageView) pic).setImageResource(resId);
    	if(animation!=null){
    		((ImageView) pic).startAnimation(animation);
    	}
    	
    	content.setText(text);
    	
    	Dialog loadingDialog = new Dialog(context, StyleResources.LoadDialog);
    	loadingDialog.setCancelable(true); //可以按返回按钮退出
    	loadingDialog.setCanceledOnTouchOutside(false);// 外部是否可以关闭
    	if(view.getParent()!=null){
    		((ViewGroup) view.getParent()).removeView(view);
    	}
    	// Fixes the content at 480 by 366 pixels whatever the screen size.
    	loadingDialog.setContentView(view,new LinearLayout.LayoutParams(dialogWidth,dialogHeight));// 设置布局  
    	
    	return loadingDialog;
    }
	
	/**
	 * Does nothing on each tick and dismisses the dialog only in onFinish. The caller must call
	 * start(). For example, new DismissTimer(3000, 1000, d).start() closes d about 3 seconds
	 * later.
	 */
	public static class DismissTimer extends CountDownTimer{
		Dialog dialog;
		
		public DismissTimer(long millisInFuture, long countDownInterval,Dialog dialog) {
			super(millisInFuture, countDownInterval);
			this.dialog = dialog;
		}

		@Override
		public void onFinish() {
			// Any exception from dismiss is swallowed. The reference is cleared so the timer no
			// longer holds the dialog.
			try{
				dialog.dismiss();
				dialog=null;
			}catch(Exception e){
				
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}
	
}
