/*
 * Shows one or several images full-screen in a ViewPager, each page an MCPhotoView loaded through
 * the shared ImageManager loader. onCreate reads a single path or a path list from the intent
 * extras into imagePaths and then builds the pager. The adapter reads imagePaths, centerInside and
 * extras from the enclosing activity. The page listener keeps currentIndex in step, and
 * setPrimaryItem keeps photoView pointing at the shown page, so Back, a tap and the save action
 * all act on that page. A long press, offered only for a path list, opens a popup whose save
 * button writes the shown bitmap under imageDir.
 */
package com.zaldevo.imooc.ui.showimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.asyncimage.BitmapProcessor;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes;
import com.zaldevo.base.photoview.MCPhotoView;
import com.zaldevo.base.photoview.PhotoViewAttacher;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 显示大图的界面支持多张图片滑动显示
 * 
 */
public class MCShowBigImageActivity extends MCBaseActivity implements View.OnClickListener{
	
	private ViewPager viewPager;
	//当前显示的照片对应的索引
	private int currentIndex;
	// 当前popwindow
	private PopupWindow popupWindow;
	//保存要显示的图片资源
	private List imagePaths = new ArrayList();
	//保存activty传递过来的extras值
	private Bundle extras;
	//保存照片的sd卡路径
	private File storageDir = Environment.getExternalStorageDirectory();
	/**
	 * Built once from storageDir when the activity is constructed; each saved file is this
	 * directory plus the slash-led file name cut from the source path.
	 */
	private String imageDir = storageDir.getPath() + "/cn.com.open.mooc/image";
	//当前显示图片路径
	private String currentPath;
	//PhotoView对象
	private MCPhotoView photoView;
	//默认的原始缩放比例
	private final float defaultScale = 1.0f;
	
