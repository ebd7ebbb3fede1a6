/*
 * A DialogFragment that inflates a caller-chosen layout and fills whichever known child views that
 * layout contains: title, cancel and commit buttons, content text, a list and a loading image.
 * Constructors only store values. onCreateView sets up the window, inflates the layout, builds a
 * default dismiss listener and calls bindViews to push the stored values into the views. The
 * public setters work on those views directly, so they have an effect only after onCreateView has
 * run. The layout id survives recreation through the saved instance state, and showDialog adds any
 * DialogFragment with a state-loss-tolerant commit.
 */
package com.zaldevo.uikit.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.quabetra.AppResources.AnimResources;
import cn.com.quabetra.AppResources.ColorResources;
import cn.com.quabetra.AppResources.IdResources;
import com.zaldevo.base.common.enums.UpgradeType;

public class CommonDialogFragment extends DialogFragment{
	private TextView titleView;
	public TextView cancelButton;
	private TextView commitButton;
	private ImageView loadingImage;
	private OnClickListener cancelListener;
	private OnClickListener commitListener;
	private TextView contentView;
	private String title;
	private String commitText;
	private String content;
	private View rootView;
	private int layoutId;
	private Context context;
	private SimpleAdapter adapter;
	private BroadcastReceiver receiver;
	private UpgradeType data;
	private Handler handler;
	private DialogCallback callback;
	private ListView listView;
	
	public ImageView getLoadingImage() {
		return loadingImage;
	}

	public void setLoadingImage(ImageView loadingImage) {
		this.loadingImage = loadingImage;
	}

	public UpgradeType getData() {
		return data;
	}

	public void setData(UpgradeType data) {
		this.data = data;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public DialogCallback getCallback() {
		return callback;
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	public CommonDialogFragment(int layoutId){
		this.layoutId = layoutId;
	}

	/**
	 * Leaves layoutId at 0, so onCreateView must restore it from the saved bundle; this is the
	 * path the framework takes when it recreates the fragment.
	 */
	public CommonDialogFragment(){
	}

	public CommonDialogFragment(String title, String content, int layoutId){
		this.title = title;
		this.layoutId = layoutId;
		this.content = content;
	}
	
	public CommonDialogFragment(String title, String commitText, String content, int layoutId, UpgradeType data, Handler handler){
		this.title = title;
		this.handler = handler;
		this.layoutId = layoutId;
		this.content = content;
		this.commitText = commitText;
		this.data = data;
	}
	
	public CommonDialogFragment(String title, String content, int layoutId, int a){
		
	}
	
	public CommonDialogFragment(String title, int layoutId, SimpleAdapter adapter){
		this.title = title;
		this.layoutId = layoutId;
		this.adapter = adapter;
	}

	/**
	 * Any findViewById here returns null when the layout lacks that id, so every later use is
	 * guarded. It must run after onCreateView sets context and the listeners, because it reads
	 * both.
	 */
	private void bindViews(View rootview){
		titleView = (TextView) rootview.findViewById(IdResources.title);
		cancelButton = (TextView) rootview.findViewById(IdResources.cancel);
		commitButton = (TextView) rootview.findViewById(IdResources.commit);
		contentView = (TextView) rootview.findViewById(IdResources.content);
		listView = (ListView) rootview.findViewById(IdResources.listviewdialog);
		loadingImage = (ImageView) rootview.findViewById(IdResources.loading_pic);
		// A null commitText leaves the button's text from the layout untouched.
		if(this.commitText!=null&&commitButton!=null)
			commitButton.setText(commitText);
		// With no title passed, the title view keeps the layout's own text. It is hidden only when
		// that text is empty.
		if(title==null&&titleView!=null){
			if(titleView.getText().length()==0)
				titleView.setVisibility(View.GONE);
		}else	
			if(titleView != null)
				titleView.setText(title);		
		
		if(contentView!=null&&content!=null)
			contentView.setText(content);
		if(cancelButton!=null)
			cancelButton.setOnClickListener(cancelListener);
		if(commitButton!=null)
			commitButton.setOnClickListener(commitListener);
		// The list is filled only when the adapter constructor was used and the layout has a
		// listviewdialog.
		if(adapter!=null&&listView!=null){
			listView.setAdapter(adapter);
		}
		if(loadingImage!=null){
			// The loading spin starts as soon as the view is bound, whenever the layout has a
			// loading_pic.
			Animation animation = AnimationUtils.loadAnimation(context, AnimResources.dialog_loading_anim);
			loadingImage.startAnimation(animation);
		}
			
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(Gravity.CENTER);
		getDialog().getWindow().setBackgroundDrawableResource(ColorResources.none);
		// Requesting a window feature must come before the dialog's content is set, which
		// DialogFragment does after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On recreation the no-arg constructor leaves layoutId 0, and the value saved under
		// "layoutId" is read back. Title, content and adapter are not saved, so they come back
		// empty.
		if(layoutId==0&&savedInstanceState!=null)
			layoutId = savedInstanceState.getInt("layoutId");
		rootView = inflater.inflate(layoutId, container, false);
		context = getActivity();
		
		// By default both buttons only dismiss the dialog.
		cancelListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		
		commitListener = cancelListener;

		// 初始化控件
		bindViews(rootView);
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layoutId", layoutId);
	}

	/**
	 * Does nothing before onCreateView. Afterwards it replaces the default dismiss listener, so a
	 * new listener has to call dismiss itself if the dialog should close.
	 */
	public void setCommitClickListener(OnClickListener listener){
		if(commitButton!=null)
			commitButton.setOnClickListener(listener);
	}

	public void setCancelClickListener(OnClickListener listener){
		if(cancelButton!=null)
			cancelButton.setOnClickListener(listener);
	}
	
	public void setCommitText(String text) {
		if(commitButton!=null)
			commitButton.setText(text);		
	}

	public void setCancelText(String text) {
		if(cancelButton!=null)
			cancelButton.setText(text);
	}

	public void setContentText(String text){
		if(contentView!=null)
			contentView.setText(text);
	}

	/**
	 * Makes the title visible again after bindViews or hideTitle hid it.
	 */
	public void setTitleText(String text){
		if(titleView!=null){
			if(titleView.getVisibility()==View.GONE)
				titleView.setVisibility(View.VISIBLE);
			titleView.setText(text);
		}
			
	}


	public TextView getContentView() {
		return contentView;
	}

	/**
	 * Acts the same as setContentText.
	 */
	public void setContent(String text) {
		if(contentView!=null)
			contentView.setText(text);
	}


	public static interface DialogCallback{
		public void onDismiss();
		public void onLoaded(UpgradeType data);
		public void onConfirm();
	}

	/**
	 * Writes the same field as setCallback.
	 */
	public void setDialogCallback(DialogCallback callback){
		this.callback = callback;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if(listView!=null)
			listView.setOnItemClickListener(listener);
	}

	public void hideTitle() {
		if(titleView!=null)
			titleView.setVisibility(View.GONE);
		
	}
	/**
	 * commitAllowingStateLoss lets the add proceed even after the activity has saved its state.
	 * The tag lets the fragment be found later through findFragmentByTag.
	 */
	public static void showDialog(Activity activity,DialogFragment dialog,String tag){
		try {
			FragmentManager manager = activity.getFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(dialog, tag);
			transaction.commitAllowingStateLoss();
			transaction.show(dialog);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
