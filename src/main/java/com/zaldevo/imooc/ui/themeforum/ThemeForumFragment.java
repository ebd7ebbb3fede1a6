/*
 * Shows a paged, pull-to-refresh list of replies to one forum theme, and lets the user like
 * replies and post sub-replies to them. onActivityCreated runs initData, then builds the adapter
 * whose convert method binds each ForumReply row, then calls loadData. loadData requests page
 * pageNum, and onResult fills, clears or empties the list. A header pull resets the list to page
 * 1, and a footer pull moves to the next page. Likes and new sub-replies are applied to the
 * in-memory ForumReply first and sent with a null callback, so the rows are redrawn from local
 * data. The fields commentsZanLayout, zanButton and zanAndOneView hold the row whose menu was
 * opened last, and the menu's click handlers act through them.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.base.scorm.TimeUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.CourseFileManager;
import com.zaldevo.imooc.logic.service.CourseFileManagerImpl;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.ExtraInfo;
import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.logic.utils.LogicUtils;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseV4Fragment;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import cn.com.quabetra.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题讨论的fragment
 */
public class ThemeForumFragment extends MCBaseV4Fragment implements
		ResultCallback, MCPullToRefreshView.OnHeaderRefreshListener,
		MCPullToRefreshView.OnFooterRefreshListener {
	/**
	 * Passed on to every page query. When it is "1", an empty first page shows the
	 * no-essence-posts message instead of emptyTip.
	 */
	private String essenceFlag; // 精华标识
	private String themeId;
	private String forumId;
	private QuickAdapter adapter; // 适配器
	private MCPullToRefreshView refreshView; // 话题回复的下拉刷新显示列表
	/**
	 * One-based page number. A footer pull raises it, a header pull resets it to 1, and a network
	 * failure on a later page steps it back.
	 */
	private int pageNum = 1; // 页数
	private int pageSize = 10; // 一页的条数
	/**
	 * Set in initData. showReplyBox calls it without a null check when opening the box, so
	 * initData must have run first.
	 */
	private InputMethodManager inputMethodManager; // 输入法管理器
	private LinearLayout replyLayout, discussLayout; // 回复布局，话题回复显示布局
	private String nickname; // 登录用户昵称
	private CourseFileManager forumModel; // 请求对象
	private Animation animation; // 点赞评论布局显示关闭动画效果
	/**
	 * zanButton is taken from the row whose talk menu was opened last. zanAndOneView is set only
	 * on the like path and cleared by the 500 ms timer.
	 */
	private TextView zanAndOneView, zanButton; // 点赞多加一显示textview，点赞，取消按钮
	/**
	 * Null until a talk menu is first opened. It then points at that row's like/comment menu,
	 * which later clicks hide.
	 */
	private LinearLayout commentsZanLayout; // 点赞评论布局
	/**
	 * Type codes sent by likeComment: "0" likes a reply and "1" cancels the like.
	 */
	private String zanValue = "0"; // 点赞值
	private String cancelValue = "1"; // 取消赞值
	private boolean canReply; // 是否能回复
	public ProgressBar progressBar; // 进度条
	/**
	 * Delay before the activity handler receives message 0 carrying replyLayout, sent each time
	 * the reply box opens.
	 */
	private static final int REFRESH_DELAY = 250; // 回复框显示消息的延时（毫秒）
	/**
	 * Read from a boolean resource in initData. It selects TextView rendering over WebView
	 * rendering for each reply's content.
	 */
	private Boolean isTextView;
	/**
	 * Each WebView that renderWebReply loads is recorded here so that onDestroyView can destroy
	 * it.
	 */
	private List<WebView> webViews = new ArrayList<WebView>();
	private String emptyTip;// 无资源时提示
	/**
	 * Boolean resource that decides whether the forum_talk view shows in each like row and
	 * sub-reply row.
	 */
	private boolean showTalk;// 是否显示讨论
	/**
	 * Public, so the fragment manager can restore a fragment after the activity is recreated. Its
	 * values live in fields rather than in the arguments Bundle, so ThemeForumInfoActivity replaces
	 * the restored fragment with one built from its Intent.
	 */
	public ThemeForumFragment() {
	}

	/**
	 * 主题讨论fragment
	 * 
	 * @param essenceFlag
	 *            精华标志
	 * @param forumId
	 *            论坛ID
	 * @param themeId
	 *            主题ID
	 * @param canReply
	 *            是否可以回复
	 * @param emptyTip
	 *            无资源时提示
	 */
	public ThemeForumFragment(String essenceFlag, String forumId,
			String themeId, boolean canReply, String emptyTip) {
		super();
		this.essenceFlag = essenceFlag;
		this.forumId = forumId;
		this.themeId = themeId;
		this.canReply = canReply;
		this.emptyTip = emptyTip;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				AppResources.LayoutResources.themeforum_reply, null);
		refreshView = (MCPullToRefreshView) view
				.findViewById(AppResources.IdResources.listview);// 实例化下拉刷新listview
		replyLayout = (LinearLayout) view
				.findViewById(AppResources.IdResources.forum_reply);// 实例化底部回复布局
		progressBar = (ProgressBar) view
				.findViewById(AppResources.IdResources.pb_loading);// 实例化进度条
		bindRefreshListeners();// 绑定刷新的监听器
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must run before the adapter is used and before loadData. convert reads isTextView,
		// showTalk and nickname, and loadData needs forumModel.
		initData();
		adapter = new QuickAdapter(getActivity(),
				AppResources.LayoutResources.items_vp_fragment) {
			@Override
			protected void convert(final AdapterViewHolder viewHolder, Object item) {
				final ForumReply reply = (ForumReply) item;
				renderReply(viewHolder, reply.getContent());// 渲染内容字段
				viewHolder.setText(AppResources.IdResources.user_name,reply.getUserName());// 昵称
				viewHolder.setText(AppResources.IdResources.repyly_time,
						reply.getReplyTime());// 日期
				viewHolder.loadImage(AppResources.IdResources.hand_image, reply.getAvatarUrl(),ImageManager.getInstance().getImageLoader(), 0, 0, false, null, null);
				View v = viewHolder.findView(AppResources.IdResources.talk_menu);
				Object tag = v.getTag();
				// The shared field is overwritten on every bind. Clearing the layout drops the
				// like and sub-reply views left from whatever reply this row showed before.
				discussLayout = (LinearLayout) viewHolder
						.findView(AppResources.IdResources.froum_discuss);// 话题回复显示布局
				discussLayout.removeAllViews();
				// All three branches do the same thing. Whatever the old tag, a freshly bound row
				// starts with its like/comment menu hidden and its talk_menu tagged with this
				// reply's ID.
				if (tag != null) {
					if (tag instanceof String && !tag.equals(reply.getId())) {
						viewHolder
								.findView(
										AppResources.IdResources.forum_comments_zan)
								.setVisibility(View.GONE);
						viewHolder.findView(
								AppResources.IdResources.talk_menu).setTag(
								reply.getId());// 回复ID作为tag值
					} else {
						viewHolder
								.findView(
										AppResources.IdResources.forum_comments_zan)
								.setVisibility(View.GONE);
						viewHolder.findView(
								AppResources.IdResources.talk_menu).setTag(
								reply.getId());// 回复ID作为tag值
					}
				} else {
					viewHolder
							.findView(AppResources.IdResources.forum_comments_zan)
							.setVisibility(View.GONE);
					viewHolder.findView(AppResources.IdResources.talk_menu)
							.setTag(reply.getId());// 回复ID作为tag值
				}
				viewHolder.setVisible(AppResources.IdResources.forum_cream,
						reply.isCream());// 精华标志
				LayoutInflater mLayoutInflater = getLayoutInflater(getArguments());// 加载布局
				View mview = mLayoutInflater.inflate(
						AppResources.LayoutResources.forum_items_reply, null); // 话题回复收件人、评论内容、时间布局引入
				final LinearLayout forumLike = (LinearLayout) mview
						.findViewById(AppResources.IdResources.forum_like);// 赞名字列表布局
				// The like row is added before any sub-reply rows, so the liker names sit above
				// the sub-replies.
				if (reply.hasLikes()) {
					discussLayout.setVisibility(View.VISIBLE);// 话题回复显示布局
					forumLike.setVisibility(View.VISIBLE);
					mview.findViewById(AppResources.IdResources.forum_talk).setVisibility(showTalk?View.VISIBLE:View.GONE);
					TextView zanUsernames = (TextView) mview
							.findViewById(AppResources.IdResources.forum_usernames);
					zanUsernames.setText(reply.getLikeNames());// 赞名字
					discussLayout.addView(mview);
				} else {
					discussLayout.setVisibility(View.GONE);// 话题回复显示布局
					forumLike.setVisibility(View.GONE);
				}
				if (reply.hasSubReplies()) {
					final List<ExtraInfo> subReplies = reply.getSubReplies();// 子回复列表
					// i is 0 only for the first sub-reply and becomes 2 afterwards. With three
					// sub-replies and no likes, the first shows both separator and arrow, and the
					// other two show neither. INVISIBLE keeps the separator's space so the rows
					// stay aligned.
					int i = 0;	
					for (ExtraInfo subReply : subReplies) {
						mview = mLayoutInflater.inflate(
								AppResources.LayoutResources.forum_items_reply, null); // 话题回复收件人、评论内容、时间布局引入
						mview.findViewById(AppResources.IdResources.forum_talk).setVisibility(showTalk?View.VISIBLE:View.GONE);
						// 只有第一条显示分隔线
						View commentSeparator = mview
								.findViewById(AppResources.IdResources.forum_comments);
						commentSeparator.setVisibility(i == 0 ? View.VISIBLE
								: View.INVISIBLE);// 分隔线
						// 只有在没有赞人数时第一条显示箭头
						if (i != 0 || reply.hasLikes()) {
							mview.findViewById(AppResources.IdResources.arrow)
									.setVisibility(View.GONE);// 箭头
						}
						bindReplyItem(mview, reply, subReply);
						discussLayout.setVisibility(View.VISIBLE);// 话题回复显示布局
						discussLayout.addView(mview);
						i = 2;
					}
				}
				// zanChecked is captured at bind time. The menu's button label therefore stays
				// stale until refreshAdapter rebinds the row after a like or cancel.
				bindTalkMenu(viewHolder, reply.isLiked());// 赞取消、赞弹出布局
				View forumLike2 = viewHolder
						.getConvertView()
						.findViewById(
								AppResources.IdResources.forum_like);
				forumLike2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Whether this click likes or cancels depends on the current label of the
						// last-opened menu's button: "赞" likes, anything else cancels.
						String mZanButton = zanButton.getText().toString();// 赞按钮文字
						// Taken before any change so the cancel branch below can strip the user's
						// own name from the list as it stood.
						String zanNames = reply.getLikeNames();
						if ("赞".equals(mZanButton)) {
							reply.setLiked(true);// 设置为已赞
							reply.setHasLikes(true);
							// 多加1
							zanAndOneView = (TextView) viewHolder
									.getConvertView()
									.findViewById(AppResources.IdResources.froum_zan_and_one);
							showZanAnimation(zanAndOneView);
							likeComment(reply.getId(), reply.getSubId(), zanValue);
							zanButton.setText("取消");
						} else {
							likeComment(reply.getId(), reply.getSubId(), cancelValue);
							reply.setLiked(false);// 设置为未赞
							// 取消赞
							zanButton.setText("赞");
						}
						// 动画完毕自动隐藏
						if (zanAndOneView != null) {
							final TextView andOneView = zanAndOneView;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									commentsZanLayout.setVisibility(View.GONE);
									andOneView.setVisibility(View.GONE);
									if (zanAndOneView == andOneView)
										zanAndOneView = null;
								}
							}, 500);
						} else {
							commentsZanLayout.setVisibility(View.GONE);
						}
						// The name list is updated locally rather than refetched. A like appends
						// ",nickname", or sets nickname alone when the list was null or empty.
						if(reply.isLiked()){
							String zanUserNames = reply.getLikeNames();
							//赞
							if(zanUserNames != null && !zanUserNames.equals("")){
								reply.setLikeNames(zanUserNames+","+nickname);
							}else{
								reply.setLikeNames(nickname);
							}
						}else{
							//取消赞，从赞名字列表中去掉自己
							String remainingNames;
							// With nickname "me": "me,b" becomes "b", "me" becomes null, "a,me"
							// becomes "a", and "a,me,b" becomes "a,b" through the middle replace.
							if(zanNames.startsWith(nickname+",")){
								remainingNames = zanNames.substring(nickname.length() + 1);
							}else{
								if(zanNames.equals(nickname)){
									remainingNames = null;
								}else if(zanNames.endsWith(","+nickname)){
									remainingNames = zanNames.substring(0, zanNames.length() - nickname.length() - 1);
								}else{
									remainingNames = zanNames.replace(","+nickname+",", ",");
								}
							}
							
							reply.setLikeNames(remainingNames);
							// Only when the user was the sole liker are the likes flag and the
							// row's likes section cleared. That also empties the sub-reply views
							// until the delayed rebind below redraws them.
							if(zanNames.equals(nickname)){
								viewHolder.findView(AppResources.IdResources.froum_discuss).setVisibility(View.GONE);// 话题回复显示布局
								reply.setHasLikes(false);
								forumLike.setVisibility(View.GONE);// 让赞布局不显示
								((LinearLayout) viewHolder.findView(AppResources.IdResources.froum_discuss)).removeAllViews();
							}
						}
						// The delayed rebind redraws liker names, visibility and the captured like
						// state from the updated ForumReply.
						refreshAdapter();
					}
				});
				// 回复事件
				View forumComments = viewHolder
						.getConvertView()
						.findViewById(
								AppResources.IdResources.forum_comments);
				// Opens the reply box aimed at the top-level reply, with no sub-reply, after
				// closing the menu.
				forumComments.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						commentsZanLayout.setVisibility(View.GONE);
						showReplyBox(" 回复：" + reply.getUserName(), // 设置回复文本框显示收件人
								v, reply, null);

					}
				});
			}
		};
		refreshView.setDataAdapter(adapter);
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	/**
	 * @param hintStr
	 *            输入框提示文本
	 * @param presentView
	 *            上下文view
	 * @param forumReply
	 *            话题回复对象
	 * @param subReply
	 *            子话题回复对象
	 */
	private void showReplyBox(String hintStr, View presentView,
			final ForumReply forumReply,
			final ExtraInfo subReply) {
		final EditText input = (EditText) replyLayout
				.findViewById(AppResources.IdResources.forum_reply_context);// 实例化回复输入框
		// Works as a toggle. A call while the box is visible only closes it, and it saves the
		// typed text as a draft on the reply or sub-reply passed in this call.
		if (replyLayout.getVisibility() == View.VISIBLE) {
			// 保存当前回复内容。
			String currentContent = input.getText().toString();
			if (subReply != null){
				subReply.setValue11(currentContent);
			} else {
				forumReply.setDraft(currentContent);
			}
			// Cleared so that the next opening starts from the saved draft rather than from
			// leftover text.
			input.setText("");//保证每次输入框都不是有内容的
			replyLayout.setVisibility(View.GONE);
			// 隐藏点赞评论布局
			if (commentsZanLayout != null) {
				commentsZanLayout.setVisibility(View.GONE);
			}
			if (inputMethodManager != null) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							presentView.getApplicationWindowToken(), 0);
				}
			}
		} else {
			replyLayout.setVisibility(View.VISIBLE);
			input.setHint(hintStr);
			//恢复之前的回复内容
					if (subReply != null && subReply.getValue11() != null) {
						input.setText(subReply.getValue11());
					} else if(forumReply.getDraft() != null){
						input.setText(forumReply.getDraft());
					}
			input.requestFocus();// 设置获取焦点
			inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);// 打开输入法
			
			Button _topublish = (Button) replyLayout
					.findViewById(AppResources.IdResources.forum_reply_pinglun);
			Message message = new Message();
			message.what = 0;
			message.obj = replyLayout;
			getHandler().sendMessageDelayed(message, REFRESH_DELAY);

			// 添加回复添加事件
			_topublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String content = input.getText().toString();// 回复的内容
					if (LogicUtils.isEmpty(content)) {//输入内容为空
						Toast.makeText(getActivity(),
								"输入内容不能为空！", Toast.LENGTH_LONG).show();
					} else {
						input.setText("");//清空之前的回复内容
						// A reply to the top-level post is addressed to that post's author. In the
						// else branch, a reply to a sub-reply is addressed to the sub-reply's
						// author (value5) and sends its value1 as subId. In both branches, value3
						// holds the content, value2 the reply ID, value5 the current nickname,
						// value10 the time and value9 the avatar.
						if (subReply == null) {
							forumReply.setDraft(null);
							forumReply.setHasSubReplies(true);							
							// 添加可删除回复
							ExtraInfo newSubReply = new ExtraInfo();
							newSubReply.setValue3(content);
							newSubReply.setValue2(forumReply.getId());
							newSubReply.setValue5(nickname);// 回复人
							// The replaceAll drops a zero after each dot, so a segment ".07" is
							// shown as ".7".
							newSubReply.setValue10(TimeUtils
									.formatNow(TimeUtils.SHORT_YEAR_DATE_DOT)
									.replaceAll("\\.0", "."));
							String picValue = ConfigStore.get("pic",MoocApplication.getAppContext()).toString();
							newSubReply.setValue9(picValue);// 头像
							newSubReply.setEnabled(false);
							newSubReply.setValue4(forumReply.getUserName());// 收件人
							// Sends the reply text to the server with a null callback, so only the
							// sub-reply appended just below makes it visible.
							unlikeComment(forumReply.getId(),null, content);
							forumReply.getSubReplies().add(newSubReply);
						} else {
							subReply.setValue11(null);
							forumReply.setDraft(null);
							forumReply.setHasSubReplies(true);
							ExtraInfo savedSubReply = new ExtraInfo();
							savedSubReply.setValue3(content);
							savedSubReply.setValue2(forumReply.getId());//回复id
							savedSubReply.setValue5(nickname);// 回复人
							savedSubReply.setValue10(TimeUtils
									.formatNow(TimeUtils.SHORT_YEAR_DATE_DOT)
									.replaceAll("\\.0", "."));
							String picValue = ConfigStore.get("pic",MoocApplication.getAppContext()).toString();
							savedSubReply.setValue9(picValue);// 头像
							savedSubReply.setEnabled(false);
							savedSubReply
									.setValue4(subReply.getValue5());// 收件人
							unlikeComment(forumReply.getId(),subReply.getValue1(), content);
							forumReply.getSubReplies().add(savedSubReply);
						}
						// Rebinding redraws the row from the appended sub-reply list without a
						// server round trip.
						adapter.notifyDataSetChanged();// 刷新
						replyLayout.setVisibility(View.GONE);
						inputMethodManager.hideSoftInputFromWindow(
								input.getWindowToken(), 0);
						if (commentsZanLayout != null) {
							commentsZanLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	// 为刷新的组件绑定事件监听器
	public void bindRefreshListeners() {
		// Both pulls come back to onHeaderRefresh and onFooterRefresh in this class, which adjust
		// pageNum and call loadData.
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}

	/**
	 * 初始数据
	 */
	public void initData() {
		forumModel = new CourseFileManagerImpl();// 实例化请求对象
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);// 实例化输入法管理
		
		nickname = ConfigStore.get("nickname",getActivity()).toString();
		isTextView = getActivity().getResources().getBoolean(
				AppResources.IntegerResources.istextview);
		showTalk =getActivity().getResources().getBoolean(AppResources.IntegerResources.showtalk);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// The result comes back through onResult, which uses the current pageNum to decide whether
		// to replace, append or stop.
		forumModel.queryPagedList(themeId, forumId, pageNum, pageSize,
				essenceFlag, this, getActivity());

	}

	/**
	 * 点赞或取消赞
	 * 
	 * @param id
	 * @param subId
	 * @param type
	 */
	public void likeComment(String id, String subId, String type) {
		// The fragment already shows the like locally; the reply is not page data for onResult.
		forumModel.queryByIds(id, subId, type, null, getActivity());
	}

	/**
	 * 提交回复
	 * 
	 * @param id
	 * @param subId
	 * @param type
	 */
	public void unlikeComment(String id,String subId, String type) {
		// The new sub-reply is already in the list; the reply is not page data for onResult.
		forumModel.updateStatus(id,subId, type, null, getActivity());
	}

	@Override
	public void onResult(ApiResult2 result, List list) {
		refreshView.onHeaderRefreshComplete();// 刷新停止且隐藏
		refreshView.onFooterRefreshComplete();
		progressBar.setVisibility(View.GONE);
		// Stepping back keeps the failed page for the next footer pull: if page 3 fails, pageNum
		// becomes 2 and the next pull requests 3 again.
		if (result.getResultCode() == ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
			if (pageNum > 1) {
				pageNum--;
			}
			refreshView.showNetworkError();
		} else {
			// Three outcomes. Rows on page 1 replace the list. Rows on a later page are appended.
			// An empty later page turns the footer pull off. An empty page 1 shows the empty view
			// instead.
			if ((list != null && list.size() != 0) || pageNum != 1) {// 如果有数据，或者页码不等于1
				if ((list != null && list.size() != 0) || pageNum == 1) {// 如果有数据，或者页码等于1
					refreshView.showContent();
					refreshView.showFooterView();
					if (pageNum == 1) {
						adapter.clear();
					}

					adapter.addAll(list);
				} else {// 没有更多数据，到了尽头
					refreshView.setAllowFooterPull(false);
				}
			} else {
				refreshView.showEmptyView(AppResources.DrawableResources.no_note_icon,("1".equals(essenceFlag)?"暂无精华帖！" : emptyTip));
			}
		}
	}

	@Override
	public void onFooterRefresh(MCPullToRefreshView view) {
		// Raised before the request. onResult lowers it again only after a network failure.
		pageNum++;
		loadData();
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		pageNum = 1;
		// Re-enables the footer pull that onResult turned off when a later page came back empty.
		refreshView.setAllowFooterPull(true);
		loadData();
	}

	// 释放WebView资源
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Every WebView that renderWebReply recorded is destroyed, and the list is emptied for the
		// next view.
		for (WebView webView : webViews) {
			WebViewUtils.destroyWebView(webView);
		}
		webViews.clear();
	}

	/**
	 * 供activity调用，隐藏回复框
	 * 
	 * @return 是否隐藏了回复框
	 */
	public boolean hideReplyBox() {
		// Returns true only if the reply box was on screen and is now hidden. The keyboard is
		// dismissed either way when it is active and a view has focus.
		boolean hasHidden = false;
		if (inputMethodManager != null) {
			if (inputMethodManager.isActive()) {
				View currentFocus = getActivity().getCurrentFocus();
				if (currentFocus != null) {
					inputMethodManager.hideSoftInputFromWindow(
							currentFocus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		// isShown is true only when the box and all of its ancestors are visible.
		if (replyLayout.isShown()) {
			replyLayout.setVisibility(View.GONE);
			hasHidden = true;
		}
		return hasHidden;
	}

	/**
	 * 获取所在activity的Handler
	 * 
	 * @return
	 */
	public Handler getHandler() {
		// Requires the host activity to be a ThemeForumInfoActivity; any other host fails this
		// cast.
		Handler handler = ((ThemeForumInfoActivity) getActivity()).getHandler();
		return handler;
	}

	/**
	 * 点赞、取消赞、赞名字列表布局显示关闭效果
	 * 
	 * @param mzanLayout
	 *            点赞布局
	 */
	private void toggleAnimation(final View mzanLayout) {
		mzanLayout.clearAnimation();

		// Closing plays the close animation and sets GONE after 200 ms through the activity
		// handler, so the animation can play first. Opening sets the view visible before applying
		// the open animation.
		if (mzanLayout.isShown()) {
			animation = AnimationUtils.loadAnimation(getActivity(),
					AppResources.AnimResources.close_like_comment);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mzanLayout.setVisibility(View.GONE);
				}
			}, 200);

		} else {
			mzanLayout.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(getActivity(),
					AppResources.AnimResources.open_like_comment);
		}
		mzanLayout.setAnimation(animation);
	}

	/**
	 * 动态渲染内容字段
	 * 
	 * @param viewHolder
	 *            视图
	 * @param renderAreaContent
	 *            渲染内容
	 * @return 1：渲染为TV，2：渲染为web
	 */
	private int renderReply(AdapterViewHolder viewHolder,
			String renderAreaContent) {
		// The result is 1 for TextView or 2 for WebView. convert ignores it and only the rendering
		// matters.
		return isTextView ? renderTextReply(viewHolder, renderAreaContent)
				: renderWebReply(viewHolder, renderAreaContent);
	}

	/**
	 * 渲染为TV，并返回1
	 * 
	 * @param viewHolder
	 * @param renderAreaContent
	 * @return
	 */
	private int renderTextReply(AdapterViewHolder viewHolder,
			String renderAreaContent) {
		viewHolder.setVisible(AppResources.IdResources.repyly, true);
		viewHolder.setText(AppResources.IdResources.repyly,
				renderAreaContent);
		Log.e("ISTEXTVIEW", "使用的是textview");
		return 1;
	}

	/**
	 * 渲染为WEB，并返回2
	 * 
	 * @param viewHolder
	 * @param renderAreaContent
	 * @return
	 */
	private int renderWebReply(AdapterViewHolder viewHolder,
			String renderAreaContent) {
		WebView repylyWeb = (WebView) viewHolder
				.findView(AppResources.IdResources.web_repyly);
		repylyWeb.setVisibility(View.VISIBLE);
		WebViewUtils.loadDetailContent(renderAreaContent, repylyWeb,getActivity());
		webViews.add(repylyWeb);
		Log.e("ISTEXTVIEW", "使用的是webview");
		return 2;
	}

	/**
	 * 是否可以回复，如果可以回复，则绑定弹出菜单事件，否则隐藏
	 * 
	 * @param viewHolder
	 * @param zanChecked
	 *            赞的状态，按钮出现选项不同
	 */
	private void bindTalkMenu(final AdapterViewHolder viewHolder,
			final Boolean zanChecked) {

		// When replying is allowed, tapping talk_menu points commentsZanLayout and zanButton at
		// this row's menu, toggles the menu, and labels the button from the like state captured at
		// bind time. Otherwise the reply/like controls are hidden.
		if (canReply) {
			viewHolder.setOnClickListener2(AppResources.IdResources.talk_menu,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commentsZanLayout = (LinearLayout) viewHolder
							.getConvertView()
							.findViewById(
									AppResources.IdResources.forum_comments_zan);
					toggleAnimation(commentsZanLayout);// 弹性效果
					zanButton = (TextView) viewHolder
							.getConvertView()
							.findViewById(AppResources.IdResources.froum_zan);
					zanButton.setText(zanChecked?"取消":"赞");
				}
			});
		} else {
			viewHolder.setVisible(AppResources.IdResources.forum_pelypy, false);
		}
	}

	/**
	 * 绑定子回复项
	 * 
	 * @param forumItemView
	 * @param forumReply
	 * @param subReply
	 */
	private void bindReplyItem(final View forumItemView,
			final ForumReply forumReply,
			final ExtraInfo subReply) {
		LinearLayout forumContext = (LinearLayout) forumItemView
				.findViewById(AppResources.IdResources.forum_context);
		forumContext.setVisibility(View.VISIBLE);
		if (canReply) {
			// The reply box is addressed to the name shown in this sub-reply's user_name view,
			// which is its author (value5) set just below.
			forumContext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String Innerusername = ((TextView) v
							.findViewById(AppResources.IdResources.user_name))
							.getText().toString();
					showReplyBox(" 回复：" + Innerusername, v, forumReply,
							subReply);
				}
			});
		}

		((TextView) forumContext
				.findViewById(AppResources.IdResources.user_name)).setText(subReply
				.getValue5());

			// The recipient line is always shown and filled from value4, the name the sub-reply
			// was addressed to.
			forumContext.findViewById(AppResources.IdResources.forum_pely)
					.setVisibility(View.VISIBLE);
			TextView forumPelyUserNameView = (TextView) forumContext
					.findViewById(AppResources.IdResources.forum_pely_user_name);
			forumPelyUserNameView.setText(subReply.getValue4());
			forumPelyUserNameView.setVisibility(View.VISIBLE);


		CircleImageView hand_imageIV = (CircleImageView) forumContext
				.findViewById(AppResources.IdResources.hand_image);
				hand_imageIV.setImageUrl(subReply.getValue9());

		((TextView) forumContext
				.findViewById(AppResources.IdResources.forum_pely_context_time))
				.setText(subReply.getValue10());
		((TextView) forumContext
				.findViewById(AppResources.IdResources.forum_reply_context))
				.setText(subReply.getValue3());
	}

	/**
	 * 刷新适配器
	 */
	private void refreshAdapter() {
		// Runs on the activity handler 100 ms later and rebinds every row from the current reply
		// objects.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 100);
	}
	
	/**
	 * 显示多加一动画
	 * 
	 * @param zanAndOne
	 */
	public void showZanAnimation(TextView zanAndOne) {
		// Shows the +1 view with its animation. The like click handler hides it again after 500
		// ms.
		Animation mAnimation = AnimationUtils.loadAnimation(getActivity(),AppResources.AnimResources.animation_andone);
		zanAndOne.setVisibility(View.VISIBLE);
		zanAndOne.setAnimation(mAnimation);
	}

}
