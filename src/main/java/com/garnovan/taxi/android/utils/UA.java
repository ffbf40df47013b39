/*
 * Static Android helpers layered on UC. They cover running work on the main thread through the
 * application Handler, including a blocking post-and-wait, and listing Google account names. They
 * also join strings, measure distance and nearness between map points, wrap deprecated drawable
 * calls, cache a padded Android ID and report unexpected cases. Shared state is limited to the
 * post-and-wait lock and the cached ID with its own lock.
 */
package com.garnovan.taxi.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.lib.map.MapLatLng;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class UA extends UC {

    /**
     * True only when the current thread is the one owning the main Looper.
     */
    public static boolean isMainUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void postToUIThreadDelayed(Runnable r, long millis) {
        OmgApplication.getHandler().postDelayed(r, millis);
    }

    public static void postToUIThread(Runnable r) {
        OmgApplication.getHandler().post(r);
    }

    public static final Object postToUIThreadAndWaitLock = new Object();

    /**
     * A dev flag chooses between two implementations. Both throw on the main thread, because
     * waiting there would block the thread that has to run the task.
     */
    public static void postToUIThreadAndWait(final Runnable task) {

        if (DevConstants.global__disable_post_to_ui_thread_and_wait_fix) {
            postToUIThreadAndWait_old(task);
        } else {
            postToUIThreadAndWait_new(task);
        }
    }

    /**
     * Holds the global lock for the whole wait, so concurrent callers are serialized until each
     * one's task has finished.
     */
    private static void postToUIThreadAndWait_old(final Runnable task) {

        synchronized (postToUIThreadAndWaitLock) {

            if (isMainUIThread()) { throw new RuntimeException("(isMainUIThread()) in postToUIThreadAndWait"); }

            final AtomicBoolean doneLock = new AtomicBoolean(false);

            Runnable wrapper = new Runnable() {

                @Override
                public void run() {

                    try {
                        task.run();
                    } finally {
                        // The flag is set and waiters are notified even if the task throws, so the
                        // waiting thread always wakes. The exception itself goes on up the main
                        // thread.
                        synchronized (doneLock) {
                            doneLock.set(true);
                            doneLock.notify();
                        }
                    }

                }
            };

            OmgApplication.getHandler().post(wrapper);

            boolean interrupted = false;
            synchronized (doneLock) {
                // The flag is checked under the same monitor before each wait. This covers a task
                // that finished before the wait began, and spurious wakeups.
                while (!doneLock.get()) {
                    try {
                        doneLock.wait(); // <-- may be InterruptedException
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
            }
            // Interrupts are absorbed during the wait and restored afterwards, so the method never
            // returns before the task is done, yet the caller still sees its interrupt status.
            if (interrupted) { Thread.currentThread().interrupt(); }

        }
    }

    /**
     * The global lock covers only the main-thread check and the post. The wait happens outside it
     * on a per-call monitor, so several background threads can wait at the same time.
     */
    private static void postToUIThreadAndWait_new(final Runnable task) {

        final AtomicBoolean doneBoolean = new AtomicBoolean(false);
        final Object doneLock = new Object();

        synchronized (postToUIThreadAndWaitLock) {

            if (isMainUIThread()) { throw new RuntimeException("(isMainUIThread()) in postToUIThreadAndWait"); }

            Runnable wrapper = new Runnable() {

                @Override
                public void run() {

                    try {
                        task.run();
                    } finally {
                        synchronized (doneLock) {
                            doneBoolean.set(true);
                            doneLock.notify();
                        }
                    }
                }
            };

            OmgApplication.getHandler().post(wrapper);

        }

        boolean interrupted = false;
        synchronized (doneLock) {
            while (!doneBoolean.get()) {
                try {
                    doneLock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) { Thread.currentThread().interrupt(); }
    }

    public static ArrayList<String> loadGoogleAccounts() {
        return loadGoogleAccounts(OmgApplication.getContext());
    }

    public static ArrayList<String> loadGoogleAccounts(Context context) {
        return loadGoogleAccountsCore(context);
    }

    /**
     * Collects the names of accounts of type "com.google". Any failure is logged and yields
     * whatever was collected so far, possibly an empty list, never null.
     */
    public static ArrayList<String> loadGoogleAccountsCore(Context context) {

        ArrayList<String> result = new ArrayList<String>();

        try {

            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.google");

            if (accounts == null) { return result; }

            for (int i = 0; i < accounts.length; i++) {
                result.add(accounts[i].name);
            }

        } catch (Throwable t) {
            L.warn("x in loadGoogleAccountsCore", t);
        }

        return result;
    }

    /**
     * Appends the delimiter after every item and then cuts off the last one. For example,
     * ["a","b"] with ", " becomes "a, b, " and then "a, b". An empty list gives "".
     */
    public static String mergeTokens(ArrayList<String> tokens, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (String item : tokens) {
            sb.append(item);
            sb.append(delimiter);
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - delimiter.length()) : "";
    }

    /**
     * Location.distanceBetween writes the distance in meters into the first array slot.
     */
    public static float distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] returnArray = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, returnArray);
        return returnArray[0];
    }

    /**
     * Returns the Play services versionCode as text, or "null" if the info object is null. A
     * NameNotFoundException whose message is the package name is matched by class name and gives
     * "[not installed]". Other errors give "x: " plus the exception.
     */
    public static String getGooglePlayServicesVersion() {
        try {
            PackageManager pm = OmgApplication.getApplication().getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo("com.google.android.gms", 0);
            return pkgInfo == null ? "" + pkgInfo : "" + pkgInfo.versionCode;
        } catch (Throwable e) {
            if ("android.content.pm.PackageManager$NameNotFoundException".equals(e.getClass().getName()) && "com.google.android.gms".equals(e.getMessage())) { return "[not installed]"; }
            return "x: " + e;
        }
    }

    /**
     * Near means both latitude and longitude differ by at most 1e-05 degrees, roughly a meter of
     * latitude. For example, 50.000000 and 50.000008 are near, while 50.00002 is not. A null point
     * is never near anything.
     */
    public static boolean areMapPointsNear(MapLatLng point1, MapLatLng point2) {

        if (point1 == null) { return false; }
        if (point2 == null) { return false; }

        double diffLat = Math.abs(point1.latitude - point2.latitude);
        if (diffLat > 1e-05) { return false; }
        double diffLng = Math.abs(point1.longitude - point2.longitude);
        if (diffLng > 1e-05) { return false; }

        return true;
    }


    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable); // deprecated
    }

    public static void resetBackgroundDrawable(PopupWindow view) {
        view.setBackgroundDrawable(new BitmapDrawable()); // deprecated
    }

    public static Drawable deprecated_getDrawable(Context context, int rid) {
        return context.getResources().getDrawable(rid);
    }

    public static String cachedAndroidId = null;
    public static final Object cachedAndroidIdLock = new Object();

    /**
     * The first call computes the ID under the lock and caches it, and later calls return the
     * cached string without reading settings again.
     */
    public static String getAndroidDeviceId() {

        synchronized (cachedAndroidIdLock) {

            if (cachedAndroidId != null) { return cachedAndroidId; }

            Context context = OmgApplication.getContext();
            String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ID is treated like an empty one, so the padding below still produces a
            // 16-character value.
            if (s == null) {
                s = "";
            }

            // left-pad with zeros to at least 16 characters
            while (s.length() < 16) {
                // For example, "abc" gains thirteen leading zeros. IDs of 16 or more characters
                // are left unchanged.
                s = "0" + s;
            }

            cachedAndroidId = s;
            return cachedAndroidId;
        }
    }

    /**
     * Logs with a fresh Throwable to capture the caller's stack trace, then throws a
     * RuntimeException with the same text.
     */
    public static void throwUnexpectedCase(String comment) {
        L.warn("   ** unexpected case: " + comment, new Throwable());
        throw new RuntimeException(comment);
    }

    public static void warnUnexpectedCase(String comment) {
        // The new Throwable only supplies a stack trace for the log; nothing is thrown.
        warnUnexpectedCase(comment, new Throwable());
    }

    public static void warnUnexpectedCase(String comment, Throwable throwable) {
        L.warn("   **  unexpected case: " + comment, throwable);
    }


    public static String nullToEmpty(String s) {
        if (s == null) { return ""; }
        return s;
    }



}
