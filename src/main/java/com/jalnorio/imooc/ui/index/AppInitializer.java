/*
 * Sets up process-wide static configuration at startup. init fills AppConfig fields and resolves
 * serverUrl from the stored value or a build-type default. It then applies one of three profile
 * methods and builds the API endpoints from serverUrl in configureApiUrls. It also registers the
 * navigation listener that opens the main or login screen, and the ConfigStore listener that saves
 * user info into preferences. All of this state is static, so readers see whatever the last init
 * call wrote, and init has to run before anything uses these URLs.
 */
package com.jalnorio.imooc.ui.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnorio.imooc.logic.model.UserInfo;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.prefs.PreferenceHelper;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.BaseModel;
import com.zaldevo.imooc.logic.navigation.NavigationManager;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppConfig2;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * 统一管理应用的启动时的配置，提供显式的API方便管理所有启动配置项。
 *
 */
public class AppInitializer {

    /**
     * Base address resolved in init and also assigned by WelcomeActivity; every endpoint below is
     * this value plus a fixed path.
     */
    public static String serverUrl = null;
    public static String avatarUploadUrl = null;
    public static String avatarSaveUrl = null;

    /**
     * Profile for the local build type: it enables logging and offline mode and writes fixed login
     * fields into AppConfig.
     */
    private static void applyLocalConfig() {
        //开启日志
        Logger.enabled = true;
        //设置离线模式
        AppConfig.offlineMode = true;
        //设置登录名和密码
        AppConfig.userName = "demo_user_a";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.userName = "demo_user_b";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";

    }

    /**
     * Debug profile: the same switches as the local one, plus a one-entry cookies array.
     */
    private static void applyDebugConfig() {
        //开启日志
        Logger.enabled = true;

        //设置离线模式
        AppConfig.offlineMode = true;

        //设置登录名和密码
		AppConfig.userName = "demo_user_c";
		AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.userName = "demo_user_d";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.userName = "demo_user_e";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.userName = "demo_user_f";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.userName = "demo_user_g";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";

        AppConfig.userName = "demo_user_h";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";

        AppConfig.userName = "demo_user_i";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.userName = "demo_user_j";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.cookies = new String[]{
                "dev1@mail.example"
        };
    }

    /**
     * Release profile, the one init selects. It turns logging and offline mode off and picks
     * sessionId by matching the package name against three known packages; any other package
     * leaves sessionId unchanged.
     */
    private static void applyReleaseConfig(Context context) {
        //不开启日志
        Logger.enabled = false;
        //不设置离线模式
        AppConfig.offlineMode = false;
        AppConfig.userName = "demo_user_f";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";
        AppConfig.userName = "demo_user_k";
        AppConfig.userToken = "PASSWORD_PLACEHOLDER";

        if(!TextUtils.isEmpty(context.getPackageName()) || context.getPackageName() != "null"){
            if("cn.com.qhyc.mooc".equals(context.getPackageName())){
                AppConfig.sessionId = "http://software.portal.example/cms//site1/index.htm";
            }
            if("cn.com.calvotra.mooc".equals(context.getPackageName())){
                AppConfig.sessionId = "http://software.portal.example/cms/site2/index.htm";
            }
            if("cn.com.jalnorio.henanmuq".equals(context.getPackageName())){
                AppConfig.sessionId = "http://software.portal.example/cms/site3/index.htm";
            }
        }
        AppConfig.cookies = new String[]{
                "dev1@mail.example",
                "dev2@mail.example"
        };
    }

