/*
 * Formats log and warn messages and hands them to subclasses for writing to files. Both levels go
 * through commonlog, which is synchronized on the instance. It builds a prefix from the thread
 * offset and registered name, passes the line to logToFile, optionally echoes it to the console,
 * and prints any throwable. Thread names are kept in static maps keyed by the thread id and shared
 * by every instance, so registerThread must run on a thread before its lines carry a name.
 */
package com.garnovan.taxi.android.utils;

import com.garnovan.core.lib.utils.AbstractLoggerHelper;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractFileLoggerHelper extends AbstractLoggerHelper {

    /**
     * Base thread id; each line shows the current thread id as an offset from it, and -1 leaves
     * the placeholder "xxx".
     */
    public static int firstThreadId = -1;

    protected static boolean isCoreProcess = false;

    private static Map<Integer, String> threadNames = new ConcurrentHashMap<Integer, String>();
    private static Map<Integer, String> threadHashcodes = new ConcurrentHashMap<Integer, String>();

    @Override
    public void log(String message, Throwable t) {
        commonlog("log ", message, t);
    }

    @Override
    public void warn(String message, Throwable t) {
        commonlog("warn", message, t);
    }

    public synchronized void commonlog(String type, String message, Throwable t) {
        // логирование отключено в пределах недели от отметки
        if (L.disableWarningsStamp != 0) {
            long now = System.currentTimeMillis();
            // Lines are dropped while now lies within seven days either side of the stamp, a
            // 14-day window; 7*24*60*60*1000 = 604,800,000 still fits in an int.
            if (now > L.disableWarningsStamp - 7 * 24 * 60 * 60 * 1000 && now < L.disableWarningsStamp + 7 * 24 * 60 * 60 * 1000) {
                return;
            }
        }

        String tid = "xxx";

        if (firstThreadId != -1) {
            // Example: a base of 1000 and tid 1007 give "  7" after padding to three characters; a
            // tid below the base gives a negative offset followed by both raw ids.
            int dif = android.os.Process.myTid() - firstThreadId;
            tid = "" + dif;

            if (dif < 0) {
                tid = tid + " (" + android.os.Process.myTid() + " / " + firstThreadId + ")";
            }
            while (tid.length() < 3) {
                tid = " " + tid;
            }
        }

        // Threads that never called registerThread show a fixed placeholder.
        String threadName = threadNames.get(android.os.Process.myTid());
        if (threadName == null) {
            threadName = " N/A  ";
        }

        String extraStatus = "";
        if(!isCoreProcess)
            extraStatus += " ex";

        String result = buildLogString(type, message, tid + extraStatus + "][" + threadName, t);
        // Only the type "warn" marks the line as warn level for the subclass.
        logToFile(result, "warn".equals(type));

        if (DevConstants.fileLoggerLogAlsoToConsole) {

            String msg = result;

            // The console copy drops everything up to the first closing bracket, then adds its own
            // prefix.
            int i0 = msg.indexOf("]");
            if (i0 != -1) {
                msg = msg.substring(i0 + 1);
            }
            System.out.println("[xx]" + msg);
        }

        if (t != null) {
            t.printStackTrace();
        }
    }

    protected abstract void logToFile(String result, boolean isWarnLevel);

    /**
     * Appends using the platform default charset, opening and closing the file on each call. Any
     * failure is caught and its stack trace printed, so this never throws to the caller; mode only
     * labels the console fallback.
     */
    protected void doLogToFile(String fileName, String result, String mode) {
        try {
            FileOutputStream out = new FileOutputStream(fileName, true);
            try {
                out.write(result.getBytes());
            } finally {
                out.close();
            }
        }
        catch (Throwable verybadthrowable) {
            if(DevConstants.fileLoggerLogAlsoToConsole) {
                System.out.println("[xxxxx  zzzzzzzzzzzzzzzz] ["+mode + "] " + result);
            }
            verybadthrowable.printStackTrace();
        }
    }

    @Override
    public void registerThread(String name) {
        int key = android.os.Process.myTid();
        String oldName = threadNames.get(key);
        String oldHashcode = threadHashcodes.get(key);
        // A second registration on the same tid is warned about and then replaced; the stored
        // Thread hash codes tell apart different Thread objects that reused the id.
        if (oldName != null) {
            L.warn("(oldName != null) name [old: "+oldName+", new: "+name+"] hash [old: "+oldHashcode+", new: "+Thread.currentThread().hashCode()+"]");
        }
        threadNames.put(key, name);
        threadHashcodes.put(key, "" + Thread.currentThread().hashCode());
    }

    public String getRegisteredThreadName() {
        int key = android.os.Process.myTid();
        return threadNames.get(key);
    }
}
