/*
 * Shows a paged list of notices. The base list fragment calls loadData, which asks LiveService for
 * the current page with this fragment as the callback, and initView builds the adapter that binds
 * each NoticeListItem to a row. A broadcast receiver registered in onCreate triggers a header
 * refresh when the notice refresh action arrives, and onDestroy unregisters it. Tapping a row
 * marks the notice read on the server, clears its unread flag locally and opens the detail screen;
 * a result code of 200 from that screen redraws the rows.
 */
package com.zaldevo.imooc.ui.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import cn.com.quabetra.AppResources;
import cn.com.quabetra.AppResources.DrawableResources;
import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.QuickAdapter;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.model.NoticeListItem;
import com.zaldevo.imooc.logic.service.LiveService;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * 公告列表页面
 */
public class NoticeListFragment extends MCBaseV4ListFragment {

	/**
	 * Registered on the host activity in onCreate and unregistered from that same activity in
	 * onDestroy.
	 */
	private BroadcastReceiver refreshReceiver;
	
	private LiveService noticeService;

	@Override
	public void loadData() {
		 noticeService.getNoticeList(this.getActivity(), page, this);
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The service is assigned before super.onCreate runs, so loadData finds it set even if it
		// is called during the base class's creation.
		this.noticeService = new LiveService();
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.NOTICE_REFRESH_ACTION);
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// refreshView is the base class's pull-to-refresh view; refreshing through the
				// header reloads the list.
				onHeaderRefresh(refreshView);
			}
		};
		// The app's own broadcast: not exported (required from API 33 on).
		if (Build.VERSION.SDK_INT >= 33) {
			// The receiver is registered on the activity, not the fragment, so onDestroy must
			// unregister it on getActivity() as well.
			getActivity().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(refreshReceiver, filter);
		}

	}

	@Override
	public void onItemClicked(Object item) {
		NoticeListItem noticeItem = ((NoticeListItem) item);
		Intent mIntent = new Intent(this.getActivity(),com.zaldevo.imooc.ui.notic.MCNoticeDetailActivity.class);

		// The callback is null, so the outcome of the read report is not handled here.
		noticeService.markNoticeRead(this.getActivity(), noticeItem.getId(), noticeItem.getOwnerId(), String.valueOf(noticeItem.getCategory()), null);

		// Copies the list item's fields into an MCNotice for the detail screen, with isTop encoded
		// as "1" or "0".
		MCNotice notice = new MCNotice();
		notice.setTitle(noticeItem.getTitle());
		notice.setId(noticeItem.getId());
		notice.setTime(noticeItem.getTime());
		notice.setPublisher(noticeItem.getPublisher());
		notice.setContent(noticeItem.getContent());
		notice.setIsTop(noticeItem.isTop() ? "1" : "0");
		mIntent.putExtra("publicNotice", "公告详情");
		mIntent.putExtra("MCNotice", notice);
		// The unread flag is cleared before the detail screen opens, but the row only redraws when
		// notifyDataSetChanged runs after the result comes back.
		noticeItem.setUnread(false);
		this.startActivityForResult(mIntent, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 redraws the list; the request code is not checked.
		if (200 == resultCode) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initView() {
		// Every image in the notice HTML, whatever its source, becomes the same icon with bounds
		// 10 px larger than its intrinsic size, e.g. 48x48 becomes 58x58.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				drawable = getResources().getDrawable(DrawableResources.img_ico);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 10, drawable.getIntrinsicHeight() + 10);
				return drawable;
			}
		};

		this.adapter = new QuickAdapter(this.getActivity(), LayoutResources.item_publicnotic_list) {

			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				NoticeListItem noticeItem = (NoticeListItem) item;
				// 消息未读总数
		        helper.setText(IdResources.tv_noread, noticeItem.getUnreadCount());
		        helper.setText(IdResources.tv_title,  noticeItem.getTitle());
		        helper.setText(IdResources.tv_time,  noticeItem.getTime());
		        helper.setText(IdResources.tv_look_count,  noticeItem.getViewCount());
		        helper.setVisible(IdResources.iv_top, noticeItem.isTop());
		        helper.setVisible(IdResources.iv_isread, noticeItem.isUnread());
				// The HTML is parsed to spanned text and then turned into a plain String, which
				// drops the styling; line breaks are removed so the summary runs as one line of
				// text.
				Spanned span = Html.fromHtml(noticeItem.getContent(), imgGetter, null);
				String descSting = new String("" + span);
				TextView itemDesc = (TextView) helper.findView(AppResources.IdResources.tv_desc);
				itemDesc.setText(descSting.replaceAll("\n", ""));
			}

		};
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
