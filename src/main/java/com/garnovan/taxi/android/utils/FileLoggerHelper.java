/*
 * Main file logger. installFileLoggerHelper records the application and process role, sets the
 * thread-id base, installs an instance into L and registers the calling thread as the UI thread.
 * Each line is appended to a common log in external files storage when file logging is enabled.
 * Warn-level lines also go to a private warn log under the LogUploader lock, and then the uploader
 * is woken.
 */
package com.garnovan.taxi.android.utils;

import android.app.Application;
import android.content.Context;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

public class FileLoggerHelper extends AbstractFileLoggerHelper {

    public static void installFileLoggerHelper(Application app, boolean isCoreProcess) {
        FileLoggerHelper.theApp = app;
        AbstractFileLoggerHelper.isCoreProcess = isCoreProcess;

        if (AbstractFileLoggerHelper.firstThreadId == -1) {
            // The base is one below the installing thread's id, so that thread prints as offset 1;
            // a base already set is kept.
            AbstractFileLoggerHelper.firstThreadId = android.os.Process.myTid()-1;
        }

        L.installHelper(new FileLoggerHelper());

        L.registerThread("    ui");
    }

    static Application theApp;

    private static String cachedCommonLogFileName;

    private static String logFileNameSuffix = "taxi_stars.log";

    public static synchronized String getCommonLogFileName() {
        if ((cachedCommonLogFileName == null) && (DevConstants.enableFileLogger)
                && (theApp != null) && (theApp.getExternalFilesDir(null) != null)) {
            cachedCommonLogFileName = theApp.getExternalFilesDir(null) + "/" + logFileNameSuffix;
        }
        return cachedCommonLogFileName;
    }

    private static String cachedWarnLogFileName;

    public static synchronized String getWarnLogFileName() {
        if ((cachedWarnLogFileName == null) && (theApp != null)) {
            cachedWarnLogFileName = theApp.getDir("warn_log", Context.MODE_PRIVATE) + "/warn.log";
        }
        return cachedWarnLogFileName;
    }

    public static synchronized String getWarnLogBackupFileName() {
        String fileName = getWarnLogFileName();
        if (fileName != null)
            fileName = fileName.replace(".log", "_backup.log");
        return fileName;
    }

    // ++
    // ++  implementation
    // ++

    @Override
    protected void logToFile(String result, boolean isWarnLevel) {
        String fileName = getCommonLogFileName();
        if (fileName != null) {
            doLogToFile(fileName,result,"logToFile");
        }

        if (!isWarnLevel)
            return ;

        // проверка, включён ли warn-лог

        if (!DevConstants.enableWarnLogger)
            return ;


        // начало обработки

        String warnFileName = getWarnLogFileName();

        // Shares LogUploader's lock object, so this append never runs at the same time as other
        // code that holds that lock.
        synchronized (LogUploader.getLockObject()) {
            doLogToFile(warnFileName,result,"logToWarnFile");
        } // synchronized

        LogUploader.wakeUploader();
    }
}
