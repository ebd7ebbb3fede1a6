/*
 * The main activity. It scales the content as the side menu opens, checks for updates, initializes
 * the image cache, and uploads local learning logs when the network is up. The Back key first
 * opens the menu. With the menu open, it shows an exit dialog whose confirm button, like a handler
 * message with what 0, runs exitApp. exitApp saves the cache and kills the process.
 */
package com.jalnorio.imooc.ui.index;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import cn.com.calvotra.mooc.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sdk.agent.SdkAgent;
import com.zaldevo.base.cache.DataCache;
import com.zaldevo.base.download.DbSession;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.cache.ImageCacheInitializer;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.service.LearningRecordService;
import com.zaldevo.imooc.ui.update.UpdateChecker;
import com.zaldevo.uikit.dialog.CommonDialogFragment;

public class MCMainActivity extends MCFragmentChangeActivity {

    private static final String TAG = MCMainActivity.class.getSimpleName();
    /**退出提示的dialog*/
    private CommonDialogFragment exitDialog;
    private Dialog dialog;
    /**
     * UpdateChecker receives this handler. A message whose what is 0 exits the app, and any other
     * value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    exitApp();

                    break;
                default:
                    break;
            }
        };
    };

	public MCMainActivity() {
		super(R.string.allcourse, new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The scale grows linearly around the canvas center. percentOpen 0 gives 0.75, 0.5
				// gives 0.875, and 1 gives full size.
				final float f = (float) (0.75 + 0.25 * percentOpen);
				canvas.scale(f, f, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置更新
		UpdateChecker.create(this, handler).checkUpdate(0);
		//初始化缓存
		ImageCacheInitializer.init(getApplicationContext());
		//如果网络可用，进行log更新
        if(NetworkUtils.isNetworkAvailable(this)){
            new LearningRecordService().uploadLocalLogs(this);
        }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the menu closed, Back toggles it open and the method returns true. With it
			// open, the exit dialog is shown and false is returned. Other keys go to the
			// superclass.
			if (! getSlidingMenu().isMenuShowing()) {
				toggle();
			} else {
				int pendingCount = DbSession.getInstance().getPendingCount();
				// A zero pending count uses the normal exit layout. Any nonzero count selects
				// exit_dialog_layout instead.
				if (pendingCount == 0) {
					showDefaultExitDialog(R.layout.normal_exit_dialog);
				} else {
					showDefaultExitDialog(R.layout.exit_dialog_layout);
				}
				b = false;
			}
		} else {
			b = super.onKeyUp(keyCode, event);
		}
		return b;
	}

    /** Completely exit the application. */
    private void exitApp(){
        //1.通知SDK进程退出
        SdkAgent.onKillProcess(this);
        //2.缓存
        saveCache();
        //3.释放图片缓存
        ImageCacheInitializer.release();
        // The SDK notice, cache save and image release all come before killProcess, because
        // nothing after the kill runs.
        finish();
        //4.app退出
        Process.killProcess(Process.myPid());
    }
    
	private void saveCache() {
		// A null map saves nothing. A non-empty map writes each entry under its key turned to a
		// string. An empty map only opens the cache and commits; only this branch calls
		// DataCache.commit.
		if (ImageCacheInitializer.pendingItems != null) {
			if (ImageCacheInitializer.pendingItems.size() != 0) {
				for (int index = 0; index < ImageCacheInitializer.pendingItems
						.size(); index++) {
					DataCache.open(this, AppConstants.CACHE_NAME).put(
							ImageCacheInitializer.pendingItems.keyAt(index)
									+ "",
							ImageCacheInitializer.pendingItems
									.valueAt(index));
				}
			} else {
				DataCache.open(this, AppConstants.CACHE_NAME);
				DataCache.commit(this);
			}
		}
	}
    /**
     * 点击返回键弹出提示是否用户自己要退出app
     * */
    private void showDefaultExitDialog(int xml) {
        showExitDialog(null,xml);
    }
    
	public void showExitDialog(String info, int layoutId) {
		try {
			exitDialog = new CommonDialogFragment("退出", info,
					layoutId);
			CommonDialogFragment.showDialog(this, exitDialog,
					"退出");
			// The commit listener is set 200 ms after the dialog is shown. The runnable reads the
			// exitDialog field when it runs, so a second call within that delay sends both
			// listeners to the newest dialog.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitDialog.setCommitClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							exitDialog.dismiss();
							exitApp();
						}
					});
				}
			}, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
