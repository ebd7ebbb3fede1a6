/*
 * Title bar built from a fixed layout holding a left image, a centre title, and an optional right
 * image and right text. Each constructor first inflates the layout and caches the four child
 * views. The XML constructors then read the custom attributes for the title, right text, right
 * icon and visibility flags. The setters all rely on those cached views, so they only work after
 * initView has run. Tapping the left image finishes the hosting Activity.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

public class BaseTitleView extends RelativeLayout {

	private ImageView leftImage;
	private TextView centerText;
	private ImageView rightImage;
	private TextView rightText;
	private Drawable rightIcon;
	
	public void initView(final Context context){
		inflate(context, AppResources.LayoutResources.base_titlebar, this);
		leftImage = (ImageView) findViewById(AppResources.IdResources.left_img);
		centerText = (TextView) findViewById(AppResources.IdResources.center_tv);
		rightText = (TextView) findViewById(AppResources.IdResources.right_tv);
		rightImage = (ImageView) findViewById(AppResources.IdResources.right_img);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The bar closes the screen only when it was created with an Activity context;
					// with any other context the tap does nothing.
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
			}
		});
	}
	
	public void initAttrs(Context context,AttributeSet attrs){
		TypedArray array = context.obtainStyledAttributes(attrs,AppResources.StyleableResources.BaseTitleView);
		String title = array.getString(AppResources.StyleableResources.BaseTitleView_middle_title);
		rightIcon = array.getDrawable(AppResources.StyleableResources.BaseTitleView_rightimgicon);
		// A missing icon attribute yields null, which leaves the layout's own right image in
		// place.
		if(rightIcon != null){
			ImageView rightimg = (ImageView) this.findViewById(AppResources.IdResources.right_img);
			rightimg.setImageDrawable(rightIcon);
		}
		String righttext = array.getString(AppResources.StyleableResources.BaseTitleView_righttext);
		boolean rightimgvisible = array.getBoolean(AppResources.StyleableResources.BaseTitleView_rightimgvisible, false);
		boolean righttextvisible = array.getBoolean(AppResources.StyleableResources.BaseTitleView_righttextvisible,false);
		array.recycle();
		this.setTitle(title);
		this.setRightText(righttext);
		// 左右都显示时，右侧图片放在右侧文字的左边
		if (rightimgvisible && righttextvisible) {
			RelativeLayout.LayoutParams params = (LayoutParams) rightImage.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, AppResources.IdResources.right_tv);
			params.width=LayoutParams.WRAP_CONTENT;
			params.height=LayoutParams.FILL_PARENT;
			rightImage.setLayoutParams(params);
		}
		// Visibility is applied after the layout change. Both flags default to false, so the right
		// image and text stay hidden unless the XML sets them.
		this.setRightImgVisible(rightimgvisible);
		this.setRightTextVisible(righttextvisible);
	}
	
	public BaseTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		initAttrs(context, attrs);
	}

	public BaseTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initAttrs(context, attrs);
	}

	/**
	 * This constructor only inflates the layout and skips the attributes. The right image and text
	 * keep the visibility the layout gives them until a setter is called.
	 */
	public BaseTitleView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Callback shared by the right image and right text click listeners.
	 */
	public interface TitleClickListener{
		public void onClick2();
	}
	public void setTitle(String title){
		centerText.setText(title);
	}
	
	public void setRightText(String text){
		rightText.setText(text);
	}
	
	public void setRightTextSize(float size){
		rightText.setTextSize(size);
	}
	
	public void setRightImgVisible(boolean visible){
		rightImage.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	public void setRightTextVisible(boolean visible){
		rightText.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Registering a listener also makes the right image visible, even if the attributes hid it.
	 */
	public void setRigImageListener(final TitleClickListener listener){
		setRightImgVisible(true);
		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick2();
			}
		});
	}
	
	/**
	 * Works like the image variant, but forces the right text visible and binds the click to it.
	 */
	public void setRigTextListener(final TitleClickListener listener){
		setRightTextVisible(true);
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick2();
			}
		});
	}
}
