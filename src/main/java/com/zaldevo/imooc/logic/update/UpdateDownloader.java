/*
 * Shows the progress of an update download and acts on its result. In mode 1 progress goes to a
 * status-bar notification; in other modes it goes only to the seek bar inside an
 * UpdateNoticeDialog. The download listener callbacks (setMaxProgress, onProgress,
 * onDownloadFinished) move the shared progressBar, notification and lastProgress state. A cancel
 * can come from the dialog's buttons, from the notification button through cancelReceiver, or from
 * codes 2 to 4 posted to getMessageHandler. showNotification must run to post the notification and
 * register the receiver, and showUpgradeDialog must run before any dialog appears.
 */
package com.zaldevo.imooc.logic.update;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import cn.com.calvotra.mooc.R;
import com.zaldevo.base.common.enums.UpgradeType;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.utils.ApkInstaller;
import com.zaldevo.imooc.ui.showmooc.CourseLauncher;
import com.zaldevo.imooc.ui.view.UpdateNoticeDialog;
import com.zaldevo.uikit.dialog.DialogUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 更新下载,进度显示类
 *
 */
public class UpdateDownloader implements
        FileDownloader.DownloadListener, UpdateNoticeDialog.UpdateDialogListener {
    /**
     * The same id is used for every notify and cancel, so each progress update replaces the one
     * notification instead of stacking new ones.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Action carried by the notification's cancel button, and the only action cancelReceiver's
     * filter accepts.
     */
    private static final String CANCEL_ACTION = "cancel_update";
    private NotificationManager notificationManager;
    private Notification notification;
    // 为 1 时在通知栏显示下载进度
    private int mode;
    private Context context;
    /**
     * Progress value last drawn in the notification. updateProgress redraws only after at least 1%
     * of total has passed since this value, and cancelNotification sets it back to 0.
     */
    private int lastProgress;
    /**
     * Keeps registerReceiver and unregisterReceiver paired, since unregistering a receiver that
     * isn't registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;
    /**
     * Stays null until showUpgradeDialog creates it, so dismissDialog does nothing before then.
     */
    private Dialog dialog;
    private UpdateNoticeDialog dialogView;
    private SeekBar progressBar;
    /**
     * Starts as no-upgrade. Only MUST_UPGRADE makes a download error also signal callbackHandler.
     */
    private UpgradeType upgradeType;
    private DownloadManager callback;

    private Handler callbackHandler;

    /**
     * Optional course that openCourse launches after the APK install in non-notification mode.
     */
    private StudyItem courseTask;

    public void setCourseTask(StudyItem courseTask) {
        this.courseTask = courseTask;
    }

    /**
     * Mode 1 only builds the notification here; showNotification posts it later. The seek bar
     * comes from the dialog view, so it exists in both modes.
     */
    protected UpdateDownloader(Context context, int mode, DownloadManager callback) {
        this.mode = mode;
        this.lastProgress = 0;
        this.receiverRegistered = false;
        this.callback = callback;
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.upgradeType = UpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE;
        this.context = context;
        // The dialog reports its buttons back to onBackground and onCancel through this object.
        this.dialogView = new UpdateNoticeDialog(context, null, null);
        this.dialogView.setNetworkListener(this);
        progressBar = (SeekBar) dialogView.findViewById(R.id.upgrade_progress);
        progressBar.setProgress(0);
        if (this.mode == 1) {
            createNotification();
        } else {

            dialogView.setTitle("提示");
            dialogView.setContent("正在下载文件");
        }
    }


    /**
     * Only hides the dialog; the download itself is not cancelled.
     */
    @Override
    public void onBackground() {
        dismissDialog();
    }

    @Override
    public void onCancel() {
        cancelDownload();
        resetProgress();
    }

    // 进度条归零，关闭对话框
    private void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        dismissDialog();
    }


    // 取消下载
    private void cancelDownload() {

        // Stops the transfer through the manager first, then hides the dialog. The notification is
        // not removed here.
        callback.cancel();
        dismissDialog();

    }

    /**
     * Besides removing the notification, this unregisters the cancel receiver and drops the
     * Notification. A later showNotification then builds a fresh one and counts progress from 0
     * again.
     */
    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            lastProgress = 0;
            unregisterCancelReceiver();
            notification = null;
        }
    }

    private void createNotification() {

        notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.tickerText = context.getResources().getString(
                R.string.app_name);

        // 取自定义的布局view
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.app_download_notification_view);
        notification.contentView = view;
        // 取消按钮的广播事件
        Intent intent = new Intent();
        // The package makes the broadcast explicit to this app, which lets the receiver registered
        // as not exported still get it.
        intent.setAction(CANCEL_ACTION);
        intent.setPackage(context.getPackageName());
        // From API 31 on a PendingIntent must say whether it is mutable.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        // Tapping the notification body sends an action-less broadcast that cancelReceiver
        // ignores. Request code 1 keeps this PendingIntent apart from the cancel one (code 0).
        Intent emptyIntent = new Intent();
        emptyIntent.setPackage(context.getPackageName());
        notification.contentIntent = PendingIntent.getBroadcast(context, 1,
                emptyIntent, PendingIntent.FLAG_IMMUTABLE);
        // 外围布局不响应点击
        notification.contentView.setOnClickPendingIntent(R.id.notif_layout,
                null);
        // 取消按钮的事件
        notification.contentView.setOnClickPendingIntent(R.id.cancel_update,
                cancelIntent);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Outside code posts what codes 2 (cancelled), 3 (error) or 4 (resource missing) here to tear
     * down the progress display.
     */
    public Handler getMessageHandler() {

        return messageHandler;
    }

    /**
     * Each known code removes the notification, zeroes the bar, hides the dialog and shows a
     * toast. On an error during a forced upgrade it also sends an empty message 0 to the handler
     * given to showUpgradeDialog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_DOWNLOAD:
                    cancelNotification();
                    resetProgress();
                    ToastUtil.show(context, "取消更新");
                    break;
                case ERROR_ON_DOWNLOAD:
                    cancelNotification();
                    resetProgress();
                    if (upgradeType == UpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
                        if (callbackHandler != null) {
                            callbackHandler.sendEmptyMessage(0);
                        }
                    }
                    ToastUtil.show(context, context
                            .getString(R.string.update_failed));
                    break;
                case STORAGE_NOPRESENT:
                    cancelNotification();
                    resetProgress();
                    ToastUtil.show(context, "下载资源不存在");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Message codes read by messageHandler; senders must use these exact values.
     */
    private final int CANCEL_DOWNLOAD = 2;
    private final int ERROR_ON_DOWNLOAD = 3;
    private final int STORAGE_NOPRESENT = 4;

    // 设置进度条的最大值
    @Override
    public void setMaxProgress(int size) {
        if (progressBar != null) {
            progressBar.setMax(size);
        }
    }

    @Override
    public void onProgress(int total, int current, String str) {
        // Equal totals count as done: the bar resets, the dialog closes and, in mode 1, the
        // notification goes away. When total and current are both 0 this branch runs, so
        // updateProgress never divides by zero.
        if (total != current) {
            updateProgress(total, current);
        } else {
            resetProgress();
            if (mode == 1) {
                cancelNotification();
            }
            try {
                int currentMode = mode;
            } catch (Exception e) {
            }

        }

    }

    /**
     * Divides, then formats as a percent in the default locale with at least two decimals, e.g.
     * 512 of 2048 gives 0.25, shown as 25.00%.
     */
    private String formatPercent(double complete, double apks) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        double result = complete / apks;
        return numberFormat.format(result);
    }

    /**
     * Handler and type are stored before the dialog is built, so the error path sees them even if
     * no dialog is made. NEED_UPGRADE and MUST_UPGRADE create a dialog, and MUST_UPGRADE uses the
     * cancelable variant with false. Other types leave it null. Once a dialog exists, later calls
     * only show it again and ignore the new type's style.
     */
    protected void showUpgradeDialog(UpgradeType upgradeType, Handler mHandler) {
        int dialogStyle = R.style.NetworkDialogStyle;
        this.callbackHandler = mHandler;
        this.upgradeType = upgradeType;
        if (dialog == null) {
            if (upgradeType == UpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE) {
                dialog = DialogUtils.showViewDialog(dialogView, dialogStyle,
                        context);
            } else if (upgradeType == UpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
                dialog = DialogUtils.showCancelableViewDialog(dialogView,
                        dialogStyle, context, false);
            }

        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

    }

    /**
     * Rebuilds the notification if cancelNotification dropped it, posts it, then registers the
     * cancel receiver once until it is unregistered.
     */
    protected void showNotification() {
        if (notification == null) {
            createNotification();
        }
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CANCEL_ACTION);
            // The app's own broadcasts: not exported (required from API 33 on).
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(cancelReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    private void unregisterCancelReceiver() {
        if (receiverRegistered) {
            if (context != null) {
                context.unregisterReceiver(cancelReceiver);
                receiverRegistered = false;
            }
        }

    }

    /**
     * The difference is multiplied as a long, so large byte counts can't overflow. E.g. total
     * 2000, lastProgress 0: current 15 gives 1500/2000 = 0 and is skipped; current 20 gives 1 and
     * is drawn. A current below lastProgress gives a negative value and is skipped too. Only mode
     * 1 moves lastProgress, so in dialog mode the bar updates on every call once current reaches
     * 1% of total.
     */
    private void updateProgress(int total, int current) {
        int textID = R.id.content_view_text1;
        int temp = (int) ((current - lastProgress) * 100L / total);
        if (temp >= 1) {
            if (progressBar != null) {
                progressBar.setProgress(current);
            }
            if (mode == 1) {
                String content = formatPercent(current, total);
                // If the formatted text has no percent sign, "0%" is shown instead.
                if (content.contains("%")) {
                    notification.contentView.setTextViewText(
                            textID, content);
                } else {
                    notification.contentView.setTextViewText(
                            textID, "0%");
                }
                notification.contentView.setProgressBar(
                        R.id.content_view_progress, total, current,
                        false);
                // Shows the time of this update as hour:minute.
                notification.contentView.setTextViewText(R.id.notif_time,
                        new SimpleDateFormat(
                                "HH:mm", Locale.CHINA).format(new Date(
                                System.currentTimeMillis())));
                notificationManager.notify(NOTIFICATION_ID, notification);
                lastProgress = current;

            }

        }

    }

    /**
     * Closes all progress display first. Mode 1 hands the file path to the manager; other modes
     * install the APK and then open the pending course. If any step throws, the catch runs the
     * same mode-dependent hand-off.
     */
    @Override
    public void onDownloadFinished(String path) {
        dismissDialog();
        if (mode == 1) {
            cancelNotification();
        }
        try {
            // Shows the download-finished toast through completeHandler before the file is handed
            // on.
            completeHandler.sendEmptyMessage(0);
            if (mode == 1) {
                callback.handleDownloadedFile(path);
            } else {
                ApkInstaller.install(new File(path), context.getApplicationContext());
                openCourse(path);
            }
        } catch (Exception e) {
            if (mode == 1) {
                callback.handleDownloadedFile(path);
            } else {
                ApkInstaller.install(new File(path), context.getApplicationContext());
                openCourse(path);
            }
        }
    }

    /**
     * Does nothing without a course task; otherwise starts it through CourseLauncher with this
     * object's context.
     */
    private void openCourse(String path) {
        if (courseTask != null) {
            courseTask.getPlayUrl();
            CourseLauncher.launch(courseTask, context);
        }
    }

    /**
     * Handles the notification's cancel button: on CANCEL_ACTION it cancels the transfer, zeroes
     * the bar and closes the dialog. Broadcasts that are empty or have other actions are ignored.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(CANCEL_ACTION)) {
                    if (dialog != null) {
                        if (!dialog.isShowing()) {
                        }
                    }
                    cancelDownload();
                    resetProgress();
                }
            }

        }
    };
    /**
     * Only what code 0 is used; it shows the download-finished toast.
     */
    private Handler completeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context, context
                            .getString(R.string.update_download_over));
                    break;

                default:
                    break;
            }
        }
    };
}
