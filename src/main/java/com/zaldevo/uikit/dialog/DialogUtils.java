/*
 * Static helpers that build a dialog, show it at once and return it. Two of them wrap a caller's
 * view in a styled Dialog and differ in whether outside touches or the back key can close it; the
 * third shows a three-button alert.
 */
package com.zaldevo.uikit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils{

	/**
	 * 显示使用指定样式的dialog，点击外部不会关闭
	 */
	public static Dialog showViewDialog(View content,int style,Context context){
		Dialog dialog= new Dialog(context,style);
		dialog.setContentView(content);
		// The back key still closes this dialog, because setCancelable keeps its default.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();


		return dialog;
	}

	/**
	 * 显示使用指定样式的dialog，由isCancelable决定能否按返回键关闭
	 */
	public static Dialog showCancelableViewDialog(View content,int style,Context context,boolean isCancelable){
		Dialog dialog= new Dialog(context,style);
		dialog.setContentView(content);
		dialog.setCancelable(isCancelable);

		dialog.show();


		return dialog;
	}

	/**
	 * Each button handler is empty, so any press just closes the alert. setCancelable(false)
	 * blocks closing it with the back key.
	 */
	public static void showAlertDialog(Context context,String title,String text,android.view.View.OnClickListener[] listeners){
		new AlertDialog.Builder(context).setTitle(title).setMessage(text)  
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {  

			@Override  
			public void onClick(DialogInterface dialog, int which) {  

			}  
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  

			@Override  
			public void onClick(DialogInterface dialog, int which) {  

			}  
		}).setNeutralButton("忽略", new DialogInterface.OnClickListener() {  

			@Override  
			public void onClick(DialogInterface dialog, int which) {  

			}  
		}).setCancelable(false).show();
	}
}
