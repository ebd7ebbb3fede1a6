/*
 * A title bar that inflates a fixed layout holding a left image, a clickable search field and a
 * right text label. It then adds that layout as its only child. Every click goes through one
 * onClick that checks the view id. Each registered callback interface is called for its region,
 * and clicks with no listener set are ignored.
 */
package com.jalnorio.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

/**
 * *******************************************************
 * <p/>
 * Description   包括toggle、title和right的自定义View   
 * 
 * ********************************************************
 */
public class SlidingTitileAndSearchView extends LinearLayout implements View.OnClickListener{
	private ImageView leftImageView;
	private EditText searchContent;
	private TextView rightTextView;
	private RelativeLayout searchLayout;
	private OnLeftListener leftListener;
	private OnMidListener midListener;
	private OnRightListener rightListener;
	private OnRightTextListener rightTextListener;
	/**
	 * The constructor keeps this context so initViews can create its LayoutInflater from it.
	 */
	private Context context;
	
	/**
	 * Delegates with null attributes, so both constructors build the same view tree.
	 */
	public SlidingTitileAndSearchView(Context context){
		this(context, null);
	}

	public SlidingTitileAndSearchView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initViews();
	}
	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null root leaves the inflated layout detached. addView below attaches
		// it, and the layout params declared on the layout's own root element are not applied.
		View view = inflater.inflate(R.layout.sliding_title_and_search_layout, null);
		
		//search and right
		searchLayout = (RelativeLayout)view.findViewById(R.id.search_layout1);
		searchLayout.setOnClickListener(this);
		searchContent = (EditText)view.findViewById(R.id.search_content1);
		searchContent.setOnClickListener(this);
		rightTextView = (TextView)view.findViewById(R.id.right_title_tv1);
		rightTextView.setOnClickListener(this);
		//left
		leftImageView = (ImageView)view.findViewById(R.id.left_img);
		leftImageView.setOnClickListener(this);
		addView(view);
	}
	/**
	 * The switch matches the ids of the views given this listener in initViews. A click on any
	 * other view falls through and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_img:
				if(leftListener != null){
					leftListener.onLeftClick();
				}
				break;
			// Both the search container and the edit field inside it report the same middle click,
			// so a tap on either one reaches the same callback.
			case R.id.search_layout1:
				if(midListener != null){
					midListener.onMidClick();
				}
				break;
			case R.id.search_content1:
				if(midListener != null){
					midListener.onMidClick();
				}
				break;
			case R.id.right_title_tv1:
				if(rightTextListener != null){
					rightTextListener.onRightTextClick();
				}
				break;
		}
	}
	/**
	 * 设置左侧toggle是否可见
	 * @param isVisible
	 */
	public void setLeftViewVisibility(boolean isVisible){
		// Uses GONE rather than INVISIBLE, so a hidden left image frees its space for the rest of
		// the bar.
		leftImageView.setVisibility(isVisible ? VISIBLE : GONE);
	}
	/**
	 * 设置toggle的点击事件
	 * @param iTitleToggle
	 */
	public void setOnLeftListener(OnLeftListener iTitleToggle){
		leftListener = iTitleToggle;
	}
	/**
	 * 设置搜索的点击事件
	 * @param iTitleToggle
	 */
	public void setOnMidListener(OnMidListener iTitleToggle){
		midListener = iTitleToggle;
	}
	/**
	 * 设置标题栏中图标的点击事件
	 * @param iRight
	 */
	public void setOnRightListener(OnRightListener iRight){
		rightListener = iRight;
	}
	
	/**
	 * 设置标题栏中#的点击事件
	 * @param rightTextListener
	 */
	public void setOnRightTextListener(OnRightTextListener rightTextListener){
		this.rightTextListener = rightTextListener;
	}
	
	/**
	 * 设置标题栏中#的值
	 * @param text
	 */
	public void setRightText(String text){
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(text);
	}
	/**
	 * Each region has its own single-method callback, and each setter keeps just one listener,
	 * replacing any earlier one.
	 */
	public interface OnLeftListener{
		public void onLeftClick();
	}
	public interface OnMidListener{
		public void onMidClick();
	}
	public interface OnRightListener{
		public void onRightClick();
	}
	
	public interface OnRightTextListener{
		public void onRightTextClick();
	}
}
