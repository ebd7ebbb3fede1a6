/*
 * Shows a list of image paths full-screen in a ViewPager, starting at a given index, with a row of
 * dot indicators when there are two or more images. onCreate reads the "imgPath" list and
 * "startIndex" from the intent, falling back to an empty list and index 0, and initViews then
 * builds the adapter and the dots. currentIndex keeps page selection and dot clicks in sync:
 * onPageSelected moves the disabled dot, and a dot click sets the pager's current item, which in
 * turn fires onPageSelected. Remote http paths with no local file load through the image loader
 * behind a spinner; all other paths are decoded locally.
 */
package com.zaldevo.imooc.ui.showimage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.imooc.logic.utils.ImageUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ukplugin.co.senab.photoview.PhotoView;
import ukplugin.co.senab.photoview.c;

public class PicFullScreenShowActivity extends MCBaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	//界面VIEW
	private ViewPager viewPager;
	//图片指示布局
	private LinearLayout indicatorLayout;
	//小圆点
	private ImageView[] indicators;
	//要显示的期初索引
	int currentIndex = 0;
	//图片路径
	private List<String> imagePaths;
	
	private PicPagerAdapter pagerAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutResources.fullscreen_pic_pager);
		// Expected to be a Serializable list of String paths; a missing extra yields null, which
		// is replaced just below.
		imagePaths = (List<String>) getIntent().getSerializableExtra("imgPath");
		if(imagePaths == null){
			imagePaths = new ArrayList<String>();
		}
		currentIndex = getIntent().getIntExtra("startIndex", 0);
		// An out-of-range start, e.g. 5 for a three-image list, is reset to 0; with an empty list
		// any value becomes 0.
		if(currentIndex < 0 || currentIndex >= imagePaths.size()){
			currentIndex = 0;
		}
		initViews();
	}
	
	private void initViews(){
		this.viewPager = (ViewPager) findViewById(AppResources.IdResources.viewpager);
		pagerAdapter = new PicPagerAdapter(this);
		this.viewPager.setAdapter(this.pagerAdapter);
		// Set before the listener is attached, so this initial jump does not run onPageSelected
		// before the indicators exist.
		this.viewPager.setCurrentItem(this.currentIndex);
		this.viewPager.setOnPageChangeListener(this);
		
		indicatorLayout = (LinearLayout) findViewById(AppResources.IdResources.view_idx_layout);
		// Sized to the list; with fewer than two images the entries stay null and the whole layout
		// is hidden.
		indicators = new ImageView[imagePaths.size()];
		if(this.imagePaths.size() < 2){
			indicatorLayout.setVisibility(View.GONE);
		}else{
			LinearLayout.LayoutParams params;
			for (int i = 0; i < imagePaths.size(); i++) {
				indicators[i] = new ImageView(this);
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				int padding = this.getResources().getDimensionPixelOffset(AppResources.DimenResources.startup_pg_padding);
				params.bottomMargin = this.getResources().getDimensionPixelOffset(AppResources.DimenResources.startup_pg_margin_bot);
				indicators[i].setImageResource(AppResources.DrawableResources.startup_point_sec);
				indicators[i].setLayoutParams(params);
				indicators[i].setPadding(padding, padding, padding, padding);
				indicatorLayout.addView(indicators[i]);
				// Enabled dots receive clicks to jump to their page; the current page's dot is the
				// one left disabled.
				indicators[i].setEnabled(true);
				indicators[i].setOnClickListener(this);
				// The tag holds the page index that onClick reads back as an Integer.
				indicators[i].setTag(i);
			}
			indicators[this.currentIndex].setEnabled(false);
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the disabled state from the previous dot to the new one, then records the
		// position, e.g. going from page 0 to page 2 disables dot 2 and re-enables dot 0.
		if(position >= 0 && indicators != null){
			indicators[position].setEnabled(false);
			indicators[currentIndex].setEnabled(true);
			currentIndex = position;
		}
	}

	private class PicPagerAdapter extends PagerAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		
		PicPagerAdapter(Context context) {
			this.context = context;
			this.inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with attachToRoot false, because the view is added to the pager explicitly
			// further down.
			final View imageLayout = inflater.inflate(AppResources.LayoutResources.fullscreen_pic_item_, container, false);
			final PhotoView image_view = (PhotoView) imageLayout.findViewById(AppResources.IdResources.image);
			image_view.setErrorImageResId(AppResources.DrawableResources.pic_load_fail_big);
			String url = imagePaths.get(position);
			File file = new File(url);
			// Only "http:" URLs with no file at that path take the asynchronous branch; everything
			// else, including https, is decoded as a local file.
			if(url.startsWith("http:") && !file.exists()){
				image_view.a(url, ImageManager.getInstance().getImageLoader());
				final ImageView loading_view = (ImageView) imageLayout.findViewById(AppResources.IdResources.loading_pic);
				Animation anim = AnimationUtils.loadAnimation(context, AppResources.AnimResources.dialog_loading_anim);
				// The spinner keeps running until the load-finish callback stops it and hides it.
				loading_view.startAnimation(anim);
				image_view.setOnLoadFinishListener(new MCImageView.OnLoadFinishListener() {
					
					@Override
					public void onLoadFinish() {
						loading_view.clearAnimation();
						loading_view.setVisibility(View.GONE);
					}
				});
			}else{
				// The bitmap is decoded through ImageUtils.loadBitmap before the page is returned.
				image_view.setImageBitmap(ImageUtils.loadBitmap(imagePaths.get(position)));
			}
			// Registered through setOnPhotoTapListener; the callback finishes the activity each
			// time it runs.
			image_view.setOnPhotoTapListener(new c.d() {
				
				@Override
				public void a(View view, float x, float y) {
					PicFullScreenShowActivity.this.finish();
				}
			});
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged recreate every page rather than reuse
			// existing ones.
			return POSITION_NONE;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the dot views register this listener, so every clicked view carries an Integer tag.
		int index = (Integer) v.getTag();
		if(index >= 0 && index < imagePaths.size()){
			// Moving the pager fires onPageSelected, which updates the dots.
			viewPager.setCurrentItem(index);
		}
	}

}
