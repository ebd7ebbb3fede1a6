/*
 * Shows the forgot-password web page in a WebView on this screen, with a progress bar and a back
 * button. onCreate sets up the WebView, exposes a LoginBridge to page scripts, loads the
 * configured page with a color query parameter and installs a chrome client. The chrome client
 * drives the progress bar and turns page alert() calls into toasts; an alert reporting success
 * closes the screen. The WebView is torn down in onDestroy.
 */
package com.jalnorio.imooc.ui.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.calvotra.mooc.R;

import com.jalnorio.app.misc.LoginBridge;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.utils.AppConfig2;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.CommonDialogFragment;

/**
 * 
 * 忘记密码
 *
 */
public class ForgotPasswordActivity extends MCBaseActivity {
    private CommonDialogFragment loadingDialog;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Read once from the AppConfig2 singleton when the activity is constructed.
     */
    private String pageUrl = AppConfig2.getInstance().forgotPasswordUrl;
    private DialogHelper helper = new DialogHelper();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_layout);
        ImageView back = (ImageView) findViewById(R.id.back);
        webView = (WebView) findViewById(R.id.wb);
        progressBar = (ProgressBar)findViewById(R.id.progressBarP);
        progressBar.setVisibility(View.VISIBLE);
        WebViewUtils.setupWebView(webView);
        LoginBridge loginBridge = new LoginBridge(this);
        // Page scripts reach LoginBridge as the global object "jalnorio", so that name must match
        // what the page calls.
        webView.addJavascriptInterface(loginBridge, "jalnorio");
        webView.loadUrl(buildUrl());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.error("test", "newProgress: " + newProgress);
                // At 100 the bar hides; any lower value shows it again if hidden, so a later
                // navigation after a finished load brings the bar back, e.g. 100 then 10 leaves it
                // visible at 10.
                if(newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if(View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Only the alert text decides the outcome: text containing 成功 gives a success
                // toast and closes the screen, anything else gives a failure toast and the page
                // stays open.
                if(message.contains("成功")) {
                    ToastUtil.showSuccess(message);
                    ForgotPasswordActivity.this.finish();
                    WebViewUtils.destroyWebView(webView);
                } else {
                    ToastUtil.showFailure(message);
                }
                // Confirming and returning true marks the alert as handled, so no native dialog
                // appears and the page script continues.
                result.confirm();
                return true;
            }

        });  
        // Back closes the screen outright rather than stepping back through the WebView history.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.this.finish();
            }
        });
    }
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtils.destroyWebView(webView);
    }



    /**
     * Appends the fixed query as-is, so a pageUrl ending in /forgot becomes /forgot?color=82308c.
     */
    private String buildUrl() {
        String url = this.pageUrl ;
        String co = "?color=82308c";
        url += co;
        return url;
    }
}
