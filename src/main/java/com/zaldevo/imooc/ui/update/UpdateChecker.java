/*
 * Checks the server for a newer app version and drives the upgrade flow. checkUpdate stops early
 * if a manual check is made without a session, if there is no network, or if a download is already
 * running; otherwise it may show a checking dialog and sends the installed version to the service
 * with this object as the callback. onResult compares the versions, records in ConfigStore whether
 * an update exists, and shows either a toast or an update dialog. The dialog reports back through
 * DialogCallback: onLoaded starts downloading the stored upgradeInfo, and onConfirm only closes
 * the dialog.
 */
package com.zaldevo.imooc.ui.update;

import static com.zaldevo.base.common.enums.UpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE;
import static com.zaldevo.base.common.enums.UpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE;
import static com.zaldevo.base.common.enums.UpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.com.quabetra.AppResources;
import cn.com.quabetra.AppResources.LayoutResources;
import cn.com.quabetra.AppResources.StyleResources;

import com.zaldevo.base.common.enums.UpgradeType;
import com.zaldevo.base.dialog.DialogHelper;
import com.zaldevo.base.model.Response.ResultCode;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.download.ApkDownloader;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.UpgradeInfo;
import com.zaldevo.imooc.logic.service.CourseApi;
import com.zaldevo.imooc.logic.service.CrashReportSender;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.uikit.dialog.CommonDialogFragment;
import com.zaldevo.uikit.dialog.CommonDialogFragment.DialogCallback;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

public class UpdateChecker implements ResultCallback, DialogCallback {

	/**
	 * Replaced by every create call that has a non-null context; with a null context, create
	 * returns the previous instance, which may be null.
	 */
	private static UpdateChecker instance;
	private DialogHelper dialogFactory = new DialogHelper();
	private Context context;
	private ApkDownloader downloader;
	private CourseApi updateService;
	private CommonDialogFragment updateDialog;
	private Handler handler;
	private CommonDialogFragment checkingDialog = null;
	// / 版本更新的返回数据，主要用做默认选项的点击事件调用
	private UpgradeInfo upgradeInfo;
	// / 判断是否手动点击的更新
	private int updateMode;
	private Dialog dialog;

	public UpdateChecker(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		downloader = new ApkDownloader(this.context, 1);
		updateService = new CrashReportSender();
	}

	/**
	 * Leaves context, handler, downloader and service null, so the checking and dialog methods
	 * need the two-argument constructor.
	 */
	public UpdateChecker() {
	}

	public static UpdateChecker create(Context context, Handler hander) {
		if (context != null) {
			instance = new UpdateChecker(context, hander);
		}
		return instance;
	}

	/**
	 * 获取当前版本号
	 */
	public String getVersionName(Context pContext) throws Exception {
		PackageManager pPackageManager = pContext.getPackageManager();
		// Flags 0 reads the basic package info; a lookup failure propagates to the caller as an
		// exception.
		PackageInfo pPackageInfo = pPackageManager.getPackageInfo(pContext.getPackageName(), 0);
		return pPackageInfo.versionName;
	}

