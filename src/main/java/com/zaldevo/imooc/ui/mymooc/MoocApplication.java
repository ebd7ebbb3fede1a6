/*
 * Runs one-time global setup when the application starts. init stores the first Context it
 * receives and, only on that first call, installs the CrashHandler, builds the content provider's
 * URI matcher, turns off SDK debug mode and initializes AppConstants.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.Application;
import android.content.Context;

import com.vendor.sdk.SdkSettings;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.MoocContentProvider;

public class MoocApplication extends Application {

    private static Context appContext;
    
    private static CrashHandler appHelper;
    
    private static String processPackageName;
    
    public static Context getAppContext() {
        return appContext;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        init(this);

    }

    /**
     * Caches the package name on the first call; it reads appContext, so init must have run
     * before.
     */
    public static String getProcessPackageName() {
        if (processPackageName == null) {
            processPackageName = appContext.getPackageName();
        }
        return processPackageName;
    }


    public static void init(Context context) {

        // The null check makes init run its setup once; later calls with another context change
        // nothing.
        if (appContext == null) {
            appContext = context;
            appHelper = CrashHandler.getInstance();
            appHelper.init(context);
            MoocContentProvider.initUriMatcher();
            SdkSettings.setDebugEnabled(false);
            AppConstants.init();
        }
    }
}
