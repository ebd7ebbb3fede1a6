/*
 * Upgrade prompt body that shows a message with update and cancel buttons. The constructor stores
 * the upgrade type and an optional Handler. Update always reports onUpdate with the stored type,
 * while the cancel action depends on that type. getHandler is overridden, so it returns the
 * handler given here or to setHandler instead of the view's own.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.common.enums.UpgradeType;

/**
 * 升级对话框
 * 
 */
public class UpgradeDialog extends LinearLayout implements View.OnClickListener {

	private Context context = null;
	private UpgradeListener listener = null;
	private UpgradeType upgradeType;
	private Handler handler;
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The layout must contain cancelButton and updateButton as TextViews. A missing content view
	 * only leaves the message unset.
	 */
	public UpgradeDialog(Context context, String text, UpgradeType type, Handler handler) {
		super(context);
		this.context = context;
		upgradeType = type;
		this.handler = handler;
		View topView = LayoutInflater.from(this.context).inflate(
				AppResources.LayoutResources.customdialog_layout, null);
		View content = topView.findViewById(AppResources.IdResources.content);
		if (content != null) {
			((TextView) content).setText(text);
		}
		View cancelButton = topView
				.findViewById(AppResources.IdResources.cancelButton);
		View updateButton = topView
				.findViewById(AppResources.IdResources.updateButton);

		((TextView) cancelButton).setOnClickListener(this);
		((TextView) updateButton).setOnClickListener(this);

		addView(topView);
	}

	@Override
	public void onClick(View view) {
		int resid = view.getId();
		if (resid == AppResources.IdResources.updateButton) {
			if (this.listener != null) {
				this.listener.onUpdate(upgradeType);
			}
		} else if (resid == AppResources.IdResources.cancelButton) {
			if (this.listener != null) {
				// For example, a must-upgrade dialog built with a handler sends empty message 0 on
				// cancel and never calls onCancel. With a null handler, or for any other type,
				// onCancel is called. Without a listener, cancel does nothing.
				if(upgradeType == UpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
					// 强制升级时优先交给handler处理
					if (handler != null) {
						handler.sendEmptyMessage(0);
					} else {
						this.listener.onCancel();
					}
				} else {
					this.listener.onCancel();
				}
			}
		}

	}

	public void setNetworkListener(UpgradeListener listener) {
		this.listener = listener;
	}

	public static interface UpgradeListener {
		public void onCancel();

		public void onUpdate(UpgradeType upgradeType);
	}

}