	/**
	 * 处理检查更新的结果
	 * @param response
	 * @param dataSource
	 */
	@Override
	public void onResult(ApiResult2 response, List dataSource) {
		int dialogStyle = StyleResources.NetworkDialogStyle;
		// The checking dialog is closed first, whatever the result code.
		if (checkingDialog != null) {
			checkingDialog.dismiss();
		}
		if (response.getResultCode() == ResultCode.MC_RESULT_CODE_SUCCESS) {
			// Only the first element is used, so a success response must carry at least one
			// UpgradeInfo.
			upgradeInfo = (UpgradeInfo) dataSource.get(0);
			// If the local version is not lower than the server's, the result is NO_UPGRADE;
			// otherwise it is NEED_UPGRADE, raised to MUST_UPGRADE when forceUpgrade is 1, e.g.
			// local "2.10" against server "2.9" compares as 1, so no upgrade.
			try {
				// 本地版本号不低于服务器
				if (getVersionName(context).equals(upgradeInfo.getVersionName())
						|| compareVersion(getVersionName(context), upgradeInfo.getVersionName()) >= 0) {
					upgradeInfo.setUpgradeType(MC_UPGRADE_TYPE_NO_UPGRADE);
				} else {
					upgradeInfo.setUpgradeType(MC_UPGRADE_TYPE_NEED_UPGRADE);
					if (upgradeInfo.getForceUpgrade() == 1) {
						upgradeInfo.setUpgradeType(MC_UPGRADE_TYPE_MUST_UPGRADE);
					}
				}

			} catch (Exception e) {
				// Any failure while comparing falls back to NO_UPGRADE, so no update dialog is
				// shown.
				e.printStackTrace();
				upgradeInfo.setUpgradeType(MC_UPGRADE_TYPE_NO_UPGRADE);
			}

			// 记录是否有可用更新
			if (upgradeInfo.getUpgradeType() == MC_UPGRADE_TYPE_NO_UPGRADE) {
				ConfigStore.saveHasUpdate(false, context);
			} else {
				ConfigStore.saveHasUpdate(true, context);
			}

			// 判断当前是否是最新版本
			if (upgradeInfo.getUpgradeType() == MC_UPGRADE_TYPE_NO_UPGRADE && updateMode == 1) {
				// The "no update" toast appears only for manual checks (updateMode 1), so
				// automatic checks stay silent; a duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(
						context,
						context.getResources().getString(
								AppResources.StringResources.no_update_label), 1).show();
			} else if (upgradeInfo.getUpgradeType() == MC_UPGRADE_TYPE_NEED_UPGRADE) {
				showUpdateDialog(upgradeInfo.getDescription(), LayoutResources.customdialog_layout,
						MC_UPGRADE_TYPE_NEED_UPGRADE, handler, upgradeInfo.getUpgradeType());
				// The callback is set after the dialog is created; the button listeners read it
				// through getCallback only when clicked.
				updateDialog.setDialogCallback(this);
			} else if (upgradeInfo.getUpgradeType() == MC_UPGRADE_TYPE_MUST_UPGRADE) {
				showUpdateDialog(upgradeInfo.getDescription(), LayoutResources.customdialog_layout,
						MC_UPGRADE_TYPE_MUST_UPGRADE, handler, upgradeInfo.getUpgradeType());
				updateDialog.setDialogCallback(this);
			}
		} else if (response.getResultCode() == ResultCode.MC_RESULT_CODE_EMPTY) {
			// 记录没有可用更新
			ConfigStore.saveHasUpdate(false, context);
		} else if (!response.isHandled()) {
			response.getResultCode();
		}
	}

	@Override
	public void onConfirm() {
		dismissDialog();
	}

	/**
	 * Splits both strings on dots and treats missing parts as "0", so "1.2" equals "1.2.0". Parts
	 * are compared as numbers, so "1.10" > "1.9". A part that is not a number is compared as a
	 * string, so "0-beta" against "0" gives a positive value that is not limited to 1; callers
	 * should test only the sign.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			try {
				int na = Integer.parseInt(sa);
				int nb = Integer.parseInt(sb);
				if (na != nb) {
					return na < nb ? -1 : 1;
				}
			} catch (NumberFormatException e) {
				int c = sa.compareTo(sb);
				if (c != 0) {
					return c;
				}
			}
		}
		return 0;
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate(int updateMode) {
		// 未登录且手动检查时，直接提示没有更新
		if (TextUtils.isEmpty(AppConfig.sessionId) && updateMode == 1) {
			// Without a session, a manual check only shows the "no update" toast and sends no
			// request.
			Toast.makeText(
					context,
					context.getResources().getString(
							AppResources.StringResources.no_update_label), 1).show();
			return;
		}
		// 判断网络的可用性
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtil.showToast(context,
					context.getResources().getString(AppResources.StringResources.no_network_label));
			return;
		}
		// The mode is stored before the asynchronous request so that onResult can tell a manual
		// check from an automatic one.
		this.updateMode = updateMode;
		try {
			// While a download is running, its progress is shown again instead of starting a new
			// check.
			if (downloader != null && downloader.isDownloading()) {
				downloader.showProgress();
				return;
			}
			PackageInfo pPackageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (updateMode == 1) {
				// The loading dialog appears only for manual checks, and the cast requires the
				// context to be an Activity; because it cannot be cancelled, it stays until
				// onResult or the catch block closes it.
				checkingDialog = dialogFactory.showLoadingDialog((Activity) this.context,
						"正在检测更新", 0);
				checkingDialog.setCancelable(false);
			}
			// Sends the installed versionName and versionCode, with this object as the callback
			// that receives onResult.
			updateService.getPersonAddress(pPackageInfo.versionName, pPackageInfo.versionCode, 1, 2,
					this, context);
		} catch (Exception e) {
			e.printStackTrace();
			// If any step fails, the loading dialog is closed so it does not stay on screen.
			if (checkingDialog != null) {
				checkingDialog.dismiss();
			}
		}
	}

	private void dismissDialog() {
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
	}

	@Override
	public void onLoaded(UpgradeType upgradeType) {
		// Nothing happens unless onResult has stored upgradeInfo; the update dialog is closed,
		// then the download starts from the server's URL.
		if (downloader != null && upgradeInfo != null) {
			dismissDialog();
			downloader.setDownloadUrl(upgradeInfo.getDownloadUrl());
			downloader.startDownload(upgradeType, handler);
		}
	}

	@Override
	public void onDismiss() {

	}

	/**
	 * The first UpgradeType is stored in the dialog and returned by getData, and the second
	 * decides whether cancelling is allowed; both callers pass the same value. The button setup
	 * runs on the handler 200 ms after the dialog is shown, so handler must not be null.
	 */
	public void showUpdateDialog(String bodyContent, int customDialogLayout,
			final UpgradeType upgradeType, final Handler handler, final UpgradeType upGradeType) {
		this.updateDialog = new CommonDialogFragment("更新", "升级", bodyContent, customDialogLayout,
				upgradeType, handler);
		CommonDialogFragment.showDialog((Activity) this.context, updateDialog, "update");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (upGradeType == MC_UPGRADE_TYPE_MUST_UPGRADE) {
					// A forced upgrade hides the cancel button and blocks back-press cancellation,
					// which leaves upgrading as the only action.
					updateDialog.cancelButton.setVisibility(View.GONE);
					updateDialog.setCancelable(false);
				}
				updateDialog.setCommitText("升级");
				updateDialog.setCommitClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (updateDialog.getCallback() != null) {
							// The commit button reports MUST_UPGRADE to onLoaded for either dialog
							// type, and onLoaded passes it on to the downloader.
							updateDialog.getCallback().onLoaded(MC_UPGRADE_TYPE_MUST_UPGRADE);
						}
					}
				});
				updateDialog.setCancelClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (updateDialog.getCallback() != null) {
							// 强制更新时点击取消，交给handler处理
							if (updateDialog.getData() == MC_UPGRADE_TYPE_MUST_UPGRADE) {
								// When the handler is present, cancelling a forced upgrade sends
								// message 0 to it; otherwise it falls back to onConfirm, which
								// closes the dialog.
								if (updateDialog.getHandler() != null) {
									updateDialog.getHandler().sendEmptyMessage(0);
								} else {
									updateDialog.getCallback().onConfirm();
								}
							} else {
								updateDialog.getCallback().onConfirm();
							}
						}
					}
				});
			}
		}, 200);
	}
}
