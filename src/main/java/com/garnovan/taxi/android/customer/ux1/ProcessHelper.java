/*
 * Finds the current process's name by matching its pid against ActivityManager's list of running
 * processes, and keeps it in a static cache guarded by one lock. It also maps the name's suffix to
 * a process-mode constant. Names containing "NN/AA" mark a failed lookup. Such names are never
 * kept in the cache, so the next call retries. The first one that the mode lookup meets also
 * schedules one delayed re-log of the name.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.LoggerHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.List;

/**
 * Helper class for getProcessName implementation
 *
 */
public class ProcessHelper {

    /**
     * Only ever set to true, so at most one delayed re-log is posted while the class stays loaded.
     */
    private static boolean delayedLogRequested = false;
    /**
     * Read and written only while holding lock_getProcessName.
     */
    private static String cachedProcessName;
    private static Object lock_getProcessName = new Object();

    public static int getModeOfCurrentProcess() {
        return getModeOfCurrentProcess(L.getHelper());
    }

    public static String getProcessName() {
        return getProcessName(L.getHelper());
    }

    public static String getCachedProcessName() {
        synchronized (lock_getProcessName) {
            return cachedProcessName;
        }
    } 
    
    public static int getModeOfCurrentProcess(LoggerHelper logger) {
        try {
            synchronized (lock_getProcessName) {
                return getModeOfCurrentProcessImpl(logger);
            }
        } catch (Throwable t) {
            logger.warn("x in getProcessName", t);
            return Constants.PROCESS_UNKNOWN;
        }
    }

    private static int getModeOfCurrentProcessImpl(LoggerHelper logger) {
        // Re-enters lock_getProcessName, which Java monitors allow because the calling thread
        // already holds it.
        String name = ProcessHelper.getProcessName(logger);
        int mode;
        // The order of the checks matters: "pkg:default" gives PROCESS_OTHER_DEFAULT, "pkg:core"
        // or "NN/AA1" gives PROCESS_CORE, and a plain "pkg" gives PROCESS_UNKNOWN.
        if (name.endsWith(":default")) {
            mode = Constants.PROCESS_OTHER_DEFAULT;
        } else if (name.endsWith(":core") || name.indexOf("NN/AA") != -1) {
            // an unresolved process name is treated like the core process
            mode = Constants.PROCESS_CORE;
        } else {
            mode = Constants.PROCESS_UNKNOWN;
        }

        // log the process name again later when it could not be resolved
        if (name.indexOf("NN/AA") != -1 && !delayedLogRequested) {
            delayedLogRequested = true;
            // The posted task calls getProcessName again, which drops the cached failure name and
            // retries the lookup, so the log later shows whether the name has become resolvable;
            // the delay passed is 1000 * 5, i.e. 5000.
            U.postToUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        L.warn("  ** [delayed_retry] ");
                        L.warn("  ** [delayed_retry] " + "getProcessName: " + ProcessHelper.getProcessName());
                    } catch (Throwable tt) {
                        L.warn("  ** xx in postToUIThreadDelayed / getModeOfCurrentProcessImpl", tt);
                    }
                }
            }, 1000 * 5);
        }
        
        return mode;
    }
    
    //--------------------------------------------------------------------------
    public static String getProcessName(LoggerHelper logger) {
        try {
            synchronized (lock_getProcessName) {
                // A cached failure name is dropped so that this call retries the lookup instead of
                // returning the old failure.
                if (cachedProcessName != null && cachedProcessName.indexOf("NN/AA") != -1) {
                    cachedProcessName = null;
                }
                if (cachedProcessName == null) {
                    cachedProcessName = getProcessNameImpl(logger);
                }
                return cachedProcessName;
            }
        } catch (Throwable t) {
            logger.warn("x in getProcessName", t);
            // Not stored in the cache, so the next call tries the lookup again.
            return "NN/AA0";
        }
    }
    
    /**
     * Returns the name of the list entry whose pid equals this process's pid, "NN/AA1" if the list
     * is null, or, for pid 4321 with no match, "NN/AA2 [pID: 4321]" after logging the whole list.
     */
    private static String getProcessNameImpl(LoggerHelper logger) {
        
         int pID = android.os.Process.myPid();
         
         // A null application would cause a NullPointerException on the next line, which
         // getProcessName catches and turns into "NN/AA0".
         Application application_01 = TaxiCustomerApplication00.getApplication();
          
         ActivityManager am = (ActivityManager)application_01.getSystemService(Context.ACTIVITY_SERVICE);
         List<RunningAppProcessInfo> l = am.getRunningAppProcesses();   
         
         if (l == null) {
             String noName = "NN/AA1";
             logger.warn(" ** getProcessNameImpl: " + noName + "");
             return noName;
         }

         for (RunningAppProcessInfo info : l) {
              if (info.pid == pID) {
                   return info.processName;
              }
         }

         String noName = "NN/AA2 [pID: " + pID + "]";
         // The Throwable is created only to log the call stack; it is never thrown.
         logger.warn(" ** getProcessNameImpl: " + noName + "" , new Throwable());
         for (RunningAppProcessInfo info : l) {
             logger.warn(" ** getProcessNameImpl - data: " + info.pid + " => " + info.processName);
         }
         
         return noName;

    }
    
}
