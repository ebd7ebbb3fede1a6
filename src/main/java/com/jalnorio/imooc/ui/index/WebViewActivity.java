/*
 * Shows one web page in an in-app WebView, taking its address and title from the Intent's url and
 * name extras, with a back button that finishes the activity.
 */
package com.jalnorio.imooc.ui.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class WebViewActivity extends MCBaseActivity {
	//顶部返回按钮
	private ImageView backButton;
	//顶部标题
	private TextView titleView;
	//WebView 窗口
	private WebView webView;

    private String url;
    private String pageName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");//读出URL
        pageName = bundle.getString("name");

		webView = (WebView)findViewById(R.id.web_view);
		backButton = (ImageView)findViewById(R.id.back);
		titleView = (TextView)findViewById(R.id.title_label);

        // An empty or missing name leaves the title from the layout.
        if(!TextUtils.isEmpty(pageName)){
            titleView.setText(pageName);
        }

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});

        WebViewUtils.setupWebView(webView);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy the WebView is passed to WebViewUtils for teardown.
        WebViewUtils.destroyWebView(webView);
    }
}
