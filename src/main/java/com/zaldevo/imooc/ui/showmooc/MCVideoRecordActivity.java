/*
 * Shows a video item's study record as a three-level tree in a pull-to-refresh list. The item and
 * its chapter tree come from intent extras; buildItems turns the tree into TreeNodeBean rows with
 * a status per leaf and a time-based studied time and percentage per second-level node, and a
 * TreeListAdapter shows them. When online, a refresh or a return from request 100 fetches the
 * record from the server. A background job then writes its totals to the local study-record store,
 * merges local seconds into the leaves and hands the tree to the handler, which rebuilds the rows
 * through updateBundle.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.db.store.StudyRecordStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseChapter;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.AsyncJob;
import com.zaldevo.imooc.logic.service.CacheTaskCallback;
import com.zaldevo.imooc.logic.service.LoadCallback;
import com.zaldevo.imooc.logic.utils.ParseUtils;
import com.zaldevo.imooc.logic.utils.TimeUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.tree.TreeListAdapter;
import com.zaldevo.imooc.ui.tree.TreeNodeBean;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MCVideoRecordActivity extends MCBaseActivity implements
		MCPullToRefreshView.OnHeaderRefreshListener {

	private static final String TAG = MCVideoRecordActivity.class.getName();

	private BaseTitleView titleView;
	private MCPullToRefreshView listView;

	@SuppressWarnings("rawtypes")
	private TreeListAdapter adapter;

	@SuppressWarnings("rawtypes")
	private List<TreeNodeBean> items;

	private int viewType = 2;

	StudyItem section;
	ArrayList<CourseChapter> records;
	CourseChapter bundle;

	boolean isOffLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_synrecord_layout);
		this.initViews();
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("unchecked")
	private void initViews() {

		// "section" and "bundleMode" must both be in the extras, because buildItems walks the
		// bundle's children and the adapter takes the section.
		Bundle b = this.getIntent().getExtras();
		this.section = (StudyItem) b.getSerializable("section");
		this.bundle = (CourseChapter) b.getSerializable("bundleMode");
		this.isOffLine = b.getBoolean("isOffLine");

		this.titleView = (BaseTitleView) this
				.findViewById(IdResources.rl_titile);
		this.listView = (MCPullToRefreshView) this
				.findViewById(IdResources.synrecord_listV);
		this.listView.setOnHeaderRefreshListener(this);
		this.buildItems();
		// On IllegalAccessException from the adapter constructor, the trace is printed and no
		// adapter is set.
		try {
			adapter = new TreeListAdapter<TreeNodeBean>(listView, this, items,
					viewType, this.section, this.bundle, this.isOffLine);
			listView.setDataAdapter(adapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建树形数据
	 */
	private void buildItems() {

		// Each top chapter's row comes first, then for each second-level node its leaf rows,
		// followed by that node's own row.
		this.items = new ArrayList<TreeNodeBean>();
		DecimalFormat df = new DecimalFormat("##.##");
		for (CourseChapter chapter : this.bundle.getChildren()) {
			TreeNodeBean group = new TreeNodeBean(1, 0, chapter.getTitle(),
					null, null, null, chapter.getTotalTime(),
					TimeUtil.formatDuration(0L));
			this.items.add(group);
			for (CourseChapter c : chapter.getChildren()) {
				TreeNodeBean section = new TreeNodeBean(2, 1, c.getTitle(),
						null, null, null, c.getTotalTime(), TimeUtil.formatDuration(0L));
				// 二级节点总学习时长
				long secondTootalTime = 0l;
				// 二级节点下各小节时长之和（进度的分母）
				long secondTotalLength = 0l;
				for (CourseChapter sectionItem : c.getChildren()) {
					// Leaf seconds are the server study time plus the local seconds that
					// loadRecords writes into parentCid; both are read through
					// ParseUtils.parseInteger.
					int total = ParseUtils.parseInteger(sectionItem.getTotalStudyTime())
							+ ParseUtils.parseInteger(sectionItem.getParentCid());
					TreeNodeBean item = new TreeNodeBean(3, 2,
							sectionItem.getTitle(), null, null,
							sectionItem.getStartTime(),
							sectionItem.getTotalTime(),
							TimeUtil.formatDuration(total * 1000));
					secondTootalTime += total;
					// "0" when completed or studied past 80% of its length, "1" when incomplete or
					// studied at all, "2" otherwise. Example: length 300 s and total 200 s gives
					// 200 < 240, so "1" because total > 0.
					if ("completed".equals(sectionItem.getStatus())
							|| total > TimeUtil.parseSeconds(sectionItem.getTotalTime())
									* 0.8) {

						item.setStatus("0");
					} else if ("incomplete".equals(sectionItem.getStatus())
							|| total > 0) {
						item.setStatus("1");
					} else {

						item.setStatus("2");
					}
					this.items.add(item);
					secondTotalLength += TimeUtil.parseSeconds(sectionItem.getTotalTime());
					// Rewritten after every leaf against the summed length of the leaves so far.
					// Values above 100 are stored as "100".
					section.setStudyTime(TimeUtil.formatDuration(secondTootalTime * 1000));
					// Example: leaves of 600 s and 400 s with 300 s and 500 s studied give 800 /
					// 1000 * 100 = "80" after the second leaf. A zero summed length gives "0".
					double s = secondTotalLength > 0 ? secondTootalTime * 1.0
							/ secondTotalLength * 100 : 0;

					if (s > 100) {
						section.setPercentage("100");
					} else {
						section.setPercentage(df.format(s));
					}
				}
				// A second-level node with no leaves keeps the study time given at construction
				// and gets no percentage here.
				this.items.add(section);
			}
		}
	}

	/**
	 * 加载学习记录
	 * 
	 * @param section
	 */
	public void loadRecords(final StudyItem section) {
		
		// The callback ends the refresh indicator before it checks the result. On success the
		// "data" string is parsed into a CourseChapter tree, and a non-empty tree is handled on a
		// background job.
		ScormRecordSync.scoDao.loadScos(new LoadCallback() {
			@Override
			public void onResult(ApiResult2 result,
					JSONObject root) {
				MCVideoRecordActivity.this.listView.onHeaderRefreshComplete();
				if (result.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS) {
					try {
						final String dirpath = root.getString("data");
						final CourseChapter chapter = (CourseChapter) new CourseChapter()
								.parse(dirpath);
						if (chapter != null
								&& (chapter.getChildren() != null && chapter
										.getChildren().size() > 0)) {

							AsyncJob job2 = new AsyncJob(new CacheTaskCallback() {

								@Override
								public String doInBackground(AsyncJob job) {

									// The server totals of the record (the first node three levels
									// down, as ScormRecordSync stores it) and the current time are
									// written to its local record before the merge.
									CourseChapter record = chapter.getChildren().get(0).getChildren().get(0).getChildren().get(0);
									Map<String, String> map = new HashMap<String, String>();
									map.put("total_study_time", record.getTotalStudyTime());
									map.put("title", record.getTitle());
									map.put("total_time", record.getTotalTime());
									map.put("update_time", TimeUtils.formatNow(TimeUtils.DATETIME_SECOND));

									// Updates the local record with that node's id, using the
									// column values in the map.
									StudyRecordStore.updateById(map, record.getId(),
											MCVideoRecordActivity.this);									
									// 更新本地db数据
									
									String filter = "  and id="
											+ DatabaseUtils.sqlEscapeString(String.valueOf(section.getId()))
											+ " and study_time>0  ";
									// Reads the local records whose id equals the item id and
									// whose study time is positive. sqlEscapeString quotes the id
									// as an SQL string literal.
									List<CourseChapter> list = StudyRecordStore.queryRecordsByFilter(MCVideoRecordActivity.this, filter);
									if (list != null && list.size() > 0) {
										// Each third-level node whose id matches a local record
										// takes that record's parentCid, parsed to an integer, and
										// buildItems then adds it to the server time.
										for (CourseChapter chapterModel : chapter
												.getChildren()) {
											for (CourseChapter item : chapterModel
													.getChildren()) {
												for (CourseChapter item2 : list) {
													for (CourseChapter item3 : item
															.getChildren()) {
														if (item2.getId()
																.equals(item3
																		.getId())) {
															item3.setParentCid("" + ParseUtils
																	.parseInteger(item2
																			.getParentCid()));
														}
													}
												}
											}
										}
									}
									// The handler runs updateBundle with this chapter on its own
									// thread, so views are changed only there.
									Message msg = MCVideoRecordActivity.this.handler
											.obtainMessage();
									msg.what = 0;
									msg.obj = chapter;
									MCVideoRecordActivity.this.handler
											.sendMessage(msg);

									return null;
								}
							});
							job2.execute(3);
						}
					} catch (Exception e) {
						// A parse or dispatch exception shows the failure toast. Result codes
						// other than the three tested show nothing.
						e.printStackTrace();
						ToastUtil.showToast(MCVideoRecordActivity.this, "请求数据失败");
					}

				} else if (result.getResultCode() == ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
					// 掉接口失败
					ToastUtil.showToast(MCVideoRecordActivity.this, "网络连接失败");

				} else if (result.getResultCode() == ResultCode.MC_RESULT_CODE_FAILURE) {
					// 掉接口失败
					ToastUtil.showToast(MCVideoRecordActivity.this, "请求数据失败");

				}
			}
		}, this, section.getId());

	}

	/**
	 * A null or childless chapter keeps the current rows. Otherwise the chapter replaces the
	 * bundle, the rows are rebuilt and a new adapter is installed.
	 */
	private void updateBundle(CourseChapter chapter) {

		if (chapter == null
				|| chapter.getChildren() == null
				|| chapter.getChildren().size() == 0)
			return;
		this.items.clear();

		this.bundle = chapter;
		this.buildItems();

		try {
			adapter = new TreeListAdapter<TreeNodeBean>(listView, this, items,
					viewType, this.section, this.bundle, this.isOffLine);
			listView.setDataAdapter(adapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the thread that creates the activity. Message 0 rebuilds from the chapter in
	 * msg.obj, and updateBundle ignores a null one; message 1 reloads from the server.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				CourseChapter chapter = (CourseChapter) msg.obj;
				updateBundle(chapter);
			} else if (msg.what == 1) {
				MCVideoRecordActivity.this
						.loadRecords(MCVideoRecordActivity.this.section);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After request 100 returns, waits one second, then sends message 0 when offline or
		// message 1 when online.
		if (requestCode == 100) {
			if (!NetworkUtils.isNetworkAvailable(MCVideoRecordActivity.this)) {
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 刷新人接口监听
	 */
	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		if (this.section != null) {
			// When offline, the rows are rebuilt from the current bundle and the indicator is
			// ended here. When online, loadRecords' callback ends it. With no section, it is ended
			// at once.
			if (!NetworkUtils.isNetworkAvailable(MCVideoRecordActivity.this)) {

				this.updateBundle(this.bundle);
				this.listView.onHeaderRefreshComplete();

			} else
				loadRecords(section);
		} else

			this.listView.onHeaderRefreshComplete();
	}
}
