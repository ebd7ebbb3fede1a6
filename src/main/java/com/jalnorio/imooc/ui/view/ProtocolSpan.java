/*
 * A clickable text span that paints its text red. On click it opens WebViewActivity with a bundle
 * holding a page title under "name" and an address under "url", both chosen by the type string
 * passed at construction. The span holds the given context and uses it to start the activity.
 */
package com.jalnorio.imooc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnorio.imooc.ui.index.WebViewActivity;

/*
 * 功能：处理协议点击事件
 */
public class ProtocolSpan extends ClickableSpan {
    /**
     * Selects the page: "1" for the privacy policy, "2" for the registration agreement. Label is
     * stored but not read in this class.
     */
    String type;
    String label;
    Context context;

    public ProtocolSpan(String label, String type, Context context) {
        this.type = type;
        this.label = label;
        this.context = context;
    }

    /**
     * Not calling super drops ClickableSpan's default link styling, so the text is red and has no
     * underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.RED);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        // A null type throws here. A type other than "1" or "2" leaves the bundle empty, yet the
        // activity is still started with no name or url extras.
        if (type.equals("1")) {
            if ("xinghe".equals("xinghe")) {
                bundle.putString("name", "星河教育隐私协议");
                bundle.putString("url", "http://portal.example/app/terms/privacyPolicy.jsp?t_name=星河教育");
            } else if ("xinghe".equals("qinghe")) {
                bundle.putString("name", "青禾在线隐私协议");
                bundle.putString("url", "http://portal.example/app/terms/privacyPolicy.jsp?t_name=青禾在线");
            } else if ("xinghe".equals("yuanshan")) {
                bundle.putString("name", "远山家长课堂隐私协议");
                bundle.putString("url", "http://portal.example/app/terms/privacyPolicy.jsp?t_name=远山家长课堂");
            }
        } else if (type.equals("2")) {
            if ("xinghe".equals("xinghe")) {
                bundle.putString("name", "星河教育用户注册协议");
                bundle.putString("url", "http://portal.example/app/terms/registerProtocol.jsp?t_name=星河教育");
            } else if ("xinghe".equals("qinghe")) {
                bundle.putString("name", "青禾在线用户注册协议");
                bundle.putString("url", "http://portal.example/app/terms/registerProtocol.jsp?t_name=青禾在线");
            } else if ("xinghe".equals("yuanshan")) {
                bundle.putString("name", "远山家长课堂用户注册协议");
                bundle.putString("url", "http://portal.example/app/terms/registerProtocol.jsp?t_name=远山家长课堂");
            }
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
