/*
 * Debug loggers that write two workflow traces to separate files under the app's private warn_log
 * directory. installDebugExtraWorkflowLoggers creates one instance per mode and stores them in
 * DevConstants, with the Facebook slot sharing the proxy-activity instance. Each line goes through
 * the shared commonlog formatting and is then written to the file chosen by mode.
 */
package com.garnovan.taxi.android.utils;

import android.content.Context;

import com.garnovan.core.lib.utils.DevConstants;

public class DebugExtraWorkflowFileLoggerHelper extends AbstractFileLoggerHelper {

    public static void installDebugExtraWorkflowLoggers() {
        DevConstants.debugOrderWorkflowLogger = new DebugExtraWorkflowFileLoggerHelper(0);
        DevConstants.debugProxyActivityWorkflowLogger = new DebugExtraWorkflowFileLoggerHelper(1);
        DevConstants.debugFacebookLogger = DevConstants.debugProxyActivityWorkflowLogger;
    }

    // ++
    // ++  Members
    // ++

    private int mode;

    // ++
    // ++  Construction
    // ++

    private DebugExtraWorkflowFileLoggerHelper(int mode) {
        this.mode = mode;
    }

    // ++
    // ++  implementation
    // ++

    @Override
    protected void logToFile(String result, boolean isWarnLevel) {
        String fileName = null;
        // Mode 0 selects the order log; any other value selects the proxy log.
        if(mode==0)
            fileName = getDebugOrderLogFileName();
        else
            fileName = getDebugProxyActivityWorkflowFileName();
        // The path stays null until FileLoggerHelper.theApp is set, and lines logged before then
        // are dropped.
        if (fileName != null) {
            doLogToFile(fileName,result,"logToFile");
        }
    }

    private static String debugOrderLogFileName;

    /**
     * The path is built once and cached; while theApp is null, this returns null and tries again
     * on the next call.
     */
    public static synchronized String getDebugOrderLogFileName() {
        if ((debugOrderLogFileName == null) && (FileLoggerHelper.theApp != null)) {
            debugOrderLogFileName = FileLoggerHelper.theApp.getDir("warn_log", Context.MODE_PRIVATE) + "/debug_order.log";
        }
        return debugOrderLogFileName;
    }

    private static String debugProxyActivityWorkflowFileName;

    public static synchronized String getDebugProxyActivityWorkflowFileName() {
        if ((debugProxyActivityWorkflowFileName == null) && (FileLoggerHelper.theApp != null)) {
            debugProxyActivityWorkflowFileName = FileLoggerHelper.theApp.getDir("warn_log", Context.MODE_PRIVATE) + "/debug_proxy.log";
        }
        return debugProxyActivityWorkflowFileName;
    }


}
