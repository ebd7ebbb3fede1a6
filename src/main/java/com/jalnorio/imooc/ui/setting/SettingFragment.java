/*
 * Builds the settings screen, where each row click opens a settings activity or runs an action.
 * The mobile network switch writes its preference on every change, and the storage row opens a
 * chooser dialog that saves the selected path. onResume refreshes the storage path and hides
 * logout for the anonymous user id. Logout writes that id, broadcasts ACTION_LOGOUT and opens the
 * login screen.
 */
package com.jalnorio.imooc.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.calvotra.mooc.R;

import com.jalnorio.imooc.ui.view.ProtocolSpan;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.navigation.NavigationManager;
import com.zaldevo.imooc.ui.update.UpdateChecker;
import com.zaldevo.imooc.ui.view.SdcardChooserDialog;

/**
 * 设置页面：用户设置、个人资料、意见反馈、移动网络、存储位置、检查更新、关于和注销。
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private CheckBox mobileNetworkSwitch;
	private TextView sdcardText;
	private TextView versionText;
	private View logoutLayout;
	private AlertDialog sdcardDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setting_layout, container, false);
		rootView.findViewById(R.id.usermessage_layout).setOnClickListener(this);
		rootView.findViewById(R.id.usermessage_layout1).setOnClickListener(this);
		rootView.findViewById(R.id.suggest).setOnClickListener(this);
		rootView.findViewById(R.id.usermessage_layout2).setOnClickListener(this);
		rootView.findViewById(R.id.sdcard).setOnClickListener(this);
		rootView.findViewById(R.id.update).setOnClickListener(this);
		rootView.findViewById(R.id.about).setOnClickListener(this);
		logoutLayout = rootView.findViewById(R.id.logout);
		logoutLayout.setOnClickListener(this);
		sdcardText = (TextView) rootView.findViewById(R.id.tv_sdcard);
		versionText = (TextView) rootView.findViewById(R.id.version);

		// 移动网络下是否允许播放和下载，ChapterFragment 和下载页面读取同一个值
		mobileNetworkSwitch = (CheckBox) rootView.findViewById(R.id.wifi_switch);
		// The initial state is set before the listener is attached, so restoring it does not write
		// the preference back.
		mobileNetworkSwitch.setChecked(PreferenceHelper.getInstance(getActivity(), AppConstants.SETTINGS_PREFS_NAME)
				.getBoolean(AppConstants.ALLOW_MOBILE_NETWORK_KEY));
		mobileNetworkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once; there is no separate save step.
				ConfigStore.put(getActivity(), AppConstants.SETTINGS_PREFS_NAME, AppConstants.ALLOW_MOBILE_NETWORK_KEY,
						isChecked);
			}
		});

		// If the package lookup fails, the exception is only printed and the version text keeps
		// its layout value.
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionText.setText(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so changes made in other screens show when the user returns.
		sdcardText.setText(ConfigStore.getStorageDir(getActivity()));
		// 注销只对已登录的用户显示
		boolean loggedIn = !AppConstants.ANONYMOUS_USER_ID
				.equals(ConfigStore.getValue(AppConstants.KEY_USER_ID, getActivity()).toString());
		// Any stored id other than the anonymous one counts as logged in and shows the logout row.
		logoutLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usermessage_layout:
			startActivity(new Intent(getActivity(), SettingUserMoocActivity.class));
			break;
		case R.id.usermessage_layout1:
			startActivity(new Intent(getActivity(), MCPersonInformationActivity.class));
			break;
		case R.id.suggest:
			startActivity(new Intent(getActivity(), SuggestActivity.class));
			break;
		case R.id.usermessage_layout2:
			startActivity(new Intent(getActivity(), NewSuggestActivity.class));
			break;
		case R.id.sdcard:
			showSdcardDialog();
			break;
		case R.id.update:
			// onClick runs on the main thread, so the new Handler is bound to it.
			UpdateChecker.create(getActivity(), new Handler()).checkUpdate(1);
			break;
		case R.id.about:
			// Reuses ProtocolSpan's click handling with the about title to open the about page.
			new ProtocolSpan(getString(R.string.about_label), "1", getActivity()).onClick(v);
			break;
		case R.id.logout:
			logout();
			break;
		}
	}

	private void showSdcardDialog() {
		SdcardChooserDialog chooser = new SdcardChooserDialog(getActivity());
		// Both callbacks use sdcardDialog, which is assigned below before the dialog is shown, so
		// it is set whenever they run.
		chooser.setIExitListener(new SdcardChooserDialog.SdcardDialogListener() {
			@Override
			public void onCancel() {
				sdcardDialog.dismiss();
			}

			@Override
			public void onPathSelected(String path) {
				ConfigStore.put(getActivity(), AppConstants.SETTINGS_PREFS_NAME, AppConstants.STORAGE_DIR_KEY, path);
				// Called after the new path is stored, so AppConstants.init runs with it already
				// saved.
				AppConstants.init();
				sdcardText.setText(path);
				sdcardDialog.dismiss();
			}
		});
		sdcardDialog = new AlertDialog.Builder(getActivity()).setView(chooser).create();
		sdcardDialog.show();
	}

	/**
	 * 注销：用户 id 置为未登录的值，通知侧边栏，再打开登录页面。
	 */
	private void logout() {
		ConfigStore.put(AppConstants.KEY_USER_ID, AppConstants.ANONYMOUS_USER_ID, getActivity());
		getActivity().sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
		// Hidden here because onResume does not run again until the fragment comes back.
		logoutLayout.setVisibility(View.GONE);
		NavigationManager.getInstance().toLogin(getActivity());
	}
}
