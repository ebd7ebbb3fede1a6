/*
 * Shows the web page whose address arrives in the "url" intent extra, in a WebView with JavaScript
 * on and zoom off. A custom WebViewClient keeps link navigation inside this same view, and load
 * errors are reported through one shared alert dialog.
 */
package com.zaldevo.imooc.ui.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quabetra.AppResources.IdResources;
import cn.com.quabetra.AppResources.LayoutResources;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class MCLiveHomeActivity extends MCBaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.mclivehomeactivity);
        url = getIntent().getStringExtra("url");
        // Logs the received address at error level, even when the extra is absent and url is null.
        Logger.error("URL==  ", url);
        webView = (WebView) findViewById(IdResources.live_home);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // 不支持缩放
        webSetting.setSupportZoom(false);
        // One dialog is created up front and reused by every error callback, so a repeated error
        // refills its title and message instead of stacking new dialogs.
        final AlertDialog alertDialog= new AlertDialog.Builder(this)
                .create();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps the navigation inside this
                // WebView rather than handing the address to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();            }

        });
        webView.loadUrl(url);
    }

}
