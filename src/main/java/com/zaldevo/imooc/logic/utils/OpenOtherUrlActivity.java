/*
 * Shows a page in an in-app WebView, taking the address from the intent extra "url". It adds a
 * title bar, a progress bar, a close button and a more-menu dialog that can open the page in a
 * browser, copy its address or reload it. onCreate must bind the views before initWebView and
 * initListeners, because both use the view fields. Back, whether from the key or the button, steps
 * through the WebView's own history and leaves the activity only when that history is empty.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.web.OpenUrlDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class OpenOtherUrlActivity extends MCBaseActivity {
    private ImageView backBtn;
    private WebView webView;
    private String url;
    private List<String> history;
    private TextView closeBtn;
    private SeekBar pb;
    private ImageView moreBtn;
    private View.OnClickListener openUrlListener;
    private View.OnClickListener copyListenr;
    private View.OnClickListener reloadListener;

    private UrlWebViewClient client;
    private OpenUrlDialog dialog;
    private InputMethodManager imm;
    private TextView title;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_pictxt);
        // url is read before the views are bound, so initWebView can load it straight away.
        url = getIntent().getStringExtra("url");
        bindViews();
        initWebView();
        initListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The soft keyboard is hidden on every back press, whether the press navigates within
            // the page or leaves the activity.
            imm.hideSoftInputFromWindow(webView.getApplicationWindowToken(), 0);
            // Returns true, consuming the key, when the WebView had a page to go back to.
            // Otherwise default handling runs, which normally finishes the activity.
            result = goBackInWebView() ? true : super.onKeyDown(keyCode, event);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three menu listeners are built once and handed to every new OpenUrlDialog. Each one
        // acts, then dismisses whichever dialog is currently stored in the dialog field.
        openUrlListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentUrl gives the page shown now, which can differ from the starting url
                // after the user follows links.
                WebViewUtils.openUrlInBrowser(getCurrentUrl());
                dismissMoreMenu();
            }
        };
        reloadListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.reload();
                dismissMoreMenu();
            }
        };
        copyListenr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getCurrentUrl());
                ToastUtil.showToast(getApplicationContext(), "已复制到粘贴板");
                dismissMoreMenu();
            }
        };
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on each press and replaces the field, so dismissMoreMenu
                // closes only the most recent one.
                dialog = new OpenUrlDialog(openUrlListener, copyListenr, reloadListener);
                dialog.show(DialogHelper.beginTransaction(OpenOtherUrlActivity.this), "showMore");
            }
        });
    }

    private void initWebView() {
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        webView.loadUrl(url);
        history = new ArrayList<String>();
        history.add(url);
        webView.getSettings().setJavaScriptEnabled(true);
        client = new UrlWebViewClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden and reset to 0, so the next load starts from an empty
                // bar. A value such as 40 shows the bar at 40.
                boolean f = newProgress == 100;
                pb.setVisibility(f ? View.INVISIBLE : View.VISIBLE);
                pb.setProgress(f ? 0 : newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                // The title bar follows the page title as the WebView reports it.
                title.setText(t);
            }
        });
    }

    private void goBackOrFinish() {
        if (!goBackInWebView()) {
            finish();
        }
    }

    private boolean goBackInWebView() {
        // Reports whether a back step was taken, so callers can choose between finishing and
        // falling through to default key handling.
        boolean result = webView.canGoBack();
        if (result) {
            webView.goBack();
        }
        return result;
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.wb_pictxt);
        backBtn = (ImageView) findViewById(R.id.go_back);
        closeBtn = (TextView) findViewById(R.id.close);
        pb = (SeekBar) findViewById(R.id.upgrade_progress);
        moreBtn = (ImageView) findViewById(R.id.more_menu);
        title = (TextView) findViewById(R.id.webview_title);
    }

    class UrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this activity and builds the history that back uses.
            boolean result = false;
            return result;
        }
    }

    private String getCurrentUrl() {
        return webView.getUrl();
    }

    private void dismissMoreMenu() {
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its internal resources. It must not be used after this
        // point.
        webView.destroy();
        super.onDestroy();
    }
}
