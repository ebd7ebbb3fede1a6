/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, builds
 * one text report from package version data, a stored configuration value, caller-supplied extra
 * info, the phone number, every static field of Build and the stack trace. The report is written
 * to a timestamped .txt file in the app's files directory, sent through CrashReportSender when
 * AppConfig.loggingEnabled is set, and uploaded by LogUploader on a background thread, after which
 * the handler waits and kills the process. init must run with a Context before any crash, because
 * the report step uses that context for files, system services and package lookup.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.service.CrashReportSender;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.LogUploader;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class CrashHandler implements UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";
    //文件后缀
    private static final String FILE_SUFFIX = ".txt";
    // CrashHandler实例
    private static CrashHandler instance;
    //程序的Context对象
    private Context context;
    // 系统默认的UncaughtException处理类
    private UncaughtExceptionHandler defaultHandler;
    
    /**
     * Filled by loadPackageInfo only when a crash is being reported; until then these are null.
     */
    private String versionCode;
    private String versionName;
    private String packageName;
    
    /**
     * Starts empty so the report line for it is blank rather than "null".
     */
    private String extraInfo = "";
    
    private CrashHandler() {
    }

    /** 
     * 获取CrashHandler实例 ,单例模式 
     */
    public static CrashHandler getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The previous default handler is kept before this one replaces it; uncaughtException only
        // checks it for null.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * Set true at the start of uncaughtException; nothing in this class resets it.
     */
    public static boolean isExiting = false;
    public void setExtraInfo(String extraInfo){
        // A null argument is ignored, so the earlier value stays.
        if (extraInfo != null) {
            this.extraInfo = extraInfo;
        }
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        isExiting = true;
        
        Log.e("tag", "异常信息" + ex.toString());
        
        Log.e("tag", "set exit true");
        if (!saveCrashInfo(ex) && defaultHandler != null) {
            Log.e("tag", "default crash");
        } else {  //自己处理了异常，等待后手动退出app
            // Gives the upload thread started in saveCrashInfo up to 2000 ms before the process is
            // killed.
            Log.e("tag", "start crash sleep");//2秒
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("tag", "Error : " + e.toString());
            }
            Log.e("tag", "finish crash sleep");
        }
        Log.e("tag", "set exit, kill myself");
        Process.killProcess(Process.myPid()); 
        System.exit(0);
         ActivityManager activityManager = (ActivityManager) this.context.getSystemService(this.context.ACTIVITY_SERVICE); 
         activityManager.killBackgroundProcesses("cn.com.zaldevo.mooc");  
    }

    private boolean saveCrashInfo(final Throwable ex) {
        if(ex != null){
            try{
                //程序崩溃后采集数据
                final CourseItem info = new CourseItem();
                // Throws if the package lookup fails, which jumps to the outer catch, so no file,
                // report or upload is produced.
                loadPackageInfo(this.context);
                final String errorInfo = getStackTrace(ex);
                final StringBuffer sb = new StringBuffer();
                // Header lines in order: package name, SDK level, version name, version code,
                // configuration value, extra info.
                sb.append(packageName
                        + "\n" + Build.VERSION.SDK_INT
                        + "\n" + versionName
                        + "\n" + versionCode
                        + "\n" + ConfigStore.getString(AppConstants.REPORT_CONFIG_KEY, context).toString()
                        + "\n" + extraInfo + "\n");
                // Wrapped separately so a failed phone lookup (for example a SecurityException
                // without permission) only logs and omits the "phone:" line.
                try {
                    TelephonyManager mTelephonyMgr;
                    mTelephonyMgr = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                    String line1Number = mTelephonyMgr.getLine1Number() ;
                    sb.append("phone: " + line1Number + "\n");
                } catch(Exception e) {
                    Log.e("tag", "get phone number error " + e.toString());
                }
                
                String model = "";
                // Every declared field of Build is read reflectively, its lower-cased name and
                // value appended as "name:\tvalue"; a field whose read or toString throws is
                // skipped alone. The "model" and "device" values are also kept for the title and
                // the CourseItem.
                Field[] fields = Build.class.getDeclaredFields();
                for(Field field : fields){
                    try{
                        field.setAccessible(true);
                        String name = field.getName().toLowerCase(Locale.US);
                        if ("model".equals(name)) {
                            model = field.get(null).toString();
                        }
                        if("device".equals(name)){
                            String device = field.get(null).toString();
                            info.setDevice(device);
                        }
                        sb.append(name +":\t"+field.get(null).toString());
                        sb.append("\n");
                    }catch (Exception e){
                        Log.e("tag", e.toString());
                    }
                }
                // Snapshot taken before the trace is appended, so the device info excludes the
                // trace while the file and upload text include it.
                info.setDeviceInfo(sb.toString());
                sb.append(errorInfo);
                info.setStackTrace(errorInfo);
                info.setPackageName(packageName);
                info.setVersionName(versionName);
                info.setErrorMessage(ex.toString());
                
                // ex is non-null here, so the title ends with its message, for example "...[28 |
                // 1.2.0 | <model>] boom".
                String title = "【重要】 - MOOC崩溃记录["+Build.VERSION.SDK_INT + " | " + versionName + " | " + model + "] "+(ex == null ? "" : ex.getMessage());
                
                String dir = context.getFilesDir().getAbsolutePath();
                File fd = new File(dir);
                fd.mkdirs();
                
                // The file is written only when the directory exists; its name is crash plus the
                // current millis, such as crash1700000000000.txt. Write errors are swallowed so
                // the sends below still run.
                if (fd.exists()&& fd.isDirectory()) {
                    long timestamp = System.currentTimeMillis();
                    File f = new File(dir + "/crash" + timestamp + FILE_SUFFIX);
                    try {
                        FileWriter writer = new FileWriter(f);
                        writer.write(sb.toString());
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                    }
                }
                if(AppConfig.loggingEnabled){
                    final CrashReportSender crashReportSender = new CrashReportSender();
                    // The callback ignores the result.
                    crashReportSender.send(info, new ResultCallback() {
                        @Override
                        public void onResult(ApiResult2 result, List list) {
                            
                        }
                    },this.context);
                }
                
                
                // Uploads the full report, trace included, off the crashing thread.
                new Thread() {
                    public void run() {
                        try {
                            LogUploader.upload(sb.toString(), title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                
            }catch(Exception e){
                Log.e("tag", e.toString());
            }
            // Returns true whether or not collection succeeded.
            return true;
        }
        return true;
    }
    
    /**
     * 处理应用文件夹内的崩溃记录
     */
    public void clearOldLogs() {
        deleteOldLogs(context);
    }
    
    /**
     * 遍历应用文件夹内的崩溃记录文件
     */
    private void deleteOldLogs(Context context) {
        // 获取当前应用文件夹下的全部记录文件名，进行排序
        String[] logFiles = listLogFiles(context);
        // File.list returns null when the directory cannot be read. The TreeSet orders names
        // lexically, so crash files with equal-length timestamps reach deleteFile oldest first;
        // any .txt file in the directory is included.
        if (logFiles != null && logFiles.length > 0) {
            TreeSet<String> sortedSet = new java.util.TreeSet<String>();
            sortedSet.addAll(Arrays.asList(logFiles));
            Iterator<String> iterator = sortedSet.iterator();
            while(iterator.hasNext()) {
                File file = new File(context.getFilesDir(), iterator.next());
                deleteFile(file);
            }
        }
    }
    
    /**
     * 处理单个记录文件，当前为空实现
     */
    private void deleteFile(File file) {
    }
    
    /**
     * 列出应用文件夹下的崩溃记录文件名
     */
    private String[] listLogFiles(Context context) {
        // Matches on the suffix alone.
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(FILE_SUFFIX);
            }
        });
    }
    
    private String getStackTrace(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace goes into the string, and the next line also prints it to standard error.
        throwable.printStackTrace(printWriter);
        throwable.printStackTrace();
        String result = writer.toString();
        printWriter.close();
        return result;
    }
    
    /**
     * 加载应用包信息
     */
    private void loadPackageInfo(Context context) throws Exception {
        // Throws PackageManager.NameNotFoundException if the app's own package is not found.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            packageName = packageInfo.packageName == null ? "not set" : packageInfo.packageName;
            versionName = packageInfo.versionName == null ? "not set" : packageInfo.versionName;
            // The int version code is stored as text, e.g. 12 becomes "12".
            versionCode = packageInfo.versionCode + "";
        }
    }
    
}
