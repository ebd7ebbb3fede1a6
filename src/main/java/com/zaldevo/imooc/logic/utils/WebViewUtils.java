/*
 * Loads HTML fragments into a WebView in one of two ways: it cleans them with HtmlCleaner and
 * appends an image-resizing script, or it wraps them between a fixed head and tail that pull CSS
 * and scripts from the app assets. setupWebView turns on JavaScript, single-column layout, no
 * cache and a transparent background, and installs a client that logs page events and removes both
 * script interfaces before loading any URL it intercepts. loadDetailContent stores its activity in
 * a static field, which openUrlInBrowser reads later. ImageJsInterface turns a delimited path
 * string from the page into a list and opens a full-screen picture viewer.
 */
package com.zaldevo.imooc.logic.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.showimage.PicFullScreenShowActivity;
import com.zaldevo.imooc.ui.web.UrlOpener;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * 用 WebView 加载 html 内容的工具方法
 */
public class WebViewUtils {
    public static String docExtensions = "doc|txt|pdf|zip|rar|exe|apk|ipa|xls|docx|xlsx|ppt|pptx";

    /**
     * Static, so it holds the activity from the last loadDetailContent call for all WebViews;
     * openUrlInBrowser falls back to the application context when it is null or finishing.
     */
    private static Activity hostActivity;

