/*
 * Builds list-picker dialogs from the layout listview_dialog and returns them without showing
 * them; the caller calls show(). createDialog stores the title and list views in this instance's
 * fields, and the show methods then fill those fields. An instance therefore always refers to its
 * most recently built dialog. itemClickListener is read when a show method runs, so it must be set
 * before that call.
 */
package com.zaldevo.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import cn.com.quabetra.AppResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;
import com.zaldevo.uikit.util.ScreenUtil;

public class ListDialogHelper {
	private TextView titleView;
	private TextView contentView;
	private ListView listView;
	private ImageView closeIcon;
	/**
	 * Assigning this after a dialog is built does not reach that dialog's list.
	 */
	public AdapterView.OnItemClickListener itemClickListener;

	/**
     * 显示文本选择框，通过key值获取map中需要显示的内容所对应的值
     * @param context
     * @param title
     * @param fruits
     * @param key
     * @return
     */
    public Dialog showTextListDialog(Context context, String title, List<Map<String,String>> fruits, String key){
    	Dialog dialog = createDialog(title,context);
    	Window awindow = dialog.getWindow();
		awindow.setGravity(Gravity.CENTER);
		awindow.setWindowAnimations(AppResources.StyleResources.DialogShowStyle); // 添加动画
		awindow.setBackgroundDrawableResource(android.R.color.transparent);  

    	// Each row shows the value stored under key. For example, key "name" with the row
    	// {"name":"Apple"} displays "Apple".
    	SimpleAdapter adapter = new SimpleAdapter(context, fruits,AppResources.LayoutResources.listview_dialog_textview_items,new String[]{key},new int[]{AppResources.IdResources.onlytextview});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		adjustListHeight(context,fruits);
		return dialog;
    }
    /**
     * 显示带有图片和文字的选择框，keys为map中需要显示的内容的键值
     * @param context
     * @param title
     * @param fruits
     * @param keys
     * @return
     */
    public Dialog showImageListDialog(Context context, String title, List<Map<String,Object>> fruits, String[] keys){

    	Dialog dialog = createDialog(title,context);
    	Window awindow = dialog.getWindow();
		awindow.setGravity(Gravity.CENTER);
		awindow.setWindowAnimations(AppResources.StyleResources.DialogShowStyle); // 添加动画
		awindow.setBackgroundDrawableResource(android.R.color.transparent);  

    	// SimpleAdapter pairs keys with view ids by index: keys[0] is the image and keys[1] the text.
    	SimpleAdapter adapter = new SimpleAdapter(context, fruits,AppResources.LayoutResources.listview_dialog_img_textview_items,keys,new int[]{AppResources.IdResources.image, AppResources.IdResources.onlytextview});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		adjustListHeight(context,fruits);
		return dialog;
    }
    
	/**
	 * Caps the height only for lists of more than six items, and it applies the cap to the list's
	 * parent, which must be a LinearLayout. For example, a screen height of 1920 gives 1920*2/3 =
	 * 1280. With six or fewer items the layout's own height stays.
	 */
	private void adjustListHeight(Context context,List fruits) {
		if(fruits.size()>6){
	    	int height = ScreenUtil.getInstance(context).getScreenHeight(context);
	    	LinearLayout listRoot = (LinearLayout)listView.getParent();
	    	ViewGroup.LayoutParams lp = listRoot.getLayoutParams();
	    	lp.height = height*2/3;
	    	listRoot.setLayoutParams(lp);
		}
	}
    
	private Dialog createDialog(String title,Context context) {
		Dialog dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutResources.listview_dialog);

    	Window awindow = dialog.getWindow();
		awindow.setGravity(Gravity.CENTER);
		awindow.setWindowAnimations(AppResources.StyleResources.DialogShowStyle); // 添加动画
		awindow.setBackgroundDrawableResource(android.R.color.transparent);  

		// These lookups replace the views of any earlier dialog this helper built.
		titleView = (TextView)dialog.findViewById(IdResources.dialogtitle);
		titleView.setText(title);
		listView = (ListView)dialog.findViewById(IdResources.listviewdialog);
		return dialog;
	}

}
