/*
 * The Application subclass. After the base MoocApplication setup, onCreate runs initPatch, turns
 * off the SDK's debug mode, initializes Bugly crash reporting and finally runs AppInitializer.
 * That ordering places the crash reporter ahead of the app's own initialization.
 */
package com.jalnorio.imooc.ui.index;

import com.debug.monitor.DebugMonitor;
import com.sdk.agent.SdkAgent;
import com.tencent.bugly.crashreport.CrashReport;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * Android Application class.
 */
public class MCMainApplication extends MoocApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        this.initPatch();
        SdkAgent.setDebugMode(false);
        //initialize the bugly report
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //init the application
        AppInitializer.init(this);
    }

    /**
     * 仅在local或debug环境下初始化
     */
    public void initPatch(){
        if ("local".equals("release") || "debug".equals("release")) {
            // The install is skipped when this process is the monitor's own process.
            if (!DebugMonitor.isInMonitorProcess(this)) {
                DebugMonitor.install(this);
            }
        }
    }

}
