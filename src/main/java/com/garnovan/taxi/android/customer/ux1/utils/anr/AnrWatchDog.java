/*
 * A background thread repeatedly posts a one-shot runnable to the main looper and then checks once
 * a second whether the main thread has advanced a shared volatile counter; if the counter stays
 * unchanged, the main thread is treated as blocked. While it waits, it records main-thread stacks
 * at the second, third and fourth checks. After five missed checks it reports those stacks, a
 * fifth stack and a full process map, then keeps reporting at a falling rate until the counter
 * moves. startWatchDog checks the static instance before creating and starting one, and every
 * round also allocates a FinalizeMonitor whose finalizer reports allocation counts.
 */
package com.garnovan.taxi.android.customer.ux1.utils.anr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * WatchDog
 * Checks the main thread tick counter and logs main thread stack traces if it
 * stops incrementing between ANR timeout interval checks.
 */
public class AnrWatchDog extends Thread {
    /**
     * The default ANR timeout interval.
     */
    private final static int DEFAULT_ANR_TIMEOUT = 1000;
    // Handler for the main thread.
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    // Tick counter incremented by the main thread.
    private volatile int tickCounter = 0;

    // A one shot tick runnable which increments the tick counter.
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Only the main thread writes the counter, and the watchdog only tests it for
            // inequality, so the wrap is harmless: MAX_VALUE-1 plus one gives MAX_VALUE %
            // MAX_VALUE = 0.
            tickCounter = (tickCounter + 1) % Integer.MAX_VALUE;
        }
    };

    private static AnrWatchDog anrWatchDog;
    /**
     * Synchronized on the class so that the check and the assignment of the static instance happen
     * together.
     */
    public static synchronized void startWatchDog() {
        if(anrWatchDog!=null) {
            U.throwUnexpectedCase("(anrWatchDog != null)");
        }
        anrWatchDog = new AnrWatchDog();
        anrWatchDog.start();
    }

    /**
     * Periodically posts a message on the main thread to increment the tick counter and checks
     * if the tick counter has incremented.
     */
    @Override
    public void run() {
        try {
            // Any Throwable from the endless loop is passed to U.warnUnexpectedCase instead of
            // escaping the thread, and monitoring ends at that point.
            runImpl();
        } catch(Throwable e) {
            U.warnUnexpectedCase("  x in runImpl", e);
        }
    }
    public void runImpl() {
        super.setName("|ANR-WatchDog|");

        List<String> dumpANRMainThreadList = new ArrayList<String>();
        L.warn(" ** AnrWatchDog - enter");
        while (true)
        {
            dumpANRMainThreadList.clear();
            // The new object is dropped at once, which gives the collector one finalizable object
            // per round so that FinalizeMonitor.finalize can report.
            FinalizeMonitor.create_object_for_finalize();
            // Read before posting the ticker, so any later change proves the main thread ran it.
            final int startTickVal = tickCounter;
            final long startTime = SystemClock.elapsedRealtime();
            // Post the ticker to the main thread.
            uiHandler.post(ticker);

            // Counts consecutive one-second checks in which the counter did not move.
            int ANRcounter = 0;

            // If the main thread has not handled the ticker, it is blocked. ANR.
            while (tickCounter == startTickVal) {
                // Stacks are captured before the sleeps at counts 2, 3 and 4, roughly two, three
                // and four seconds after posting; the list is cleared at the start of each round.
                if(ANRcounter>=2 && ANRcounter<5) {
                    dumpANRMainThreadList.add(getANRMainThreadStackTrace());
                }
                try {
                    // An interrupt is ignored and only shortens this wait; the check below still
                    // runs.
                    Thread.sleep(DEFAULT_ANR_TIMEOUT);
                } catch (InterruptedException e) {
                }

                // Re-checked after sleeping so that a tick arriving during the sleep ends the wait
                // without counting a miss.
                if(tickCounter!=startTickVal) {
                    break;
                }
                ANRcounter ++;
                // The fifth consecutive miss, about five seconds in, triggers the full report
                // exactly once per stall.
                if(ANRcounter == 5) {
                    final long endTime = SystemClock.elapsedRealtime();
                    String dumpANRMainThread5 = getANRMainThreadStackTrace();
                    U.warnUnexpectedCase("  [AnrWatchDog] detected - diff millis: " + (endTime-startTime), null);

                    for(int i = 0; i < dumpANRMainThreadList.size(); i++) {
                        // Index i was captured at count 2+i, so the labels read _2, _3 and _4.
                        U.warnUnexpectedCase("  [AnrWatchDog]  dumpANRMainThread_" + (2+i) + ": " + dumpANRMainThreadList.get(i));
                    }
                    U.warnUnexpectedCase("  [AnrWatchDog]  dumpANRMainThread_5: " + dumpANRMainThread5);
                    dumpANR1();
                }
                // Throttles the later dumps: counts 6 to 49 report every check, 50 to 199 report
                // every tenth (50, 60, …), and 200 and above report every hundredth (200, 300, …).
                if(ANRcounter > 5) {
                    boolean d = false;
                    if(ANRcounter < 50) {
                        d = true;
                    } else if(ANRcounter < 200) {
                        d = (ANRcounter%10==0);
                    } else {
                        d = (ANRcounter%100==0);
                    }
                    if(d) {
                        U.warnUnexpectedCase("  [AnrWatchDog]  dumpANRMainThread_" + ANRcounter + ": " + getANRMainThreadStackTrace());
                    }
                }
            }
        }
    }


    // Dump stack trace
    private static String getANRMainThreadStackTrace() {
        try {
            // Reads the main looper's thread stack from this background thread.
            StackTraceElement[] els = Looper.getMainLooper().getThread().getStackTrace();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PrintStream pstream = new PrintStream(stream);

            pstream.println("Main thread:");
            for (StackTraceElement e : els) {
                pstream.println(String.format(Locale.getDefault(), "\t\t%s.%s(%s:%d)", e.getClassName(), e.getMethodName(), e.getFileName(), e.getLineNumber()));
            }

            return new String(stream.toByteArray());
        } catch(Throwable e) {
            U.warnUnexpectedCase("  x in dumpANRMainThread", e);
            // Returns placeholder text so the caller's report still proceeds.
            return "  x in dumpANRMainThread";
        }
    }

    /**
     * Starts a helper thread that calls U.sleep(10000), builds an AnrException from that thread,
     * and logs getProcessMap, which covers every live thread including the main one.
     */
    public static void dumpANR1() {
        try {
            U.warnUnexpectedCase("  [AnrWatchDog] dumpANR1", null);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    L.warn(" === temp thread 1");
                    U.sleep(10000);
                    L.warn(" === temp thread 2");
                }
            });
            t.start();
            AnrException ee = new AnrException(t);
            L.warn(" === zz got exception");
            U.warnUnexpectedCase("  [AnrWatchDog] dumpANR1 - error: " + ee.getProcessMap());
        } catch(Throwable e) {
            U.warnUnexpectedCase("  x in dumpANR1", e);
        }
    }

    /**
     * The static counters are shared by all instances and change only under the class lock.
     */
    private static class FinalizeMonitor {
        private Object object;

        private static volatile long totalCreatedCounter = 0;
        private static volatile long lastSetOfCreatedCounter = 0;
        private static volatile long lastLogStatementExecuteTimeMillis = 0;

        private static FinalizeMonitor create_object_for_finalize() {
            return new FinalizeMonitor();
        }

        private FinalizeMonitor() {
            object = new Object();
            synchronized (FinalizeMonitor.class) {
                totalCreatedCounter ++;
                // totalCreatedCounter is cumulative, while lastSetOfCreatedCounter counts
                // creations since the last finalize reset it.
                lastSetOfCreatedCounter ++;
            }
        }

        @Override
        public void finalize() {
            object = null;
            final long total;
            final long lastSet;
            // Reads and resets the counter atomically, so after three creations the first
            // finalizer reports 3 and the next one sees 0 and stays silent unless new objects were
            // created in between.
            synchronized (FinalizeMonitor.class) {
                total = totalCreatedCounter;
                lastSet = lastSetOfCreatedCounter;
                lastSetOfCreatedCounter = 0;
            }
            if(lastSet > 0) {
                long started = SystemClock.elapsedRealtime();
                U.warnUnexpectedCase("  * FinalizeMonitor.finalize [total: " + total + ", lastSetOfCreatedCounter: " + lastSet + ", lastMillis:  " + lastLogStatementExecuteTimeMillis + "]", null);
                long done = SystemClock.elapsedRealtime();
                // The time spent in this report shows up as lastMillis in the next report.
                lastLogStatementExecuteTimeMillis = (done - started);
            }
        }
    }

}