    /**
     * 初始化所有相关变量
     * @param context
     */
    public static void init(Context context) {
        //应用启动相关配置

        //设置是否启动自动更新
        AppConfig.autoUpdateEnabled = true;
        AppConfig.appVersion = "/learnspace";
        //初始化deviceId
        AppConfig.deviceId = ConfigStore.getValue(AppConstants.DEVICE_ID_KEY, context).toString();
        if(AppConfig.deviceId == null || "".equals(AppConfig.deviceId)){
            AppConfig.deviceId = "modelb";
        }
        //设置serverUrl，按构建类型（当前为release）选择默认地址
        serverUrl = ConfigStore.getValue(AppConstants.SERVER_URL_KEY,context).toString();
        if(serverUrl == null || "".equals(serverUrl)){
            // Both sides of each comparison are literals, so only the final else branch runs, and
            // an empty stored URL becomes the lms2 address.
            if("local".equals("release")){
                serverUrl = "http://lms1.portal.example";
            }else if("debug".equals("release")){
                serverUrl = "http://lms2.portal.example";
            }else{
                serverUrl = "http://lms2.portal.example";
            }
        }

        // The same literal comparisons as above, so applyReleaseConfig is the branch that runs.
        if("local".equals("release")){
            applyLocalConfig();
        }else if("debug".equals("release")){
            applyDebugConfig();
        }else{
            applyReleaseConfig(context);
        }

        configureApiUrls(context);
        
        // Tells the shared NavigationManager how to open screens: toMain starts MCMainActivity and
        // toLogin starts MCNewLoginActivity, each from the Context the caller passes in.
        NavigationManager.getInstance().setNavigationListener(new NavigationManager.NavigationListener() {
			
			@Override
			public void toMain(Context ctx) {
				Intent intent=new Intent(ctx,MCMainActivity.class);
				ctx.startActivity(intent);
				
			}

			@Override
			public void toLogin(Context ctx) {
				Intent intent=new Intent(ctx,MCNewLoginActivity.class);
				ctx.startActivity(intent);
				
			}
		});
        
        // On user info, the model is cast to UserInfo, so any other BaseModel subtype throws
        // ClassCastException. Name, token and login type are then written to the PREF_NAME
        // preferences.
        ConfigStore.setConfigListener(new ConfigStore.ConfigListener() {
            @Override
            public void onUserInfo(BaseModel model) {
                UserInfo info = (UserInfo)model;
                // The name goes through the application context; the other two puts use the
                // context captured from init, which WelcomeActivity passes as the application
                // context.
                PreferenceHelper.getInstance(MoocApplication.getAppContext(), AppConstants.PREF_NAME).put(AppConstants.USER_NAME_KEY, info.getUserName());
                PreferenceHelper.getInstance(context, AppConstants.PREF_NAME).put(AppConstants.USER_TOKEN_KEY, info.getToken());
                PreferenceHelper.getInstance(context, AppConstants.PREF_NAME).put("learloginType", info.getLoginType());
            }
        });

        String serverHost = "";

        // Writes the USER_TOKEN_KEY value to AppConfig.serverHost even when it is empty, after
        // configureApiUrls had set that field only for a non-empty value.
        serverHost = ConfigStore.getValue(AppConstants.USER_TOKEN_KEY, context).toString();
        AppConfig.serverHost = serverHost;
    }

    /**
     * Copies a non-empty stored value into AppConfig.serverHost. It then calls AppConfig2.init and
     * sets each URL field on AppConfig2.getInstance() by appending a fixed path to serverUrl.
     */
    private static void configureApiUrls(Context context){
        Object serverHost = ConfigStore.getValue(AppConstants.USER_TOKEN_KEY, context);
        if(serverHost == null || TextUtils.isEmpty(serverHost.toString())){

        }else{
            AppConfig.serverHost = serverHost.toString();
        }

        AppConfig2.init();
        AppConfig2.getInstance().userInfoUrl = serverUrl + "/app/study/appUserInfo.action";
        AppConfig2.getInstance().updateUserInfoUrl = serverUrl + "/app/study/appUserInfo_updateUserInfo.action";
        AppConfig2.getInstance().myCourseUrl = serverUrl + "/v1/course/my.action";
        AppConfig2.getInstance().loginUrl = serverUrl + "/app/appLogin.action";
        AppConfig2.getInstance().categoryUrl = serverUrl + "/v1/course/categoryAndClassInfo.action";
        // The two avatar URLs are kept in this class's own static fields rather than in
        // AppConfig2.
        avatarUploadUrl = serverUrl + "/saveAvatarServlet";
        avatarSaveUrl = serverUrl + "/learning/appSave/avatar_saveUserAvatar.action";
        AppConfig2.getInstance().noticeListUrl = serverUrl + "/v1/notice/list.action";
        AppConfig2.getInstance().noticeViewUrl = serverUrl + "/v1/notice/view.action";
        AppConfig2.getInstance().forgotPasswordUrl = serverUrl + "/password/thty/getPassword_mobileIdentify.action";

    }
}
