/*
 * Shows the privacy-policy consent screen. onCreate fills the title, the body and a tappable
 * protocol name. onClick either records consent and routes to login or main, or opens a warning
 * dialog. Back is swallowed, so only the agree button leaves this screen.
 */
package com.jalnorio.imooc.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.tencent.bugly.crashreport.c;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.imooc.ui.view.CommonDialog;
import com.jalnorio.imooc.ui.view.ProtocolSpan;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class PolicyActivity extends MCBaseActivity implements View.OnClickListener{

    /**
     * Most recent warning dialog, kept in a field so the dismiss listener built in
     * showWarningDialog can reach it.
     */
    private CommonDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before setContentView, because
        // requestWindowFeature has to come before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        TextView tv_disAgree = (TextView) findViewById(R.id.tv_disAgree);
        TextView tv_agree = (TextView) findViewById(R.id.tv_agree);
        TextView tv_policy = (TextView)findViewById(R.id.tv_policy);
        TextView textView3 = (TextView)findViewById(R.id.textView3);
        TextView mTitle = (TextView)findViewById(R.id.title);

        String ptotocolName = "";
        // These compare literals, so only this first block matches, and the screen uses policy,
        // policy_title and the platform A protocol name.
        if ("qhty".equals("qhty")) {
            textView3.setText(R.string.policy);
            mTitle.setText(R.string.policy_title);
            ptotocolName = "《示例平台A隐私协议》";
        }
        if ("qhty".equals("weixun")) {
            textView3.setText(R.string.policy1);
            mTitle.setText(R.string.policy_title1);
            ptotocolName = "《示例平台B隐私协议》";
        }
        if ("qhty".equals("henanmuq")) {
            ptotocolName = "《示例平台C隐私协议》";
            textView3.setText(R.string.policy2);
            mTitle.setText(R.string.policy_title2);
        }


        // The ProtocolSpan covers the whole name, from index 0 to its length. The text then reads
        // 如您同意, then the name, then the closing sentence.
        SpannableString ptotocalName = new SpannableString(ptotocolName);
        ptotocalName.setSpan(new ProtocolSpan(ptotocolName, "1", this), 0, ptotocolName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_policy.setText("如您同意");
        tv_policy.append(ptotocalName);
        tv_policy.append("，请点击“同意”开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。");
        // LinkMovementMethod passes taps on the text to its clickable spans, which the protocol
        // name depends on.
        tv_policy.setMovementMethod(LinkMovementMethod.getInstance());

        tv_agree.setOnClickListener(this);
        tv_disAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View opview) {
        switch (opview.getId()) {
            case R.id.tv_agree:
                // Clears the show-policy flag that WelcomeActivity checks through
                // shouldShowPolicy, so later launches skip this screen.
                ConfigStore.setShowPolicy(false ,this);
                Intent mainIntent = new Intent();
                String account = ConfigStore.getValue(AppConstants.USER_ID_KEY, this).toString();
                // An empty stored user id goes to login, otherwise to the main screen; either way
                // this activity finishes so it does not stay on the back stack.
                if (account == null || "".equals(account)) {
                    mainIntent.setClass(PolicyActivity.this, MCNewLoginActivity.class);
                    PolicyActivity.this.startActivity(mainIntent);
                    if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                    }
                    PolicyActivity.this.finish();
                } else {
                    c.a(account);
                    mainIntent.setClass(PolicyActivity.this, MCMainActivity.class);
                    PolicyActivity.this.startActivity(mainIntent);
                    if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                    }
                    PolicyActivity.this.finish();
                }
                break;
            case R.id.tv_disAgree:
                // Disagreeing only shows the warning dialog; the user stays on this screen.
                showWarningDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a centered dialog from dialog_center_iknow that closes on an outside touch or a tap
     * on its bottom layout.
     */
    private void showWarningDialog() {
        dialog = new CommonDialog(this);
        dialog.setGravity(Gravity.CENTER);
        View view = dialog.inflateCenter(R.layout.dialog_center_iknow);
        LinearLayout lnTip = (LinearLayout) view.findViewById(R.id.bottom_layout);
        TextView tv_warning = (TextView) view.findViewById(R.id.tv_warning);
        dialog.setTouchOutsideCancelable(true);
        dialog.setPosition(0, 0);
        dialog.show();
        // None of these three literal comparisons is true, so tv_warning keeps the text from the
        // layout.
        if ("qhty".equals("qhyc")) {
            tv_warning.setText(R.string.policy_warning);
        }
        if ("qhty".equals("weixun")) {
            tv_warning.setText(R.string.policy_warning1);
        }
        if ("qhty".equals("henanmuq")) {
            tv_warning.setText(R.string.policy_warning2);
        }

        lnTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the user cannot skip consent; other keys take
        // the default path.
        if(keyCode ==  KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