    public static void setupWebView(WebView webView) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // SINGLE_COLUMN lays content out to the view width, which the resize scripts below
            // also assume.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            // 不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // 把webview即背景设为透明
            webView.setBackgroundColor(Color.parseColor("#00000000"));
            // Every view set up here gets this client, so link navigation goes through its
            // interface removal.
            webView.setWebViewClient(new LoggingWebViewClient());
        }
    }

    /**
     * 页面加载完成后，把宽于屏幕的图片缩放到屏幕宽度
     *
     * @param html     要加载的文件
     * @param webView  存放html的控件
     */
    @Deprecated
    public static void loadHtmlWithResize(String html, WebView webView) {
        // A null view or an empty or null string leaves the view untouched.
        if (webView != null && !TextUtils.isEmpty(html)) {
            setupWebView(webView);

            HtmlCleaner cleaner = new HtmlCleaner();
            TagNode linux = null;
            try {
                // HtmlCleaner builds a full html/head/body tree, so the inner HTML below has the
                // plain <body> and </body> tags that the replacements look for.
                linux = cleaner.clean(new ByteArrayInputStream(html.getBytes("UTF-8")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only an exact "<body>" without attributes gets the onload hook. resizePic sets
            // width:100% on each image wider than the window and drops its height and style so the
            // aspect ratio holds. For example, with a 360px window an 800px image shows at 360px,
            // while a 300px image is unchanged. Paragraph margins are set to 0, and every
            // target="_blank" is stripped so links do not ask for a new window.
            html = cleaner.getInnerHtml(linux).replace("<body>", "<body onload=\"resizePic();\" " +
                    "style=\"font-size:18px;word-break:break-all;line-height:100%;margin:0;\">")
                    .replace("</body>", new StringBuffer().append("</body> <script type=\"text/javascript\">                       ")
                            .append("  \tfunction resizePic()                                       ")
                            .append("  \t{                                                          ")
                            .append("  \t\tvar imgs=document.getElementsByTagName(\"img\");       ")
                            .append("  \t\tvar screenW =  window.innerWidth || document.documentElement.clientWidth || document.body.clientWidth;                     ")
                            .append("  \t\tvar cssText=\"width:100%\";                            ")
                            .append("  \t\tfor(i=0;i<imgs.length; i++){                           ")
                            .append("  \t\t\tif(imgs[i].width >  screenW){    \t\t\t\t   ")
                            .append("  \t\t\t\timgs[i].removeAttribute(\"height\");           ")
                            .append("  \t\t\t\timgs[i].removeAttribute(\"style\");            ")
                            .append("  \t\t\t\timgs[i].setAttribute(\"style\",cssText);       ")
                            .append("  \t\t\t}                                                  ")
                            .append("  \t\t}                                                      ")
                            .append("         var ps = document.getElementsByTagName(\"p\");         ")
                            .append("         for( var j =0; j<ps.length; j++)                       ")
                            .append("         {                                                      ")
                            .append("             ps[j].style.margin =\"0\";                         ")
                            .append("          }                                                     ")
                            .append("  \t}                                                          ")
                            .append("  </script>                                                     ").toString())
                    .replaceAll("target=\"_blank\"", "");
            webView.setBackgroundColor(Color.parseColor("#00000000"));
            // 这个函数加载完之后，html里面被处理过的内容才能显示出来
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * 与 loadHtmlWithResize 类似地缩放宽于屏幕的图片，并在页面末尾显示每张图片的宽度和屏幕宽度；
     * 不设置 WebView，也不把背景设为透明
     *
     * @param html      要加载的文件
     * @param webView   存放html的控件
     */
    public static void loadHtmlWithPlaceholder(String html, WebView webView) {
        // Unlike loadHtmlWithResize it never calls setupWebView, so whether the script runs
        // depends on settings the view already has.
        if (webView != null && !TextUtils.isEmpty(html)) {

            HtmlCleaner cleaner = new HtmlCleaner();
            TagNode linux = null;
            try {
                linux = cleaner.clean(new ByteArrayInputStream(html.getBytes("UTF-8")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Each image appends "width->screenW" to the #show paragraph, e.g. "800->360", before
            // the same wider-than-window check is applied.
            html = cleaner.getInnerHtml(linux).replace("<body>", "<body onload=\"resizePic();\" " +
                    "style=\"background-color:#f0f0f0;font-size:18px;word-break:break-all;line-height:150%\">")
                    .replace("</body>", new StringBuffer().append("<p id ='show'>要显示的信息：<br/><p></body> <script type=\"text/javascript\">                       ")
                            .append("  \tfunction resizePic()                                       ")
                            .append("  \t{                                                          ")
                            .append("  \t\tvar imgs=document.getElementsByTagName(\"img\");       ")
                            .append("  \t\tvar screenW =  window.innerWidth || document.documentElement.clientWidth || document.body.clientWidth;                     ")
                            .append("  \t\tvar cssText=\"width:100%\";                            ")
                            .append("  \t\tfor(i=0;i<imgs.length; i++){                           ")
                            .append("  \t\t\tvar text =   document.getElementById('show');\t\t\t   ")
                            .append("  \t\t\ttext.innerHTML += '<br/>' + imgs[i].width + '->' + screenW;\t\t\t   ")
                            .append("  \t\t\tif(imgs[i].width >  screenW){    \t\t\t\t   ")
                            .append("  \t\t\t\timgs[i].removeAttribute(\"height\");           ")
                            .append("  \t\t\t\timgs[i].removeAttribute(\"style\");            ")
                            .append("  \t\t\t\timgs[i].setAttribute(\"style\",cssText);       ")
                            .append("  \t\t\t}                                                  ")
                            .append("  \t\t}                                                      ")
                            .append("  \t}                                                          ")
                            .append("  </script>                                                     ").toString())
                    .replaceAll("target=\"_blank\"", "");
            // With a null base URL, relative links and images in the fragment have no base to
            // resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * The activity is stored first, then the view is configured, and only then is the page loaded,
     * so the client and interfaces exist when the page starts.
     */
    public static void loadDetailContent(String htmlContent, WebView webView, Activity activity) {
        hostActivity = activity;

        setupWebView(webView);

        loadWrappedHtml(htmlContent, webView, activity);
    }

    private static void loadWrappedHtml(String wrappedHtml, WebView webView, Activity activity) {
        // The interfaces must be in place before the page loads, or its scripts cannot see them;
        // the asset base URL lets the page load the CSS and JS under file:///android_asset/.
        webView.addJavascriptInterface(new ImageJsInterface(activity), "jalnorio");
        webView.addJavascriptInterface(new UrlOpener(activity), "wahtyopenurl");
        // The fragment lands inside the detail-content div that htmlPrefix opens and htmlSuffix
        // closes.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlPrefix + wrappedHtml + htmlSuffix, "text/html", "utf-8", null);
    }

    /**
     * onPause is called by reflection and any failure is ignored, so removing child views and
     * destroying still happen; the view must not be used afterwards.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            try {
                WebView.class.getMethod("onPause").invoke(webView);
            } catch (Exception e) {

            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which is
     * why the application-context path adds it.
     */
    public static void openUrlInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        if (hostActivity == null || hostActivity.isFinishing()) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MoocApplication.getAppContext().startActivity(it);
            return;
        }
        hostActivity.startActivity(it);
    }

    /**
     * Once a link is intercepted, both interfaces stay removed from that view until
     * loadWrappedHtml adds them again.
     */
    static class LoggingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 跳转到其他页面时不再向其暴露本地接口
            view.removeJavascriptInterface("jalnorio");
            view.removeJavascriptInterface("wahtyopenurl");
            // The URL loads in the same view, and returning true tells WebView the app has handled
            // the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug(WebViewUtils.class.getSimpleName(), "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(WebViewUtils.class.getSimpleName(), "onPageFinished:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the code and description are logged; failingUrl is not.
            Logger.debug(WebViewUtils.class.getSimpleName(), "onReceivedError errorCode:" + errorCode + ",desc:" + description);
        }
    }

    /**
     * The body's onload calls rmspanStlye(), so one of the linked asset scripts has to define it;
     * the div opened at the end is closed by htmlSuffix.
     */
    public static String htmlPrefix = "<!DOCTYPE><html><head>" + "<link href=\"file:///android_asset/style.css\" type=\"text/css\" "
            + "rel=\"stylesheet\" />" + "<link href=\"file:///android_asset/prettify.css\" type=\"text/css\" rel=\"stylesheet\" />" +
            "<script type=\"text/javascript\" src=\"file:///android_asset/replace.js\"></script>" +
            "<script type=\"text/javascript\" src=\"file:///android_asset/prettify.js\"></script>" +
            "</head><body style = \"word-break:break-all;\" onload =\"rmspanStlye();\"><div  class=\"detail-content\">";
    /**
     * prettyImage() runs as soon as the parser reaches it after the content, which is before the
     * body onload handler fires.
     */
    public static String htmlSuffix = "<span id='webInfo' style='display:none;'></span></div><script>prettyImage" + "();</script></body></html>";

    /**
     * Exposed to page scripts as "jalnorio"; the no-argument constructor leaves activity null, and
     * openImg starts its viewer from that activity.
     */
    public static class ImageJsInterface {
        private Activity activity;

        public ImageJsInterface() {

        }

        public ImageJsInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * i is the start index as text, and paths holds the image paths joined by str.
         * String.split treats str as a regular expression, so separators such as "|" or "." must
         * reach it escaped. For example, "a.jpg,b.jpg,,c.jpg" split on "," keeps 3 paths once the
         * empty piece is dropped.
         */
        @JavascriptInterface
        public void openImg(String i, String paths, String str) {
            if (!TextUtils.isEmpty(i) && !TextUtils.isEmpty(paths) && !TextUtils.isEmpty(str)) {
                List<String> list = new ArrayList<String>();
                String[] strs = paths.split(str);
                for (String string : strs) {
                    if (!TextUtils.isEmpty(string))
                        list.add(string);
                }
                if (list != null && list.size() > 0) {
                    int index = 0;
                    try {
                        // A non-numeric i is logged and the index stays 0; the index is not
                        // checked against the list size.
                        index = Integer.valueOf(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(activity, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    // ArrayList is Serializable, so the list goes into the bundle as is under
                    // "imgPath", with the index under "startIndex".
                    bundle.putSerializable("imgPath", (Serializable) list);
                    bundle.putInt("startIndex", index);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        }

    }

}
