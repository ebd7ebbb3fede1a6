/*
 * Opens the feedback page in a WebView and, once it has finished loading, fills its form with app
 * and login details by injecting JavaScript. A loading dialog covers the page until progress
 * reaches 100. Alerts raised by the page become toasts; a message containing 成功 also closes the
 * screen and destroys the WebView.
 */
package com.jalnorio.imooc.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.calvotra.mooc.R;

import com.jalnorio.app.misc.DeviceInfo;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.CommonDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class NewSuggestActivity extends MCBaseActivity {
    private String FEEDBACK_URL = "http://feedback.example/entity/firstPage/feed_back.jsp";

    private WebView webView;
    private CommonDialogFragment loadingDialog;
    private DialogHelper tipHelper = new DialogHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_suggest_layout);
        ImageView imageView = (ImageView) findViewById(R.id.back);

        webView = (WebView) findViewById(R.id.wb);
        WebViewUtils.setupWebView(webView);
        webView.loadUrl(buildFeedbackUrl());
        // Cancelable, so the user can dismiss it if the page never finishes.
        loadingDialog = tipHelper.showLoadingDialog(this, "加载中...", 1);

        loadingDialog.setCancelable(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.error("test", "newProgress: " + newProgress);
                if (newProgress == 100) {
                    loadingDialog.dismiss();

                    // Keys are the ids of the page's form fields; each pair becomes a jQuery call,
                    // e.g. the key version turns into $('#version').val('<version name>');.
                    Map<String, String> maps = new HashMap<>();
                    maps.put("appName", DeviceInfo.getAppName());
                    maps.put("appCode", DeviceInfo.getVersionCode());
                    maps.put("packageName", DeviceInfo.getPackageName());
                    maps.put("version", DeviceInfo.getVersionName());
                    maps.put("otherInfo", "");
                    maps.put("loginId", ConfigStore.getValue(AppConstants.KEY_LOGIN_ID, NewSuggestActivity.this).toString());
                    // The script first sets the page variable appName and calls updateTipsInfo,
                    // then appends one assignment per map entry; values are placed between single
                    // quotes as they are.
                    String js = "appName='" + DeviceInfo.getAppName() + "';updateTipsInfo();";

                    // 将应用信息填入反馈页面的表单
                    for (String key : maps.keySet()) {
                        js += "$('#" + key + "').val('" + maps.get(key) + "');";
                    }
                    // A javascript: URL runs the script in the page already loaded.
                    webView.loadUrl("javascript:" + js);

                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // A message containing 成功 is taken as a successful submit.
                if (message.contains("成功")) {
                    ToastUtil.showSuccessToast(message);
                    finish();
                    WebViewUtils.destroyWebView(webView);
                } else {
                    ToastUtil.showToast(message);
                }

                // Confirming lets the page script go on; returning true tells the WebView the
                // alert was handled, so no default dialog is shown.
                result.confirm();
                return true;

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView when the activity goes away, including after a successful submit.
        WebViewUtils.destroyWebView(webView);
    }

    private String buildFeedbackUrl() {
        // The page receives a color query parameter.
        String url = FEEDBACK_URL + "?color=82308c";
        return url;
    }

}
