/*
 * Splash screen. It applies a stored server URL, runs AppInitializer.init, and after a two-second
 * countdown routes to the policy, login or main screen.
 */
package com.jalnorio.imooc.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.calvotra.mooc.R;

import com.tencent.bugly.crashreport.c;
import com.jalnorio.imooc.logic.service.SyncService;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class WelcomeActivity extends MCBaseActivity{

	private ImageView imageView;
	private int count = 0;
	private Handler handler = new Handler();
	
	private Context context;

	private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //初始化配置
        context = this.getApplicationContext();
        // A non-empty stored server URL is copied into AppInitializer.serverUrl before init runs.
        String server_url = ConfigStore.getValue(AppConstants.SERVER_URL_KEY,context).toString();
        if(server_url != null && !"".equals(server_url)){
            AppInitializer.serverUrl = server_url;
        }
        new SyncService();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_layout);

        // 2000 ms in total with 1000 ms ticks; onTick does nothing, and only onFinish acts.
        timer = new CountDownTimer(2000, 1000) {
        	@Override
        	public void onTick(long millisUntilFinished) {
        		
        	}

        	@Override
        	public void onFinish() {
        		Intent mainIntent = new Intent();

        		// Pending policy consent comes first. Otherwise an empty stored user id goes to
        		// login and any other id to main, and every path finishes this activity.
        		if(ConfigStore.shouldShowPolicy(WelcomeActivity.this)){
        			mainIntent.setClass(WelcomeActivity.this, PolicyActivity.class);
                    WelcomeActivity.this.startActivity(mainIntent);
                    WelcomeActivity.this.finish();
        		}else{
        			String account = ConfigStore.getValue(AppConstants.USER_ID_KEY,context).toString();
        			if (account == null || "".equals(account)) {
        				mainIntent.setClass(WelcomeActivity.this, MCNewLoginActivity.class);
        				WelcomeActivity.this.startActivity(mainIntent);
        				if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
        				}
        				WelcomeActivity.this.finish();
        			} else {
        				c.a(account);
        				mainIntent.setClass(WelcomeActivity.this, MCMainActivity.class);
        				WelcomeActivity.this.startActivity(mainIntent);
        				if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
        				}
        				WelcomeActivity.this.finish();
        			}
        		}
        		
        	}

        }.start();

        Logger.error("WelcomeActivity","initPluginParams");

        // init runs synchronously on the main thread inside onCreate, so it completes before
        // onFinish, which is delivered on that same thread.
        AppInitializer.init(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onFinish from opening a screen after this one is gone, e.g. when the
        // user leaves within the two seconds.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
