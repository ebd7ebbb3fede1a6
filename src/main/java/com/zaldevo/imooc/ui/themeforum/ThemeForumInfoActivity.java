package com.zaldevo.imooc.ui.themeforum;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.com.quabetra.AppResources;

import com.zaldevo.imooc.ui.view.BaseTitleView;

/**
 * 主题讨论详情: a theme's title above its replies (ThemeForumFragment). Extras: "forumId",
 * "themeId", "themeTitle", "canReply" (default true) and "essenceFlag" ("1" = only the essence
 * replies). The fragment sends what=0 with its reply box to getHandler() once the box opens, and
 * back first closes an open reply box.
 */
public class ThemeForumInfoActivity extends FragmentActivity {

    private ThemeForumFragment forumFragment;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 回复框弹出（输入法已打开）后，让回复框完整显示在屏幕上
            if (msg.what == 0 && msg.obj instanceof View) {
                View replyBox = (View) msg.obj;
                replyBox.requestRectangleOnScreen(new Rect(0, 0, replyBox.getWidth(), replyBox.getHeight()), true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.themeforuminfo);
        String title = getIntent().getStringExtra("themeTitle");
        ((BaseTitleView) findViewById(AppResources.IdResources.rl_titile)).setTitle("主题讨论");
        ((TextView) findViewById(AppResources.IdResources.foruminfo_title)).setText(title == null ? "" : title);
        forumFragment = new ThemeForumFragment(getIntent().getStringExtra("essenceFlag"),
                getIntent().getStringExtra("forumId"), getIntent().getStringExtra("themeId"),
                getIntent().getBooleanExtra("canReply", true), "暂无回复！");
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.IdResources.foruminfo_vp_repyly, forumFragment).commit();
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onBackPressed() {
        if (forumFragment != null && forumFragment.hideReplyBox()) {
            return;
        }
        super.onBackPressed();
    }
}