	//是否是适应当前屏幕大小显示
	private boolean centerInside = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉标题栏
		setContentView(AppResources.LayoutResources.show_big_image);
		// Fills imagePaths and centerInside before initViewPager attaches the adapter, because the
		// adapter's getCount reads imagePaths.
		readIntentExtras();
		initViewPager();
	}
	
	/**
	 * 读取activity传递过来的extras
	 */
	private void readIntentExtras() {
		this.extras = getIntent().getExtras();
		if(this.extras != null) {
			// A single IMAGE_PATH wins over IMAGE_PATH_LIST when both are present; with neither,
			// imagePaths stays empty and the pager shows no pages.
			if(extras.containsKey(AppConstants.IMAGE_PATH)){
				imagePaths.add(extras.getString(AppConstants.IMAGE_PATH));
			}else if(extras.containsKey(AppConstants.IMAGE_PATH_LIST)) {
				// The list extra must be a Serializable Collection of String paths, since
				// instantiateItem and onClick cast each element to String.
				imagePaths.addAll((Collection)extras.getSerializable(AppConstants.IMAGE_PATH_LIST));
			}
			// Defaults to false when the "scaleType" key is absent; true makes every page use
			// CENTER_INSIDE.
			this.centerInside = extras.getBoolean("scaleType");
		}	
	}
	
	/**
	 * 构建保存图片的PopupWindow
	 */
	private PopupWindow buildPopupWindow(){
		View contentView = LayoutInflater.from(this).inflate(AppResources.LayoutResources.multi_image_layout, null);
		// Full width and content height; with outside touch enabled and a background drawable set,
		// a touch outside the popup dismisses it.
		PopupWindow pw = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pw.setContentView(contentView);
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(AppResources.StyleResources.PopwindowStyle);
		pw.setBackgroundDrawable(getResources().getDrawable(AppResources.ColorResources.edittext_bg));
		// Both buttons route to this activity's onClick, which tells them apart by view id.
		contentView.findViewById(AppResources.IdResources.saveimage).setOnClickListener(this);
		contentView.findViewById(AppResources.IdResources.cancel).setOnClickListener(this);
		
		return pw;
	}
	
	/**
	 * 构建ViewPager
	 */
	private void initViewPager() {
		this.viewPager = (ViewPager)this.findViewById(AppResources.IdResources.view_pager);
		viewPager.setAdapter(new PhotoPagerAdapter(this,this));
		viewPager.setOnPageChangeListener(pageListener);
		// Keeps up to three pages on each side of the current one alive, so swiping back within
		// that range reuses the loaded view instead of calling instantiateItem again.
		viewPager.setOffscreenPageLimit(3);		//设置缓存屏幕数量
	}
	
	/**
	 * 如果sd卡可写而且可用
	 */
	public boolean ensureImageDir() {
		boolean result = false;
		// Returns true whenever external storage reports MEDIA_MOUNTED, creating imageDir and any
		// missing parents first.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File storeDir = new File(imageDir);
			if (!storeDir.exists())
				storeDir.mkdirs();
			result = true;
		}
		return result;
	}
	
	/**
	 * ViewPager的页面切换监听
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// Read by onClick to pick which path's file name is used when saving.
			currentIndex = position;
		}
	};
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == AppResources.IdResources.saveimage) {		//保存图片
			// Guards against an empty list, where get(currentIndex) would throw.
			if(this.viewPager != null && imagePaths != null && imagePaths.size() > 0) {
				viewPager.getChildAt(currentIndex);
				currentPath = (String)imagePaths.get(currentIndex);
				//将路径中的图片名取出来
				String fileName = currentPath.substring(currentPath.lastIndexOf('/'));
				if(ensureImageDir()) {
					// Saves the bitmap photoView is displaying, which is the page last passed to
					// setPrimaryItem, rather than rereading the source path; a drawable that is
					// not a BitmapDrawable passes null to FileUtils.saveFile.
					boolean isSuccess = FileUtils.saveFile(photoView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) photoView.getDrawable()).getBitmap() : null,imageDir+fileName);
					if(isSuccess) {
						// The result code reaches the caller that started this activity for a
						// result once the activity finishes.
						this.setResult(Activity.RESULT_OK);
						ToastUtil.show(this, getResources().getString(AppResources.StringResources.save_image_path_tip,  imageDir+fileName));
					} else {	//保存失败
						this.setResult(Activity.RESULT_CANCELED);
						ToastUtil.show(this, getResources().getString(AppResources.StringResources.save_image_error));
					}
				}
				
			}
		}else if(vId == AppResources.IdResources.cancel) {	//取消
			// The popup's cancel button closes the whole viewer, not only the popup; onDestroy
			// then dismisses the popup if it is still showing.
			this.finish();
		}
		
	}
	
	/**
	 * 照片显示的PagerAdapter
	 *
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		
		private Context context;
		
		public PhotoPagerAdapter(MCShowBigImageActivity activity,Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if(MCShowBigImageActivity.this.imagePaths != null && MCShowBigImageActivity.this.imagePaths.size() > 0) {
				return MCShowBigImageActivity.this.imagePaths.size();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the MCPhotoView itself, so an identity comparison matches it.
			return view == (View)object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MCPhotoView photoView = new MCPhotoView(context);
			Object path = MCShowBigImageActivity.this.imagePaths.get(position);
			((ViewPager)container).addView(photoView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Without the flag, the view keeps its default scale type.
			if(MCShowBigImageActivity.this.centerInside) {
				photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			// Loads asynchronously through the shared loader; the processor hands each bitmap back
			// unchanged.
			photoView.loadImage((String)path,ImageManager.getInstance().getImageLoader(), 0, 0, true, ImageTypes.ImageType.RECTANGULAR_IMAGE, new BitmapProcessor() {
						
				@Override
				public Bitmap process(Bitmap bitmap, ImageTypes.ImageType imgType) {
					return bitmap;
				}
				
				@Override
				public Bitmap resize(Bitmap bitmap, int displayWidth,
						int displayHeight) {
					return null;
				}
			});
			
			// A single tap first resets the zoom, and only a tap at the default scale closes the
			// viewer.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){
				
				@Override
				public void onViewTap(View view, float x, float y) {
					MCShowBigImageActivity.this.exitOrResetScale((MCPhotoView)view);
				}
			});
			// Long press to save is offered only when the pages came from IMAGE_PATH_LIST and no
			// single IMAGE_PATH was passed.
			if(MCShowBigImageActivity.this.extras != null && !MCShowBigImageActivity.this.extras.containsKey(AppConstants.IMAGE_PATH)) {
				if(MCShowBigImageActivity.this.extras.containsKey(AppConstants.IMAGE_PATH_LIST)) {
					photoView.setOnLongClickListener(new View.OnLongClickListener(){

						@Override
						public boolean onLongClick(View v) {
							// The popup is built on the first long press and reused afterwards.
							if(MCShowBigImageActivity.this.popupWindow == null) {
								MCShowBigImageActivity.this.popupWindow = buildPopupWindow();
							} 
							
							MCShowBigImageActivity.this.popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
							MCShowBigImageActivity.this.popupWindow.setFocusable(true);
							// Returning false leaves the long press unconsumed.
							return false;
						}
						
					});
				}
			}
			return photoView;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// ViewPager calls this with the shown page, so photoView tracks the visible image that
			// save, Back and the reset act on.
			MCShowBigImageActivity.this.photoView = (MCPhotoView)object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets pages beyond the offscreen limit be rebuilt by
			// instantiateItem when they are revisited.
			container.removeView((View)object);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(this.popupWindow != null && this.popupWindow.isShowing()) {
			// Dismissed before super.onDestroy so no popup window stays attached to this
			// activity's window.
			this.popupWindow.dismiss();
		}
		super.onDestroy();
		this.imagePaths.clear();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is handled on key-up and always consumed: it resets the zoom or, at the default
		// scale, closes the viewer; while photoView is still null, nothing happens.
		if(keyCode ==KeyEvent.KEYCODE_BACK) {	//复位当前视图
			if(this.viewPager != null) {
				MCPhotoView view = this.photoView;
				this.exitOrResetScale(view);
			}
			flag = true;
		}else{
			flag = super.onKeyUp(keyCode, event);
		}
		
		return flag;
	}

	private void exitOrResetScale(MCPhotoView view) {
		if(view != null) {
			// Exact comparison with 1.0, so any zoom, even 1.01, first triggers an animated reset,
			// and closing then takes a second tap or Back.
			if(view.getScale() != this.defaultScale) {
				view.zoomTo(this.defaultScale, true);
			}else {	//已经是到默认的比例了，直接就释放资源退出
				this.finish();
				// Called right after finish, so the closing activity uses show_image_out and the
				// revealed one gets no enter animation.
				this.overridePendingTransition(0, AppResources.AnimResources.show_image_out);	
			}
		}
	}
	
}
