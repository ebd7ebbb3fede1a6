/*
 * Shows the courses that have downloaded content and keeps that list and a storage-usage bar
 * current. Course rows come from DownloadQuery.queryCourses, which answers through onResult;
 * onResult asks queryCourseResources about each course and keeps only those that still have
 * something to show. A requery is set off by loadData, a content observer on the download table, a
 * download-changed broadcast, a return from the sections screen, and a 5-second handler loop.
 * onActivityCreated registers the observer, the receiver and the timers, and onDestroy undoes all
 * three; each adapter row fetches its own downloaded count and cache size.
 */
package com.zaldevo.imooc.ui.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quabetra.AppResources;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.service.DownloadQuery;
import com.zaldevo.imooc.logic.service.DownloadQueryImpl;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.uikit.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 下载时的课程一览页面
 * 
 */

public class DownloadCourseListFragment extends MCBaseV4ListFragment {
	private static String TAG = DownloadCourseListFragment.class
			.getSimpleName();
	private List courseList = new ArrayList();
	private TextView sdcardSpaceText;
	private DownloadQuery downloadController = null;

	/**
	 * Set inside the per-course resource callback in onResult and read right after that call, so
	 * it only has meaning while one course is being checked.
	 */
	boolean hasDownloadable = false;
	/**
	 * 用来控制更新
	 */
	private Handler refreshHandler = new Handler() {

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// Message 0 redraws the rows so their downloading icons update, and reposts itself
			// every 5 s only while an SFP/video download is running; once none is running it
			// stops, and only onActivityCreated posts it again.
			if (msg.what == 0) {
				adapter.notifyDataSetChanged();
				if (DbSession.getInstance().getDownloadingCount(
						ResourceType.MC_SFP_AND_VIDEO_TYPE) > 0) {
					sendEmptyMessageDelayed(0, 5000);
				} else {
					removeMessages(0);
				}
			} else if (msg.what == 1) {
				// Message 1 runs whether or not anything is downloading: it refreshes the storage
				// bar and the course list, and reposts itself every 5 s until onDestroy removes
				// it.
				refreshStorageInfo();
				downloadController.queryCourses(
						ResourceType.MC_SFP_AND_VIDEO_TYPE,
						DownloadCourseListFragment.this, getActivity());
				sendEmptyMessageDelayed(1,
						5000);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * DownloadList监视者
	 */
	private ContentObserver storageObserver = new ContentObserver(
			refreshHandler) {
		// The handler given to the constructor makes onChange run on refreshHandler's thread; the
		// observer is registered on the download table URI with descendants included.
		@Override
		public void onChange(boolean selfChange) {
			// The requery and storage refresh happen only when isAdded() is true.
			if (isAdded()) {
				downloadController.queryCourses(
						ResourceType.MC_SFP_AND_VIDEO_TYPE,
						DownloadCourseListFragment.this, getActivity());
				DownloadCourseListFragment.this.refreshStorageInfo();
			}
			super.onChange(selfChange);
		}
	};
	/**
	 * 下载进度等相关信息的广播接受者
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the download-changed action is acted on, which matches the single action added
			// to the filter in onActivityCreated.
			if (intent.getAction().equals(AppConstants.DOWNLOAD_CHANGED_ACTION)) {
				downloadController.queryCourses(
						ResourceType.MC_SFP_AND_VIDEO_TYPE,
						DownloadCourseListFragment.this, getActivity());
			}
		}
	};

	private ImageView usedSpaceImage;

	/**
	 * Rebuilds the adapter from scratch, and it is cleared first, so a failed or empty result
	 * leaves the list empty. On success a course is kept if any of its sections is unfinished, is
	 * SFP or SCORM, or still has its file on disk; for example, a course whose only section is a
	 * completed video with a deleted file is dropped.
	 */
	@Override
	public void onResult(ApiResult2 result, List list) {
		adapter.clear();
		cancelLoading();
		if (result.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS) {
			refreshView.hideEmptyView();
			List data = new ArrayList();
			for (DownloadItem item : (List<DownloadItem>) list) {
				// Reset for each course before its sections are examined.
				hasDownloadable = false;
				downloadController.queryCourseResources(
						ResourceType.MC_SFP_AND_VIDEO_TYPE,
						item.getCourseId(), new ResultCallback() {

							@Override
							public void onResult(ApiResult2 result, List list) {
								if (result.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS) {
									// 只要有一个章节未下载完成、属于 SFP/SCORM 类型或本地文件存在，就显示该课程
									for (DownloadItem downloadItem : (List<DownloadItem>) list) {
										if (downloadItem.isCompleted()
												&& downloadItem.type != ResourceType.MC_SFP_TYPE
												&& downloadItem.type != ResourceType.MC_SCORM_TYPE) {
											if (FileUtils.checkFileExists(downloadItem.getFilePath(),
													getActivity())) {
												hasDownloadable = true;
											}

										} else {
											hasDownloadable = true;
										}
									}
								}
							}
						}, getActivity());
				// This reads the flag set inside the callback, so the filter depends on
				// queryCourseResources delivering its result before it returns.
				if (hasDownloadable) {
					data.add(item);
				}
			}
			// Added in one batch after every course has been checked.
			adapter.addAll(data);
			
		} else if (result.getResultCode() == ResultCode.MC_RESULT_CODE_EMPTY) {
			refreshView.showEmptyView(AppResources.DrawableResources.no_download_icon,
					AppResources.StringResources.no_download_label);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The controller is created before the observer, the receiver or the timers can fire,
		// since each of them calls it.
		downloadController = new DownloadQueryImpl();
		// The storage views are looked up in the host activity's layout, not in this fragment's
		// view.
		usedSpaceImage = (ImageView) this.getActivity().findViewById(AppResources.IdResources.used_img);
		sdcardSpaceText = (TextView) this.getActivity().findViewById(
				AppResources.IdResources.sdcard_space);
		refreshStorageInfo();
		getActivity().getContentResolver().registerContentObserver(
				DbContract.DownloadColumns.CONTENT_URI, true, storageObserver);
		// Both loops begin 5 s after creation.
		refreshHandler.sendEmptyMessageDelayed(0, 5000);
		refreshHandler.sendEmptyMessageDelayed(1, 5000);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.DOWNLOAD_CHANGED_ACTION);
		getActivity().registerReceiver(downloadReceiver, filter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 10 is the request code used when a course row opens DownloadSectionsActivity; a
		// RESULT_OK return means its sections may have changed, so the list and the storage
		// figures are reloaded.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			downloadController.queryCourses(
					ResourceType.MC_SFP_AND_VIDEO_TYPE, this, getActivity());
			refreshStorageInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Undoes each registration made in onActivityCreated; without this the observer, the
		// receiver and the looping messages would keep calling into this fragment after it is
		// destroyed.
		this.getActivity().getContentResolver()
				.unregisterContentObserver(storageObserver);
		getActivity().unregisterReceiver(downloadReceiver);
		refreshHandler.removeMessages(0);
		refreshHandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Passes the course id and name to the sections screen under the keys "courseId" and
		// "courseName".
		DownloadItem item = (DownloadItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this.getActivity(), DownloadSectionsActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("courseId", item.getCourseId());
		mBundle.putString("courseName", item.getCourseName());
		intent.putExtras(mBundle);
		startActivityForResult(intent, 10);
	}

	/**
	 * 刷新文件信息显示
	 */
	private void refreshStorageInfo() {
		long totalSize = 0;
		long leftoverSize = 0;
		// Measures the configured download path when custom storage is selected, otherwise the
		// primary external storage root.
		if (FileUtils.isCustomStorage(this.getActivity()) == true) {
			totalSize = FileUtils.getTotalSize(ConfigStore
					.getDownloadPath(getActivity()));
			leftoverSize = FileUtils.getAvailableSize(ConfigStore
					.getDownloadPath(getActivity()));
		} else {
			totalSize = FileUtils.getTotalSize(Environment
					.getExternalStorageDirectory().getPath());
			leftoverSize = FileUtils.getAvailableSize(Environment
					.getExternalStorageDirectory().getPath());
		}
		long usedSize = totalSize - leftoverSize;
		try {
			sdcardSpaceText.setText(getActivity().getString(
					AppResources.StringResources.space_label,
					FileUtils.formatFileSize(usedSize),
					FileUtils.formatFileSize(leftoverSize)));
			ViewGroup.LayoutParams params = usedSpaceImage.getLayoutParams();
			// The bar width is the used share of the screen width: 8 GB used of 32 GB on a
			// 1080-pixel screen gives 8 × 1080 / 32 = 270 pixels. A total of zero throws
			// ArithmeticException, which the catch absorbs after the text is already set, so the
			// bar keeps its old width.
			params.width = (int) (usedSize
					* ScreenUtil.getInstance(getActivity())
							.getScreenWidth(getActivity()) / totalSize);
			usedSpaceImage.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadData() {
		// Results arrive in onResult.
		downloadController.queryCourses(ResourceType.MC_SFP_AND_VIDEO_TYPE, this, getActivity());
	}

	@Override
	public void onItemClicked(Object obj) {
		// Does the same navigation as onItemClick, for clicks that deliver the row object
		// directly.
		DownloadItem item = (DownloadItem) obj;
		Intent intent = new Intent(this.getActivity(), DownloadSectionsActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("courseId", item.getCourseId());
		mBundle.putString("courseName", item.getCourseName());
		intent.putExtras(mBundle);
		startActivityForResult(intent, 10);
	}

	@Override
	public void initView() {
		adapter = new QuickAdapter<DownloadItem>(
				(Context) getActivity(),
				AppResources.LayoutResources.download_course_item_layout) {
			protected void convert(final AdapterViewHolder holder, DownloadItem item) {
				int downloadingImgId = AppResources.IdResources.downloading_img;
				int contentLayoutId = AppResources.IdResources.content_layout;
				int imageId = AppResources.IdResources.image;
				holder.setText(AppResources.IdResources.name, item.getCourseName());
				holder.setText(AppResources.IdResources.desc, item.getCourseName());
				// 0 / 100.0f is 0.0f, so the description is fully transparent.
				holder.setAlpha(AppResources.IdResources.desc, 0 / 100.0f);
				holder.setImageResource(AppResources.IdResources.left, AppResources.DrawableResources.download_count_icon);
				holder.setImageResource(AppResources.IdResources.right, AppResources.DrawableResources.download_size_icon);
				// INVISIBLE rather than GONE keeps the icon's space in the row, so the layout does
				// not shift as downloads start and stop.
				if (DbSession.getInstance().isDownloading(item.getCourseId())) {
					holder.findView(downloadingImgId).setVisibility(
							View.VISIBLE);
				} else {
					holder.findView(downloadingImgId).setVisibility(
							View.INVISIBLE);
				}
				downloadController.countDownloaded(
						ResourceType.MC_SFP_AND_VIDEO_TYPE, item.getCourseId(),
						new ResultCallback() {

							@Override
							public void onResult(ApiResult2 result, List list) {
								// Shows the first element of the result as the downloaded count.
								holder.setText(AppResources.IdResources.learnedcount_tv, list.get(0).toString());
							}
						}, DownloadCourseListFragment.this.getActivity());
				downloadController.queryCacheSize(
						ResourceType.MC_SFP_AND_VIDEO_TYPE, item.getCourseId(),
						new ResultCallback() {

							@Override
							public void onResult(ApiResult2 result, List list) {
								// The first element is parsed as a long and formatted with
								// formatFileSize.
								long size = Long.valueOf(list.get(0).toString());
								holder.setText(AppResources.IdResources.learnedtime_tv, FileUtils.formatFileSize(size));

							}
						}, DownloadCourseListFragment.this.getActivity());
				ViewGroup.LayoutParams layoutParams = holder.findView(imageId).getLayoutParams();
				// The width scales COURSE_IMAGE_WIDTH to the screen, and the height is derived
				// from that width; the content layout is then given the same size as the image.
				layoutParams.width = ScreenUtil.getInstance(DownloadCourseListFragment.this.getActivity()).scale(AppConstants.COURSE_IMAGE_WIDTH);
				layoutParams.height = ScreenUtil.getInstance(DownloadCourseListFragment.this.getActivity()).heightForWidth(layoutParams.width);
				holder.findView(imageId).setLayoutParams(layoutParams);
				ViewGroup.LayoutParams rlLayoutParam = holder.findView(contentLayoutId).getLayoutParams();
				rlLayoutParam.width = layoutParams.width;
				rlLayoutParam.height = layoutParams.height;
				holder.findView(contentLayoutId).setLayoutParams(rlLayoutParam);
				// The image is loaded at exactly the computed size, as a circular image.
				holder.loadImage(imageId, item.getImageUrl(), ImageManager.getInstance().getImageLoader(), layoutParams.width, layoutParams.height, false, ImageTypes.ImageType.CICLE_IMAGE, null);
			}
		};
	}

	@Override
	public int getListLayoutId() {
		return AppResources.LayoutResources.download_layout;
	}
}
