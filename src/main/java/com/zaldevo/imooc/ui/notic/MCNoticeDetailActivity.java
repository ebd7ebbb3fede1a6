/*
 * Shows one notice. onCreate reads the notice and the screen title from the intent, fills the
 * title and time lines, and renders the notice body in a WebView, which onDestroy then releases.
 * The result code is set as soon as the screen opens.
 */
package com.zaldevo.imooc.ui.notic;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

/**
 * One notice (extra "MCNotice") under the title given as "publicNotice". It returns 200, on which
 * the notice list redraws the notice as read.
 */
public class MCNoticeDetailActivity extends MCBaseActivity {

	private WebView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutResources.activity_notice_detail);
		// The extra must be present; a missing notice fails at the first getter below.
		MCNotice notice = (MCNotice) getIntent().getSerializableExtra("MCNotice");
		BaseTitleView titleView = (BaseTitleView) findViewById(AppResources.IdResources.rl_titile);
		titleView.setTitle(getIntent().getStringExtra("publicNotice"));
		((TextView) findViewById(AppResources.IdResources.tv_title)).setText(notice.getTitle());
		((TextView) findViewById(AppResources.IdResources.tv_time)).setText(notice.getTime() + "  " + notice.getPublisher());
		// Kept in a field so onDestroy can release the same WebView.
		contentView = (WebView) findViewById(AppResources.IdResources.wv_notice);
		WebViewUtils.loadDetailContent(notice.getContent(), contentView, this);
		// Set in onCreate rather than on leaving, so the caller gets 200 however the screen is
		// closed.
		setResult(200);
	}

	@Override
	protected void onDestroy() {
		// The WebView is released before the base teardown runs.
		WebViewUtils.destroyWebView(contentView);
		super.onDestroy();
	}
}
