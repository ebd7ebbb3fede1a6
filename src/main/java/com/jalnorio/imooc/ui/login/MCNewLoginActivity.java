/*
 * Logs in with user name and password through CourseService, with this activity as the result
 * callback. When the response has no user id but more than one site, it opens the site chooser.
 * The chosen code comes back through onActivityResult, which sends a second login that also ends
 * in onResult. On success onLoggedIn stores the user fields, updates AppConfig, broadcasts the
 * login and closes the screen.
 */
package com.jalnorio.imooc.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.calvotra.mooc.R;

import com.tencent.bugly.crashreport.c;
import com.jalnorio.imooc.logic.model.LoginResult;
import com.jalnorio.imooc.service.CourseService;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.navigation.NavigationManager;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.dialog.LoadingDialogFactory;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 登录：用户名和密码登录；用户名有多个站点时先由 MCSelectSiteActivity 选择站点（结果码 5，"siteCode"），
 * 再带站点编码登录。成功后保存用户信息，广播 ACTION_LOGIN（LoginManager 的回调与侧滑菜单由此得知），
 * 作为任务根（由欢迎页或协议页打开）时进入主界面。
 */
public class MCNewLoginActivity extends MCBaseActivity implements View.OnClickListener, ResultCallback {

	/** MCSelectSiteActivity 选择站点后返回的结果码 */
	private static final int RESULT_SITE_SELECTED = 5;
	private static final int REQUEST_SELECT_SITE = 1;

	private EditText userNameEdit;
	private EditText passwordEdit;
	private Dialog loadingDialog;
	private Context appContext;
	private String userName;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newlogin_layout);
		// The application context goes to services and ConfigStore, so pending work does not hold
		// this activity.
		appContext = getApplicationContext();
		setTitle(R.string.login_title);
		userNameEdit = (EditText) findViewById(R.id.user_name);
		passwordEdit = (EditText) findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.forget_lable).setOnClickListener(this);
		// 上次登录的账号
		userNameEdit.setText(ConfigStore.getValue(AppConstants.KEY_LOGIN_ACCOUNT, appContext).toString());
		// Created once, shown before each request and dismissed in onResult.
		loadingDialog = LoadingDialogFactory.createLoginLoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.forget_lable:
			startActivity(new Intent(this, ForgotPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		// Only the user name is trimmed; the password is sent as typed.
		userName = userNameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			ToastUtil.show(this, getString(R.string.password_tip));
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtil.show(this, getString(R.string.no_network_label));
			return;
		}
		loadingDialog.show();
		// The null arguments leave the optional login fields unset, and the answer comes back to
		// onResult.
		new CourseService().login(userName, password, null, null, null, null, null, this, appContext);
	}

	/**
	 * 登录结果：有用户编号即登录成功；没有用户编号而有多个站点时先选择站点。
	 */
	@Override
	public void onResult(ApiResult2 result, List list) {
		// The response can arrive after the activity started closing, and nothing is shown then.
		if (isFinishing()) {
			return;
		}
		loadingDialog.dismiss();
		LoginResult login = null;
		// Success needs both the success code and at least one parsed item; otherwise the server
		// message or a generic failure is shown.
		if (result.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS && list != null && list.size() > 0) {
			login = (LoginResult) list.get(0);
		}
		if (login == null) {
			ToastUtil.show(this, result.hasMessage() ? result.getMessage() : getString(R.string.login_failed));
		} else if (TextUtils.isEmpty(login.getUserId()) && login.getSites().size() > 1) {
			// For example, no user id with three sites opens the chooser, while no user id with
			// one site or none is treated as a failure.
			Intent intent = new Intent(this, MCSelectSiteActivity.class);
			intent.putExtra("siteList", (Serializable) login.getSites());
			// The credentials travel with the site list because the chooser flow needs them again.
			intent.putExtra("username", userName);
			intent.putExtra("password", password);
			startActivityForResult(intent, REQUEST_SELECT_SITE);
		} else if (TextUtils.isEmpty(login.getUserId())) {
			ToastUtil.show(this, getString(R.string.login_failed));
		} else {
			onLoggedIn(login);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled chooser, sends nothing and leaves the screen as it
		// is, with the dialog already hidden.
		if (requestCode == REQUEST_SELECT_SITE && resultCode == RESULT_SITE_SELECTED && data != null) {
			CharSequence siteCode = data.getCharSequenceExtra("siteCode");
			loadingDialog.show();
			new CourseService().loginWithSiteCode(userName, password, String.valueOf(siteCode), null, null, null,
					null, null, this, appContext);
		}
	}

	private void onLoggedIn(LoginResult login) {
		ConfigStore.put(AppConstants.USER_ID_KEY, login.getUserId(), appContext);
		ConfigStore.put(AppConstants.KEY_LOGIN_ACCOUNT, userName, appContext);
		ConfigStore.put(AppConstants.KEY_NICKNAME, login.getNickName(), appContext);
		ConfigStore.put(AppConstants.KEY_USER_TYPE, login.getUserType(), appContext);
		ConfigStore.put(AppConstants.KEY_SITE_CODE, login.getSiteCode(), appContext);
		// The site code is also stored under the device id key.
		ConfigStore.put(AppConstants.DEVICE_ID_KEY, login.getSiteCode(), appContext);
		// 用户名、令牌与登录类型由 AppInitializer 的监听保存
		ConfigStore.saveUserInfo(login, appContext);
		// 令牌（学习空间地址）与站点编码平时在启动时读取，这里立即生效
		AppConfig.serverHost = login.getToken();
		// The server host is always replaced, but the device id only when a site code is present.
		if (!TextUtils.isEmpty(login.getSiteCode())) {
			AppConfig.deviceId = login.getSiteCode();
		}
		c.a(userName);
		ToastUtil.show(this, getString(R.string.login_completed));
		// The broadcast is limited to this app's package.
		sendBroadcast(new Intent(AppConstants.ACTION_LOGIN).setPackage(getPackageName()));
		// As task root there is no screen below, so the main screen is started first; otherwise
		// finish alone returns to the previous screen.
		if (isTaskRoot()) {
			NavigationManager.getInstance().toMain(this);
		}
		finish();
	}
}
