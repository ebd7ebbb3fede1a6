/*
 * Downloads an update package on a worker thread into update.apk in the external cache dir, or in
 * the internal cache when there is none, and passes size and progress to UpdateDownloader on the
 * main thread. Success posts onDownloadFinished with the file path, while cancellation, errors and
 * non-2xx responses send a code to the inherited message handler. The downloading flag stops a
 * second start from spawning another thread. Control is handed to the superclass and holds the
 * cancel flag that the copy loop checks, as well as the install step for a given path.
 */
package com.zaldevo.imooc.logic.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldevo.base.common.enums.UpgradeType;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.update.DownloadManager;
import com.zaldevo.imooc.logic.update.UpdateDownloader;
import com.zaldevo.imooc.logic.utils.ApkInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK on a background thread, shows the progress through
 * UpdateDownloader (dialog, and in mode 1 the notification) and then installs it.
 */
public class ApkDownloader extends UpdateDownloader {

	private static final String TAG = "ApkDownloader";
	/** The message codes of UpdateDownloader's message handler. */
	private static final int CANCEL_DOWNLOAD = 2;
	private static final int ERROR_ON_DOWNLOAD = 3;
	/**
	 * Also the code sent when the server answers with a non-2xx status.
	 */
	private static final int STORAGE_NOPRESENT = 4;

	private final Context context;
	private final int mode;
	private final Control control;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String downloadUrl;
	private UpgradeType upgradeType = UpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE;
	private Handler resultHandler;
	/**
	 * Volatile because the worker thread clears it while the main thread reads it.
	 */
	private volatile boolean downloading;

	public ApkDownloader(Context context, int mode) {
		this(context, mode, new Control());
	}

	private ApkDownloader(Context context, int mode, Control control) {
		super(context, mode, control);
		this.context = context;
		this.mode = mode;
		this.control = control;
		// The Control is built before this instance exists, so its context is set here;
		// handleDownloadedFile needs it.
		control.context = context;
	}

	public boolean isDownloading() {
		return downloading;
	}

	/** Shows the progress of the running download again. */
	public void showProgress() {
		showUpgradeDialog(upgradeType, resultHandler);
		if (mode == 1) {
			showNotification();
		}
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/** handler gets message 0 if a forced upgrade fails. */
	public void startDownload(UpgradeType upgradeType, Handler handler) {
		// A call during a running download starts no thread; it only shows the progress again,
		// keeping the first call's type and handler.
		if (downloading) {
			showProgress();
			return;
		}
		this.upgradeType = upgradeType;
		this.resultHandler = handler;
		// Reset so that a cancel from an earlier run does not stop this one at once.
		control.cancelled = false;
		downloading = true;
		showProgress();
		// The url is captured now, so a setDownloadUrl during the run has no effect on it.
		final String url = downloadUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}, TAG).start();
	}

	private void download(String url) {
		// getExternalCacheDir can return null, e.g. when external storage is unmounted.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		final File apk = new File(dir, "update.apk");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Integer division keeps only the status class: 200 and 206 give 2, while 404 gives 4
			// and ends the run.
			if (connection.getResponseCode() / 100 != 2) {
				finish(STORAGE_NOPRESENT);
				return;
			}
			// getContentLength is -1 when the server sends no length, and progress updates are
			// then skipped.
			final int total = connection.getContentLength();
			// UI calls are posted to the main looper because this code runs on the worker thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setMaxProgress(total);
				}
			});
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int done = 0;
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					// Checked after each read, so a cancel takes effect once the next chunk
					// arrives; the partial file is left in place.
					if (control.cancelled) {
						finish(CANCEL_DOWNLOAD);
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					final int current = done;
					// No update is sent for the final chunk, where current equals total;
					// onDownloadFinished follows instead.
					if (total > 0 && current < total) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A long product keeps the percentage from overflowing: 50,000,000
								// of 100,000,000 bytes gives 5,000,000,000 / 100,000,000 = 50%.
								onProgress(total, current, current * 100L / total + "%");
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Cleared before the finished callback is posted, so that callback can start a new
			// run.
			downloading = false;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onDownloadFinished(apk.getAbsolutePath());
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, "download failed: " + e);
			// Any exception, including one from a failed close, ends up as the error code.
			finish(ERROR_ON_DOWNLOAD);
		} finally {
			if (connection != null) {
				// Runs on every exit, including the early returns.
				connection.disconnect();
			}
		}
	}

	private void finish(int what) {
		downloading = false;
		getMessageHandler().sendEmptyMessage(what);
	}

	/** Cancels the running download and installs the finished one. */
	private static class Control implements DownloadManager {
		volatile boolean cancelled;
		Context context;

		@Override
		public void cancel() {
			cancelled = true;
		}

		@Override
		public void handleDownloadedFile(String path) {
			// Installs through the application context of the context stored at construction.
			ApkInstaller.install(new File(path), context.getApplicationContext());
		}
	}
}
