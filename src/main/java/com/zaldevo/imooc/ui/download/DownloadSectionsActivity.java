/*
 * Lists the download sections of one course, sorted by chapter and then section, and lets the user
 * start, pause or resume a download, open a finished one, or delete a selection in edit mode.
 * onCreate reads the course id and name from the intent, builds the adapter and asks a
 * DownloadQueryImpl for the course's resources, which arrive in onResult. Each row bind hooks the
 * matching live DownloadTask from DbSession.downloadTasks to a listener that posts messages to the
 * handler. The handler finds the row's views by tag and updates them, while a broadcast receiver
 * redraws or reloads the list. onDestroy detaches those listeners and drops pending messages.
 */
package com.zaldevo.imooc.ui.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;
import cn.com.quabetra.AppResources.StringResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.common.enums.ResourceType;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.Task;
import com.zaldevo.base.download.TaskListener;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkTypes.NetworkStatus;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.base.scorm.ScormParser;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Chapter;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.DownloadQuery;
import com.zaldevo.imooc.logic.service.DownloadQueryImpl;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenNoThumbActivity;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.scorm.MCScormSFPScreenActivity;
import com.zaldevo.imooc.ui.scorm.MCScormScreenNoThumbActivity;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.showmooc.CourseLauncher;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.CommonDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DownloadSectionsActivity extends MCBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * Tag used for the debug log lines written by the broadcast receiver and the finish callback.
	 */
	private static String logTag = DownloadSectionsActivity.class.getSimpleName();
	/**
	 * No-op listener swapped onto every visible task in onDestroy, so downloads that keep running
	 * no longer post messages to this activity's handler.
	 */
	private static final TaskListener IDLE_LISTENER = new TaskListener() {
		@Override
		public void onError(Task t, String msg) {
		}

		@Override
		public void onFinish(Task t) {
		}

		@Override
		public void onStart(Task t) {
		}

		@Override
		public void onProgress(Task t) {
		}
	};
	private ListView listView;
	private String courseId;
	private LinearLayout bottomLayout;
	private TextView checkAllTv;
	private TextView deleteTv;
	private Dialog dialog;
	private QuickAdapter adapter;
	private DbSession downloadManager;
	private boolean editMode = false;
	/**
	 * Items ticked in edit mode; membership tests use DownloadItem equality, and bindItem reads
	 * this list to draw each row's check mark.
	 */
	private List<DownloadItem> selectedSections = new ArrayList<DownloadItem>();
	private BaseTitleView titleView;

	private DialogHelper dialogHelper = new DialogHelper();

	private DownloadQuery presenter;
	private String _courseName;

	/**
	 * Scans the adapter's current items in order and returns the first whose id equals sectionId,
	 * or null when none matches or the list is empty; sectionId must not be null because equals is
	 * called on it.
	 */
	public DownloadItem findSectionById(String sectionId) {
		DownloadItem item = null;
		List<DownloadItem> _items = adapter.getItems();
		Iterator<DownloadItem> it = _items.iterator();
		while (it.hasNext()) {
			item = it.next();
			if (item != null && sectionId.equals(item.getId())) {
				return item;
			}else{
				// Resetting to null here keeps a non-matching last item from being returned after
				// the loop ends.
				item = null;
			}
		}
		return item;
	}

	/**
	 * 刻度条刷新
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The message object is the task passed to the listener callback, and its id is the
			// key for every tagged view and list item looked up below.
			DownloadItem task = (DownloadItem) msg.obj;
			SeekBar bar = null;
			ImageView contoll = null;
			TextView size = null;
			DownloadItem sItem = null;
			if (task != null) {
				// Views are found by the tags bindItem sets on each bind, so only a row currently
				// on screen for this id is updated; off-screen rows give null and are skipped.
				bar = (SeekBar) listView.findViewWithTag("mSeekbar_" + task.getId());
				contoll = (ImageView) listView.findViewWithTag("download_controll_" + task.getId());
				size = (TextView) listView.findViewWithTag("media_size_" + task.getId());
				sItem = findSectionById(task.getId());
			}
			if (sItem != null) {
				// Copying sizes into the adapter's own item keeps the progress right when the row
				// is next rebound by scrolling or notifyDataSetChanged.
				sItem.finishedSize = task.finishedSize;
				sItem.totalSize = task.totalSize;
			}
			// The what codes come from the listener set in bindItem: 0 start, 1 progress, 2
			// finish, 3 error, and 4 is the delayed refresh sent by onItemClick.
			switch (msg.what) {
			case 3:
				// 下载出错
				Bundle _bdl = msg.getData();
				if (_bdl.getString("error") != null) {
					System.out.println(_bdl.getString("error"));
					// Only an error that carries a message marks the task failed in DbSession; the
					// control still drops to level 1 either way.
					downloadManager.markFailed(new DownloadTask(task));
				}
				if (null != contoll)
					contoll.getBackground().setLevel(1);
				break;
			case 0:
				if (null != contoll)
					contoll.getBackground().setLevel(2);
				break;
			case 1:
				// 下载中
				if (bar != null)
					bar.setProgress(task.getPercent());
				if (size != null) {
					// arg1 is finished bytes and arg2 total bytes, shown as "finished/total".
					size.setText(FileUtils.formatSize(msg.arg1) + "/" + FileUtils.formatSize(msg.arg2));
				}
				break;
			case 2:
				// 完成
				if (null != bar) {
					bar.setVisibility(View.GONE);
				}
				if (null != contoll) {
					// 判断是否是scorm类型
					if (task.getType().getValue() == 5) {
						// Level 3 is the finished state, and the click listener opens the section
						// in place without a rebind.
						contoll.getBackground().setLevel(3);
						contoll.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openDownloadedSection(task);
							}
						});
					} else
						contoll.setVisibility(View.GONE);
				}
				if(null != size)
					size.setText(FileUtils.formatSize(msg.arg2));
				break;
			case 4:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}

	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Logger.debug(logTag, "DownloadSectionsActivity action:" + action);
			// REFRESH only redraws rows; RELOAD queries the resources again, and onResult then
			// replaces the whole list.
			if (action.equals(AppConstants.ACTION_DOWNLOAD_REFRESH)) {
				adapter.notifyDataSetChanged();
			} else if (action.equals(AppConstants.ACTION_DOWNLOAD_RELOAD)) {

				DownloadSectionsActivity.this.presenter.queryCourseResources(ResourceType.MC_SFP_AND_VIDEO_TYPE, DownloadSectionsActivity.this.courseId, DownloadSectionsActivity.this, context);
			}
		}
	};

	@Override
	public void onResult(ApiResult2 apiResult, List data) {// 回调方法
		// The list is cleared before the result code is checked, so a failed query leaves it
		// empty.
		adapter.clear();
		List<DownloadItem> ags = new ArrayList<>();
		if (apiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
			for (DownloadItem item : (List<DownloadItem>) data) {
				// item 是sfp 或者scorm的时候
				if (item.type == ResourceType.MC_SFP_TYPE || item.type == ResourceType.MC_SCORM_TYPE) {
					// 如果是就绪状态的
					if (item.isReady()) {
						ags.add(item);
					}
				} else {
					if (item.isComplete()) {
						if (FileUtils.isDirectoryValid(item.getDirectory(), this)) {
							ags.add(item);
						}
					} else {
						ags.add(item);
					}

				}
			}

			// Orders by chapter sequence, then section sequence: chapter 1 section 3 sorts before
			// chapter 1 section 5, and chapter 2 section 1 after both.
			Collections.sort((List<DownloadItem>) ags, new Comparator() {

				@Override
				public int compare(Object source, Object other) {
					return compareItems((DownloadItem) source, (DownloadItem) other);
				}

				public int compareItems(DownloadItem source, DownloadItem other) {
					// The nested comparisons return -1, 0 or 1; equal chapter and section
					// sequences give 0, and the stable sort keeps those items in query order.
					if (source.getChapterSeq() <= other.getChapterSeq()) {
						if (source.getChapterSeq() < other.getChapterSeq()) {
							return -1;
						} else {
							if (source.getSectionSeq() <= other.getSectionSeq()) {
								if (source.getSectionSeq() < other.getSectionSeq()) {
									return -1;
								} else {
									return 0;
								}
							} else {
								return 1;
							}

						}
					} else {
						return 1;
					}
				}

			});
			adapter.addAll(ags);
		}
	}

	/**
	 * Replaces the selection with every item now in the adapter, used by check all.
	 */
	private void resetSelection() {
		selectedSections.clear();
		selectedSections.addAll(adapter.getItems());
	}

	public void initViews() {
		this.titleView = (BaseTitleView) this.findViewById(IdResources.rl_titile);
		listView = (ListView) findViewById(IdResources.mListView);
		listView.setOnItemClickListener(this);
		bottomLayout = (LinearLayout) findViewById(IdResources.bottom_layout);
		checkAllTv = (TextView) findViewById(IdResources.checkedAll_tv);
		deleteTv = (TextView) findViewById(IdResources.delete_tv);
		// The title is set only for a non-empty course name; otherwise the layout's own title
		// stays.
		if (this._courseName != null && !"".equals(this._courseName)) {
			this.titleView.setTitle(this._courseName + " ");
		}
		this.titleView.findViewById(IdResources.left_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				setResult(RESULT_OK);
				DownloadSectionsActivity.this.finish();
			}
		});

	}

	private void setListeners() {
		this.titleView.setRigTextListener(new BaseTitleView.TitleClickListener() {
			@Override
			public void onClick2() {
				int chapter_download_checkedall = StringResources.chapter_download_checkedall;
				// Leaving edit mode clears the selection and resets the check-all label, so the
				// next edit session starts with nothing ticked; either way the rows are redrawn to
				// show or hide check marks.
				if (editMode) {
					editMode = false;
					bottomLayout.setVisibility(View.GONE);
					titleView.setRightText(getString(StringResources.download_edit_label));// 编辑
					checkAllTv.setText(getResources().getString(chapter_download_checkedall));// 全选
					selectedSections.clear();

				} else {
					editMode = true;
					bottomLayout.setVisibility(View.VISIBLE);
					titleView.setRightText(getString(StringResources.cancel));// 取消
				}
				adapter.notifyDataSetChanged();
			}
		});
		checkAllTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int chapter_download_uncheckedall = StringResources.chapter_download_uncheckedall;
		int chapter_download_checkedall = StringResources.chapter_download_checkedall;
		int _id = v.getId();
		// The check-all label doubles as its state: if it reads uncheck all, everything is
		// unticked, otherwise every item is selected, and the label then flips.
		if (_id == IdResources.checkedAll_tv) {
			if (checkAllTv.getText().equals(getResources().getString(chapter_download_uncheckedall))) {
				selectedSections.clear();
				adapter.notifyDataSetChanged();
				checkAllTv.setText(getResources().getString(chapter_download_checkedall));
			} else {
				resetSelection();
				adapter.notifyDataSetChanged();
				checkAllTv.setText(getResources().getString(chapter_download_uncheckedall));
			}

		} else if (_id == IdResources.delete_tv) {
			// 选中的要删除的内容
			if (selectedSections.size() > 0) {
				// The dialog message shows the number of selected sections.
				final CommonDialogFragment deleteDialog = new CommonDialogFragment(this.getString(StringResources.download_network_title),
						getString(StringResources.delete_download_label, selectedSections.size()), LayoutResources.network_dialog_layout);
				// The commit listener is attached 200 ms after the dialog is shown rather than
				// before.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						deleteDialog.setCommitClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Commit deletes each selected task from DbSession by id, removes
								// the same items from the adapter, then leaves edit mode and
								// closes the dialog.
								for (DownloadItem item : selectedSections) {
									downloadManager.deleteTask(item.getId());
								}
								adapter.removeAll(selectedSections);
								selectedSections.clear();
								editMode = false;
								bottomLayout.setVisibility(View.GONE);
								titleView.setRightText(getString(StringResources.download_edit_label));// 编辑
								deleteDialog.dismiss();
							}
						});
					}

				}, 200);

				deleteDialog.show(DialogHelper.beginTransaction(this), "删除");
			} else {
				// With nothing selected, delete simply leaves edit mode without showing a dialog.
				editMode = false;
				titleView.setRightText(getString(StringResources.download_edit_label));// 编辑
				bottomLayout.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.download_section_layout);
		// Both extras are required; getExtras is dereferenced directly, so an intent with no
		// extras fails here.
		courseId = (String) this.getIntent().getExtras().getSerializable("courseId");

		this._courseName = this.getIntent().getExtras().getString("courseName");

		initViews();
		setListeners();
		// DbSession is the shared download store; its static downloadTasks map is what links list
		// items to live tasks.
		downloadManager = DbSession.getInstance();
		adapter = new QuickAdapter(this, LayoutResources.download_sections_item_layout) {

			protected void bindItem(final AdapterViewHolder helper, final DownloadItem item) {

				int _id = IdResources.name;
				try {
					helper.setText(_id, item.getTitle());// 设置章节显示名称,为课程章节的title
					// A null task means no live download is held in memory for this item, so no
					// listener is attached below.
					DownloadTask task = DbSession.downloadTasks.get(item.getId());

					// The tags are reset on every bind because ListView reuses row views, so a
					// recycled row's tags always name the item it now shows.
					helper.findView(IdResources.download_controll).setTag("download_controll_" + item.getId());
					helper.findView(IdResources.media_size).setTag("media_size_" + item.getId());
					helper.findView(IdResources.mSeekbar).setTag("mSeekbar_" + item.getId());
					// 获取当前网络状态
					NetworkStatus status = NetworkUtils.getNetworkStatus(DownloadSectionsActivity.this);
					// Control levels: 0 waiting, 1 paused or stopped, 2 downloading, 3 finished;
					// onItemClick reads the level back to choose the action.
					if (task == null) {
						// 如果下载中没有找到
						helper.findView(IdResources.download_controll).getBackground().setLevel(1);
					} else {
						// For a task that is downloading, the current network decides the state:
						// no network or mobile data without permission pauses all tasks, and WiFi
						// resumes all of them, not just this row's.
						boolean bIsDown = downloadManager.isDownloading(task);
						if (bIsDown) {
							if (status == NetworkStatus.MC_NETWORK_STATUS_NONE) {
								helper.findView(IdResources.download_controll).getBackground().setLevel(1);
								downloadManager.pauseAll();
							} else if (status == NetworkStatus.MC_NETWORK_STATUS_WWAN) {
								if (PreferenceHelper.getInstance(DownloadSectionsActivity.this, AppConstants.PREFS_SETTINGS).getBoolean(AppConstants.KEY_ALLOW_MOBILE_NETWORK)) {
								} else {
									helper.findView(IdResources.download_controll).getBackground().setLevel(1);
									downloadManager.pauseAll();
								}
							} else if (status == NetworkStatus.MC_NETWORK_STATUS_WIFI) {
								helper.findView(IdResources.download_controll).getBackground().setLevel(2);
								downloadManager.resumeAll();
							}
						} else {
							boolean bIsWaiting = downloadManager.isWaiting(task);
							// A waiting task shows as paused on mobile data and as waiting
							// otherwise.
							if (bIsWaiting) {
								if (status == NetworkStatus.MC_NETWORK_STATUS_WWAN) {
									helper.findView(IdResources.download_controll).getBackground().setLevel(1);
								} else
									helper.findView(IdResources.download_controll).getBackground().setLevel(0);
							} else
								helper.findView(IdResources.download_controll).getBackground().setLevel(1);
						}

					}
					// 下载完毕的部分
					if (item.isComplete()) {

						helper.findView(IdResources.mSeekbar).setVisibility(View.INVISIBLE);
						helper.setText(IdResources.media_size, FileUtils.formatSize(item.getTotalSize()));
						helper.findView(IdResources.download_controll).getBackground().setLevel(3);
					} else {
						helper.findView(IdResources.mSeekbar).setVisibility(View.VISIBLE);
						helper.findView(IdResources.download_controll).setVisibility(View.VISIBLE);
						helper.setText(IdResources.media_size, FileUtils.formatSize(item.getFinishedSize()) + "/" + FileUtils.formatSize(item.getTotalSize()));
						helper.setProgress(IdResources.mSeekbar, item.getPercent());
					}

					// In edit mode the control is hidden and the check mark shows level 1 when the
					// item is selected and 0 when it is not.
					if (editMode) {
						helper.findView(IdResources.download_controll).setVisibility(View.GONE);
						helper.findView(IdResources.check).setVisibility(View.VISIBLE);
						if (selectedSections.contains(item)) {
							helper.findView(IdResources.check).getBackground().setLevel(1);

						} else {
							helper.findView(IdResources.check).getBackground().setLevel(0);

						}

					} else {
						if (item.isComplete()) {
							helper.findView(IdResources.download_controll).getBackground().setLevel(3);
							// Only finished rows get a click handler on the control that opens the
							// section; other rows act through onItemClick.
							helper.setOnClickListener2(IdResources.download_controll, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openDownloadedSection(item);
								}
							});
						} else
							helper.findView(IdResources.download_controll).setVisibility(View.VISIBLE);
						helper.findView(IdResources.check).setVisibility(View.GONE);
						// 如果是完成状态
						if (item.isComplete()) {
							helper.findView(IdResources.download_controll).setVisibility(View.VISIBLE);
							helper.findView(IdResources.download_controll).getBackground().setLevel(3);
						}

					}
					// A newer listener replaces the one from a previous bind, so only the last
					// bound row's handler messages arrive for each task.
					if (task != null) {
						// Each bind gives the task a new listener that turns callbacks into
						// handler messages; the what codes follow the handler's switch.
						task.setListener(new TaskListener() {

							@Override
							public void onError(Task t, String msg) {
								Message msg2 = new Message();
								msg2.what = 3;
								msg2.obj = t;
								Bundle _bdl = new Bundle();
								_bdl.putString("error", msg);
								msg2.setData(_bdl);
								handler.sendMessage(msg2);

							}

							@Override
							public void onFinish(Task t) {
								Logger.debug(logTag, "finishDownload");
								Message msg2 = new Message();
								msg2.what = 2;
								msg2.obj = t;
								msg2.arg1 = (int) t.getFinishedSize();
								msg2.arg2 = (int) t.totalSize;
								handler.sendMessage(msg2);

							}

							@Override
							public void onStart(Task t) {
								Message msg2 = new Message();
								msg2.what = 0;
								msg2.obj = t;
								handler.sendMessage(msg2);

							}

							@Override
							public void onProgress(Task t) {
								Message msg2 = new Message();
								msg2.what = 1;
								msg2.obj = t;
								msg2.arg1 = (int) t.getFinishedSize();
								msg2.arg2 = (int) t.totalSize;
								handler.sendMessage(msg2);

							}
						});

					}

				} catch (Exception e) {
				}
			}

			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				this.bindItem(helper, (DownloadItem) item);

			}

		};
		listView.setAdapter(adapter);
		this.presenter = new DownloadQueryImpl();

		// Results come back through onResult, with this activity as both callback and context.
		this.presenter.queryCourseResources(ResourceType.MC_SFP_AND_VIDEO_TYPE, this.courseId, this, this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_DOWNLOAD_STATUS);
		filter.addAction(AppConstants.ACTION_DOWNLOAD_REFRESH);
		filter.addAction(AppConstants.ACTION_DOWNLOAD_RELOAD);
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		registerReceiver(receiver, filter);
	}

	/**
	 * 打开已下载课件
	 * 
	 * @param item
	 */
	private void openDownloadedSection(DownloadItem item) {
		StudyItem _sItem = new StudyItem();
		_sItem.setId(item.getSectionId());
		_sItem.setPageContent(item.getCourseId());
		_sItem.setTitle(item.getTitle());
		_sItem.setUrl(item.getUrl());
		_sItem.setDisplayTitle(this._courseName);

		if (item.getType().getValue() == 5) {
			_sItem.setItemType(_sItem.toItemType("scorm"));// 设置计算得来的item类型;
		} else if (item.getType().getValue() == 0) {
			_sItem.setItemType(_sItem.toItemType("video"));// 设置计算得来的item类型;
		} else if (item.getType().getValue() == 2) {
			_sItem.setItemType(_sItem.toItemType("courseware"));// 设置计算得来的item类型;
		}
		// The chapter and section sequences travel to the opener in the score and max-score
		// fields.
		_sItem.setScore(item.getChapterSeq());
		_sItem.setMaxScore(item.getSectionSeq());
		// SCORM items sync their section records; all other types are wrapped in a ChapterItem
		// whose chapter carries the course name before the study record is synced and opened.
		if (_sItem.getItemType() == ItemType.MC_SCORM_TYPE) {
			ScormRecordSync.syncSectionRecords(_sItem, this.dialogHelper, this, false);
		} else {
			Chapter _chapter = new Chapter();
			_chapter.setName(this._courseName);
			ChapterItem _citem = new ChapterItem();
			_citem.setStudyItem(_sItem);
			_citem.setChapter(_chapter);
			ScormRecordSync.syncStudyRecordThenOpen(_citem, this.dialogHelper, this, true);
		}
	}

	@Override
	protected void onDestroy() {
		// 反注册Receiver
		unregisterReceiver(receiver);
		for (Object _item : adapter.getItems()) {
			DownloadTask _task = DbSession.downloadTasks.get(((DownloadItem) _item).getId());
			if (_task != null) {
				_task.setListener(IDLE_LISTENER);
			}
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView arg0, View view, int position, long arg3) {

		// The item comes from the adapter by position, so it is the same object held in
		// selectedSections.
		final DownloadItem item = (DownloadItem) arg0.getAdapter().getItem(position);
		if (editMode) {

			// Clicking in edit mode toggles selection and sets the check mark level on the clicked
			// view directly, without a full redraw.
			if (selectedSections.contains(item)) {
				selectedSections.remove(item);
				view.findViewById(IdResources.check).getBackground().setLevel(0);

			} else {
				selectedSections.add(item);
				view.findViewById(IdResources.check).getBackground().setLevel(1);

			}
			// The check-all label switches to uncheck all only when every item is selected.
			if (selectedSections.size() == adapter.getItems().size())
				checkAllTv.setText(getResources().getString(StringResources.chapter_download_uncheckedall));
			else
				checkAllTv.setText(getResources().getString(StringResources.chapter_download_checkedall));
		} else {

			DownloadTask task = DbSession.downloadTasks.get(item.getId());
			if (task == null && item.isComplete()) {
				// 以前下载完成的记录（内存里已没有任务）也能直接打开
				task = new DownloadTask(item);
			}
			// 获取当前网络状态
			NetworkStatus status = NetworkUtils.getNetworkStatus(this);
			// First gate: an action goes ahead with no task, with a finished task, or with any
			// network; otherwise a toast asks the user to check the network.
			if (task == null || task.getItem().isComplete() || status != NetworkStatus.MC_NETWORK_STATUS_NONE) {
				
				// Second gate: on mobile data an unfinished task may proceed only if the mobile
				// network setting is on; otherwise a dialog explains that WiFi is not in use.
				if (task == null || task.getItem().isComplete() || status != NetworkStatus.MC_NETWORK_STATUS_WWAN || PreferenceHelper.getInstance(this, AppConstants.PREFS_SETTINGS).getBoolean(AppConstants.KEY_ALLOW_MOBILE_NETWORK)) {
					// 如果任务是完成状态
					if (task != null && task.getItem().isComplete()) {
						// 判断类型是否为scorm
						if (task.getItem().getType() == ResourceType.MC_SCORM_TYPE) {
							// 跳转到
							String scormPath = AppConstants.DOWNLOAD_ROOT_PATH + File.separator + item.getSectionId() + "/nodeList.xml";
							File sFile = new File(scormPath);
							Intent intent;
							if (sFile.exists()) {
								String scormType = ScormParser.detectScormType(sFile);
								if ("1".contains(scormType)) {
									intent = new Intent(this, MCScormScreenNoThumbActivity.class);
								} else {
									intent = new Intent(this, MCScormSFPScreenActivity.class);
								}
							} else {
								intent = new Intent(this, MCScormSFPScreenActivity.class);
							}
							// 判断本地文件是否含有该记录
							CourseChapter record = ScormRecordSync.scoDao.querySco(this, item.getSectionId());
							if (record == null) {
								// 根据sectionId获取section的各个节点信息
								ScormRecordSync.scoDao.loadScos(new LoadCallback() {

									@Override
									public void onResult(ApiResult2 aRsult, JSONObject b) {
										// 如果是成功状态
										Bundle _bundle;
										if (aRsult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
											try {
												String jsonData = b.getString("data");
												// 转模型
												CourseChapter _cModel = (CourseChapter) new CourseChapter().parseJson(jsonData);
												// The loaded record is saved locally and opened only
												// when it has children; an empty list or a parse
												// error opens nothing.
												if (_cModel.getChildren().size() > 0) {
													ScormRecordSync.saveSco(DownloadSectionsActivity.this, _cModel);
													_bundle = new Bundle();
													_bundle.putSerializable("bundleMode", _cModel);
													_bundle.putString("courseId", item.getCourseId());
													_bundle.putBoolean("isLocal", true);
													_bundle.putSerializable("sectionId", item.getSectionId());
													// 跳转到
													Intent _intent = new Intent(DownloadSectionsActivity.this, MCScormSFPScreenActivity.class);
													_intent.putExtras(_bundle);
													startActivity(_intent);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else if (aRsult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
											ToastUtil.showToast(DownloadSectionsActivity.this, "网络连接失败");
										} else if (aRsult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_FAILURE) {
											ToastUtil.showToast(DownloadSectionsActivity.this, "数据请求失败");
											// 请求数据失败，提示一下
										}
									}
								}, this, item.getSectionId());

							} else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("bundleMode", record);
								bundle.putString("courseId", item.getCourseId());
								bundle.putBoolean("isLocal", true);
								bundle.putSerializable("sectionId", item.getSectionId());
								intent.putExtras(bundle);
								startActivity(intent);
							}

						} else if (task.getItem().type == ResourceType.MC_SFP_TYPE) {
							// A local study record is created first if missing, so the player has
							// a record to update.
							this.ensureLocalRecord(item);
							// 跳转到
							String scormPath = AppConstants.DOWNLOAD_ROOT_PATH + File.separator + item.getSectionId() + "/nodeList.xml";
							File sFile = new File(scormPath);
							Intent intent;
							if (sFile.exists()) {
								String scormType = ScormParser.detectScormType(sFile);
								if ("1".contains(scormType)) {
									intent = new Intent(this, MCSFPScreenNoThumbActivity.class);
								} else {
									intent = new Intent(this, MCSFPScreenActivity.class);
								}
							} else {
								intent = new Intent(this, MCSFPScreenActivity.class);
							}
							// SFP screens receive the ids as plain extras, while the SCORM path
							// passes a Bundle that also carries the record.
							intent.putExtra("courseId", item.getCourseId());
							intent.putExtra("isLocal", true);
							intent.putExtra("sectionId", item.getSectionId());

							startActivity(intent);
						} else if (task.getItem().type == ResourceType.MC_VIDEO_TYPE) {
							this.ensureLocalRecord(item);
							Intent intent = new Intent(this, OfflinePlayerActivity.class);
							Bundle bundle = new Bundle();
							// The file name is the one the download was saved under, e.g. id "42" and
							// ".../a.mp4" give "42.mp4".
							bundle.putString("filename", new File(item.getFilePath()).getName());
							bundle.putString("sectionName", item.getTitle());
							intent.putExtras(bundle);
							intent.putExtra("userid", ConfigStore.get(AppConstants.USER_ID_KEY, this).toString());
							intent.putExtra("courseid", item.getCourseId());
							intent.putExtra("sectionseq", item.getSectionSeq());
							intent.putExtra("sectionid", item.getId());
							intent.putExtra("chapterseq", item.getChapterSeq());
							// Request code 11 marks the result returned by the offline player.
							startActivityForResult(intent, 11);
						} else {
							ToastUtil.showToast(this, "暂未支持的离线缓存播放类型……");
						}

						return;

					}
					// Copies the live task's progress onto the list item before acting on it.
					if (task != null && task.getItem() != null) {
						item.finishedSize = task.getItem().finishedSize;
					}
					// The control's drawable level is the row's state, set in bindItem and by the
					// handler: 0 starts the task, 1 (paused or failed) resumes it, 2 (downloading) pauses
					// it, 3 resumes it.
					int level = view.findViewById(IdResources.download_controll).getBackground().getLevel();
					String id = item.getId();
					switch (level) {
					case 0:
						downloadManager.startTask(id);
						break;
					case 1:
						downloadManager.resumeTask(id);
						break;
					case 2:
						downloadManager.pauseTask(id);
						break;
					case 3:
						downloadManager.resumeTask(id);
						break;
					}
					// 刷新
					handler.sendEmptyMessageDelayed(4, 300);
				} else {
					// 弹出网络提示框
					DialogHelper hlpr = new DialogHelper();
					hlpr.showOkDialog(this, this.getResources().getString(StringResources.wifi_not_use_alert));
				}
			} else {
				ToastUtil.showToast(this, "请检查当前网络，稍后重试!");
			}

		}

	}

	/**
	 * 确保本地有该章节的记录
	 */
	public void ensureLocalRecord(DownloadItem item) {
		List<CourseChapter> records = StudyRecordStore.queryRecords("id=?", new String[] { item.getId() }, this);
		if (records == null || records.size() == 0) {// 没有记录
			CourseChapter model = new CourseChapter();
			model.setId(item.getId());
			model.setCid(item.getCourseId());
			model.setStudyCount(String.valueOf("0"));
			if (item.getType() == ResourceType.MC_VIDEO_TYPE)
				model.setType("video");
			else
				model.setType("sfp");
			model.setParentCid("0");
			CourseLauncher.saveRecord(model, true, this);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK and finishes, then still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出
			setResult(RESULT_OK);
			finish();

		}
		return super.onKeyUp(keyCode, event);
	}
}
