/*
 * Shows a course section's study record as a three-level tree in a pull-to-refresh list. The
 * section and its chapter tree arrive as intent extras; buildItems flattens the tree into
 * TreeNodeBean rows with a status per leaf and a studied time and percentage per second-level
 * node, and a TreeListAdapter renders them. A pull-down refresh, or a return from request 100,
 * reloads the record from the server when online, merging locally stored seconds into the leaves,
 * or from the local store when offline. Results reach the views through the handler, which
 * rebuilds the rows with updateBundle.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

import com.zaldevo.base.common.enums.ItemType;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.model.Response.ResultCode;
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
import java.util.List;

import org.json.JSONObject;

public class MCStudyRecordActivity extends MCBaseActivity implements
		MCPullToRefreshView.OnHeaderRefreshListener {

	private static final String TAG = MCStudyRecordActivity.class.getName();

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

		// The extras must hold "section" (a StudyItem) and "bundleMode" (the CourseChapter tree
		// shown first), because buildItems reads both right below; a missing "isOffLine" reads as
		// false.
		Bundle b = this.getIntent().getExtras();
		this.section = (StudyItem) b.getSerializable("section");
		this.bundle = (CourseChapter) b.getSerializable("bundleMode");
		this.isOffLine = b.getBoolean("isOffLine");

		titleView = (BaseTitleView) this.findViewById(IdResources.rl_titile);
		listView = (MCPullToRefreshView) findViewById(IdResources.synrecord_listV);
		listView.setOnHeaderRefreshListener(this);
		buildItems();
		// If the adapter constructor throws IllegalAccessException, the trace is printed and the
		// list gets no adapter.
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

		// Rows are appended depth first: each top chapter, then for each of its children that
		// child's leaf rows followed by the child's own row, so a second-level row always comes
		// after its leaves.
		this.items = new ArrayList<TreeNodeBean>();
		// Keeps at most two fraction digits, so 66.6666 prints as "66.67" and 50.0 as "50".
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
				// 二级节点下小节总时长
				double secondTotalLength = 0;
				// 已完成的小节数
				double numerator = 0l;
				for (CourseChapter sectionItem : c.getChildren()) {
					// A leaf's seconds are its server study time plus the number held in
					// parentCid, which loadRecords fills from the local store. getTotalStudyTime
					// must be a decimal integer string, because Integer.parseInt throws
					// NumberFormatException otherwise.
					int total = Integer.parseInt(sectionItem.getTotalStudyTime())
							+ ParseUtils.parseInteger(sectionItem.getParentCid());
					TreeNodeBean item = new TreeNodeBean(3, 2,
							sectionItem.getTitle(), null, null,
							sectionItem.getStartTime(),
							sectionItem.getTotalTime(),
							TimeUtil.formatDuration(total * 1000));
					secondTootalTime += total;
					// Status "0" when the leaf is completed or studied past 80% of its length, "1"
					// when incomplete or studied at all, else "2". Example: length 600 s and total
					// 500 s gives 500 > 480, so "0", and numerator grows by one.
					if ("completed".equals(sectionItem.getStatus())
							|| total > TimeUtil.parseSeconds(sectionItem.getTotalTime())
									* 0.8) {
						numerator++;
						item.setStatus("0");
					} else if ("incomplete".equals(sectionItem.getStatus())
							|| total > 0) {
						item.setStatus("1");
					} else {
						item.setStatus("2");
					}
					this.items.add(item);
					secondTotalLength += TimeUtil.parseSeconds(sectionItem.getTotalTime());
					// Non-SCORM progress is time-based and rewritten after every leaf, so the last
					// leaf's values stand. Example: a 300 s running total over 600 s of leaf length
					// so far gives "50". Values above 100 are stored as "100".
					if(this.section.getItemType() != ItemType.MC_SCORM_TYPE){
						section.setStudyTime(TimeUtil.formatDuration(secondTootalTime * 1000));
						double s = secondTotalLength > 0 ? secondTootalTime * 1.0
								/ secondTotalLength * 100 : 0;

						if (s > 100) {
							section.setPercentage("100");
						} else {
							section.setPercentage(df.format(s));
						}
					}
				}
				// Under SCORM the percentage is the share of leaves with status "0". Example: 3 of
				// 4 leaves gives 3.0 / 4 * 100 = "75". numerator is a double, so the division
				// keeps its fraction, and a node with no leaves gets "0".
				if(this.section.getItemType() == ItemType.MC_SCORM_TYPE){
					// SCORM 按已完成小节数计算进度
					int size = c.getChildren().size();
					section.setStudyTime(TimeUtil.formatDuration(secondTootalTime * 1000));
					String s = df.format(size > 0 ? numerator / size * 100 : 0);
					
					section.setPercentage(s);
				}
				this.items.add(section);
			}
		}
	}

	/**
	 * Returns the type, not the id, of the first leaf two levels below chapter, or null when no
	 * second-level node has children.
	 */
	private String findFirstId(CourseChapter chapter) {
		for (CourseChapter c : chapter.getChildren()) {
			for (CourseChapter item : c.getChildren()) {
				return item.getType();
			}
		}

		return null;
	}

	/**
	 * 加载学习记录
	 * 
	 * @param section
	 */
	public void loadRecords(final StudyItem section) {
		
		// The callback ends the refresh indicator before it checks the result. On success the
		// "data" string is parsed into a CourseChapter tree. A non-empty tree whose first leaf
		// type is "video" goes straight to the handler as message 2, and any other tree is handled
		// on a background job.
		ScormRecordSync.scoDao.loadScos(new LoadCallback() {
			@Override
			public void onResult(ApiResult2 result,
					JSONObject root) {
				MCStudyRecordActivity.this.listView.onHeaderRefreshComplete();
				if (result.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS) {
					try {
						final String dirpath = root.getString("data");

						final CourseChapter chapter = (CourseChapter) new CourseChapter()
								.parse(dirpath);
						if (chapter != null
								&& (chapter.getChildren() != null && chapter
										.getChildren().size() > 0)) {
							// 按首个小节的类型区分处理
							String type = findFirstId(chapter);

							if (type.equals("video")) {

								Message msg = MCStudyRecordActivity.this.handler
										.obtainMessage();
								msg.what = 2;
								msg.obj = chapter;
								MCStudyRecordActivity.this.handler
										.sendMessage(msg);
							} else {
								
								AsyncJob job2 = new AsyncJob(new CacheTaskCallback() {

									@Override
									public String doInBackground(AsyncJob job) {

										// The server tree is stored locally first, then the local
										// records under this section with positive study time are
										// read back. The id is quoted as an SQL string literal by
										// sqlEscapeString.
										ScormRecordSync.saveScoTree(chapter, null, MCStudyRecordActivity.this);
										// 更新本地db数据
										String filter = "  and fk_parent_id="
												+ DatabaseUtils.sqlEscapeString(String.valueOf(section.getId()))
												+ " and study_time>0  ";
										List<CourseChapter> list = ScormRecordSync.scoDao.queryScos(MCStudyRecordActivity.this, filter);
										if (list != null && list.size() > 0) {
											// Each third-level node whose id matches a local
											// record takes that record's parentCid, parsed to an
											// integer, and buildItems then adds it to the server
											// time.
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
										// For message 0 the handler re-reads the tree from the
										// local store and does not use msg.obj, so the rows show
										// what saveScoTree wrote.
										Message msg = MCStudyRecordActivity.this.handler
												.obtainMessage();
										msg.what = 0;
										msg.obj = chapter;
										MCStudyRecordActivity.this.handler
												.sendMessage(msg);

										return null;
									}
								});
								job2.execute(3);
							}
						} 
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(MCStudyRecordActivity.this, "请求数据失败");
					}

				} else if (result.getResultCode() == ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
					// 掉接口失败
					ToastUtil.showToast(MCStudyRecordActivity.this, "网络连接失败");

				} else if (result.getResultCode() == ResultCode.MC_RESULT_CODE_FAILURE) {
					// 掉接口失败
					ToastUtil.showToast(MCStudyRecordActivity.this, "请求数据失败");

				}
			}
		}, this, section.getId());

	}

	/**
	 * A null or childless chapter leaves the current rows and adapter untouched. Otherwise the
	 * chapter becomes the bundle, the rows are rebuilt, and a new adapter replaces the old one.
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
	 * Bound to the thread that creates the activity, so background jobs post here before touching
	 * views. Message 0 rebuilds from the local store by section id, 1 reloads from the server, and
	 * 2 rebuilds from the chapter in msg.obj.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {

				CourseChapter chapter = ScormRecordSync.scoDao
				.querySco(MCStudyRecordActivity.this, MCStudyRecordActivity.this.section.getId());
				updateBundle(chapter);
		
			} else if (msg.what == 1) {
				MCStudyRecordActivity.this
						.loadRecords(MCStudyRecordActivity.this.section);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				CourseChapter chapter = (CourseChapter) msg.obj;
				MCStudyRecordActivity.this.updateBundle(chapter);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After request 100 returns, waits one second, then rebuilds from the local store when
		// offline or reloads from the server when online.
		if (requestCode == 100) {
			if (!NetworkUtils.isNetworkAvailable(MCStudyRecordActivity.this)) {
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
		if (section != null) {
			// When offline, the rows are rebuilt from the local store, and the indicator is ended
			// here with a network toast. When online, loadRecords' callback ends it.
			if (!NetworkUtils.isNetworkAvailable(MCStudyRecordActivity.this)) {
				CourseChapter chapter = ScormRecordSync.scoDao
						.querySco(this, section.getId());
				updateBundle(chapter);
				listView.onHeaderRefreshComplete();
				ToastUtil.showToast(MCStudyRecordActivity.this, "网络连接失败");
			} else{

				loadRecords(section);
			}
		}
	}
}
