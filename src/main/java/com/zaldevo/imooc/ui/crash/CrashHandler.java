/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler it
 * replaced. On a crash, the stack trace is captured as text. A new thread with its own message
 * loop then shows a loading dialog and reports the trace along with a login flag read from stored
 * config. It then swaps to a success dialog, and about four seconds later it hands the crash back
 * to the saved handler.
 */
package com.zaldevo.imooc.ui.crash;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import cn.com.quabetra.AppResources;

import com.zaldevo.base.crash.CrashReporter;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.constants.PreferencesKeys;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.uikit.dialog.LoadingDialogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
	public static String TAG = CrashHandler.class.getSimpleName();
	private UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = null;
	private Context context;
	private Dialog loadingDialog;
	private Dialog successDialog;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler must be captured before replacing it, because uncaughtException
		// delegates to it and kills the process directly when it is null.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private void createDialogs() {
		loadingDialog = LoadingDialogFactory.createLoadingDialog(context,
				this.context.getString(AppResources.StringResources.crash_msg_label),
				AppResources.DrawableResources.dialog_loading,
				AnimationUtils.loadAnimation(context,
						AppResources.AnimResources.dialog_loading_anim));
		successDialog = LoadingDialogFactory.createLoadingDialog(context,
				context.getString(AppResources.StringResources.crash_msg_success_label),
				AppResources.DrawableResources.dialog_load_success, null);
		loadingDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		successDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	private void dismissDialogsAndKill(final Thread thread,
			final Throwable throwable) {
		// This runs on the crash thread after Looper.prepare, so both posted runnables execute on
		// that thread's loop; without a prepared looper this constructor throws.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
				LoadingDialogFactory.DismissTimer dismiss = new LoadingDialogFactory.DismissTimer(
						2000L, 1000L, successDialog);
				dismiss.start();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.error(TAG, "killProcess");
						defaultHandler.uncaughtException(thread, throwable);
					}
				}, 1000);
			}
		}, 3000);

	}

	@Override
	public void uncaughtException(final Thread thread,
			final Throwable throwable) {
		// With no saved handler there is nothing to delegate to, and a null throwable has no trace
		// to report, so the process ends at once.
		if (defaultHandler == null || throwable == null) {
			Process.killProcess(Process.myPid());
			System.exit(0);
			return;
		} else {
			final StringWriter stack = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(stack);
			throwable.printStackTrace(printWriter);
			printWriter.close();
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					createDialogs();
					int flagValue = 0;
					try {
						// Any failure, such as a missing value or text that is not a number,
						// leaves the flag at 0.
						flagValue = Integer.parseInt(ConfigStore
								.getValue(
										PreferencesKeys.LOGIN_FLAGINTOKEN_KEY,
										context).toString());
					} catch (Exception e) {
						flagValue = 0;
					}
					CrashReporter.report(stack.toString(), flagValue, context);
					dismissDialogsAndKill(thread, throwable);
					// This keeps the thread alive so the dialogs and the delayed runnables posted
					// by dismissDialogsAndKill can run.
					Looper.loop();
				}
			}.start();
		}
	}
}
