/*
 * Opens a course item's document in a WebView through an online Office viewer page, passing the
 * item's URL as the src query value. A loading view with a percentage stays up until the page
 * reports 100. Link navigation stays inside the WebView, and the title bar is hidden in landscape.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

public class OfficeActivity extends MCBaseActivity {
	private LinearLayout loadingView;
	private WebView webView;
	private StudyItem section;
	private TextView progressText;
	private ImageView backButton;
	private RelativeLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传递的 StudyItem 对象
		Bundle bundle = getIntent().getExtras();
		// The "section" extra must be present, because loadDocument reads its URL.
		section = (StudyItem) bundle.getSerializable("section");

		// 设置布局文件
		setContentView(LayoutResources.office_layout);

		// 初始化控件
		bindViews();

		// 加载 Office 文档
		loadDocument();
	}

	/**
	 * Must run after bindViews, because it uses webView, loadingView and progressText.
	 */
	private void loadDocument() {
		// 使用 WebViewUtils 进行基础设置
		WebViewUtils.setupWebView(webView);

		// 获取课件的 URL
		final String scormPath = section.getUrl();

		// 显示加载动画，隐藏 WebView
		loadingView.setVisibility(View.VISIBLE);
		// Stays hidden until the first progress callback, which shows it.
		webView.setVisibility(View.GONE);

		// 设置 WebViewClient，处理页面加载事件
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前 WebView 中打开链接
				view.loadUrl(url);
				// Returning true after loadUrl keeps every followed link inside this WebView
				// rather than handing it to another app.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only a toast is shown here; the loading view and the WebView keep their current
				// visibility.
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 显示加载失败的提示
				ToastUtil.showToast(OfficeActivity.this, "加载失败");
			}
		});

		// 设置 WebChromeClient，处理进度变化事件
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressText.setText(newProgress + "%");
				if (newProgress == 100) {
					// 页面加载完成，隐藏加载动画
					loadingView.setVisibility(View.GONE);
				}
				// Runs on every callback, so the WebView appears at the first progress report,
				// while the loading view stays up until 100.
				webView.setVisibility(View.VISIBLE);
			}
		});

		// 加载在线 Office 文档
		webView.loadUrl("https://view.officeapps.live.com/op/view.aspx?src=" + scormPath);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait shows the title bar and landscape hides it; any other orientation value leaves
		// it unchanged.
		super.onConfigurationChanged(newConfig);
		// 处理屏幕方向变化
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleLayout.setVisibility(View.VISIBLE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs office_layout set first, because findViewById searches the current content view.
	 */
	private void bindViews() {
		// 绑定控件
		backButton = (ImageView) findViewById(IdResources.back);
		loadingView = (LinearLayout) findViewById(IdResources.loading);
		webView = (WebView) findViewById(IdResources.office_web);
		progressText = (TextView) findViewById(IdResources.sum);
		titleLayout = (RelativeLayout) findViewById(IdResources.title_layout);

		// 设置点击事件
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭当前页面
				finish();
			}
		});
	}
}
