/*
 * Shows a study section's picture-and-text content in a WebView. The section arrives as the
 * serializable "section" extra; a non-empty note is rendered directly, otherwise a ContentLoader
 * fetches the content from the section's play URL with this activity as the callback while a
 * loading dialog is shown. onResult renders the first returned ResourceContent on success or shows
 * a toast, and onDestroy releases the WebView.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.zaldevo.base.model.Response;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.ResourceContent;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.dialog.LoadingDialogFactory;

import cn.com.quabetra.AppResources;

import java.util.List;

public class PicTxtWebviewActivity extends MCBaseActivity implements ResultCallback{
    private WebView webView;
    private StudyItem section;
    private ChapterPresenter presenter;
    private Dialog loadingDialog;
    private Animation loadingAnim;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_webview_txt);
        initView();
    }
    
    private void initView() {
        webView = (WebView) findViewById(AppResources.IdResources.wb_pictxt);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            // The extra must hold a StudyItem under the key "section".
            section = (StudyItem) bundle.getSerializable("section");
        }
        if (TextUtils.isEmpty(section.getNote())) {
            // The presenter and dialog are built only on this fetch path; the request and dialog
            // start only when the play URL is non-empty, otherwise the page stays blank.
            presenter = new ContentLoader();
            loadingAnim = AnimationUtils.loadAnimation(PicTxtWebviewActivity.this, AppResources.AnimResources.dialog_loading_anim);
            loadingDialog = LoadingDialogFactory.createLoadingDialog(this, getString(AppResources.StringResources.choice_dialog_loading), AppResources.DrawableResources.dialog_loading, loadingAnim);
            if (!TextUtils.isEmpty(section.getPlayUrl())) {
                presenter.loadChapter(section.getPlayUrl(), this, this);
                loadingDialog.show();
            }
        } else {
            WebViewUtils.loadDetailContent(section.getNote(), webView, this);
        }
        
        BaseTitleView titleView = (BaseTitleView) findViewById(AppResources.IdResources.rl_titile);
        // The title is set on both the note and fetch paths.
        titleView.setTitle(section.getDisplayTitle());
    }

    @Override
    public void onResult(ApiResult2 result, List list) {
        // Dismissed before the status is checked, so it closes on every outcome.
        loadingDialog.dismiss();
        if (result.getStatus() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
            // Only the first list element is used, cast to ResourceContent.
            if(list != null && list.size() > 0) {
                ResourceContent resourceContent = (ResourceContent) list.get(0);
                if(resourceContent != null) {
                    WebViewUtils.loadDetailContent(resourceContent.getContent(), webView, this);
                }
            }
        } else if (result.getStatus() == Response.ResultCode.MC_RESULT_CODE_EMPTY || !result.isLoggedOutElsewhere()) { 
            ToastUtil.showToast(this, "暂无内容");
        } else { 
            ToastUtil.showToast(this, "暂无内容");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released after the superclass teardown.
        WebViewUtils.destroyWebView(webView);
    }
}
