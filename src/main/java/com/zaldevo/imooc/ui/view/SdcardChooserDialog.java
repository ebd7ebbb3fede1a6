/*
 * Dialog that lets the user pick between two storage locations and shows the free space of each.
 * The constructor reads FileUtils.getStoragePaths, which must return at least two entries: index 0
 * is shown in the phone row and index 1 in the sd card row. It preselects the phone row when
 * ConfigStore's storage directory equals paths[0], and the sd card row otherwise. The selection
 * lives only in the levels of the two check-mark drawables, where level 1 means selected. onClick
 * toggles them and, on continue, reports the chosen path.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.FileUtils;

/**
 * sd卡选择器
 * 
 */
public class SdcardChooserDialog extends LinearLayout implements View.OnClickListener{

	private Context context=null;
	private SdcardDialogListener listener=null;
	private ImageView phoneCheck=null;
	private ImageView sdcardCheck=null;
	/**
	 * Storage paths in the order FileUtils returns them; index 0 backs the phone row and index 1
	 * the sd card row.
	 */
	private String [] paths=null;
	public SdcardChooserDialog(Context context) {
		super(context);
		this.context=context;
		View v = LayoutInflater.from(this.context).inflate(AppResources.LayoutResources.sdcard_dialog_layout, null);

		View cancel = v.findViewById(AppResources.IdResources.cancle_tv);
		View upgrade = v.findViewById(AppResources.IdResources.continue_tv);
		v.findViewById(AppResources.IdResources.sdcard_layout).setOnClickListener(this);
		v.findViewById(AppResources.IdResources.phone_layout).setOnClickListener(this);
		phoneCheck = (ImageView) v.findViewById(AppResources.IdResources.phone_check_img);
		sdcardCheck = (ImageView) v.findViewById(AppResources.IdResources.sdcard_check_img);

		TextView phone = (TextView) v.findViewById(AppResources.IdResources.phone_size);
		phone.setText(this.context.getString(AppResources.StringResources.sdcard_size_label, FileUtils.formatSize(FileUtils.getAvailableBytes(FileUtils.getStoragePaths(this.context)[0]))));
		TextView tf = (TextView) v.findViewById(AppResources.IdResources.sdcard_size);
		tf.setText(this.context.getString(AppResources.StringResources.sdcard_size_label, FileUtils.formatSize(FileUtils.getAvailableBytes(FileUtils.getStoragePaths(this.context)[1]))));

		cancel.setOnClickListener(this);
		upgrade.setOnClickListener(this);

		addView(v);

		paths = FileUtils.getStoragePaths(this.context);

		// Any directory other than paths[0], including one that matches neither path, preselects
		// the sd card row.
		if(ConfigStore.getStorageDir(this.context).equals(paths[0])){
			phoneCheck.getDrawable().setLevel(1);
			sdcardCheck.getDrawable().setLevel(0);
		}else{
			phoneCheck.getDrawable().setLevel(0);
			sdcardCheck.getDrawable().setLevel(1);
		}
	}

	@Override
	public void onClick(View view) {
		// Without a listener every click is ignored, including switching rows.
		if(this.listener!=null){
			if( view.getId() == AppResources.IdResources.continue_tv){
				// A phone check at level 0 means the sd card row is chosen, so paths[1] is
				// reported; otherwise paths[0] is.
				if(phoneCheck.getDrawable().getLevel() == 0){
					this.listener.onPathSelected(paths[1]);
				}else{
					this.listener.onPathSelected(paths[0]);
				}

			}else if(view.getId() == AppResources.IdResources.cancle_tv){
				this.listener.onCancel();
			}else if(view.getId() == AppResources.IdResources.phone_layout){
				phoneCheck.getDrawable().setLevel(1);
				sdcardCheck.getDrawable().setLevel(0);
			}else if(view.getId() == AppResources.IdResources.sdcard_layout){
				phoneCheck.getDrawable().setLevel(0);
				sdcardCheck.getDrawable().setLevel(1);
			}

		}
	}

	/**
	 * Must be called before the dialog reacts to any click.
	 */
	public void setIExitListener(SdcardDialogListener listener) {
		this.listener = listener;
	}

	public static interface SdcardDialogListener{
		public void onCancel();
		public void onPathSelected(String path);
	}

}
