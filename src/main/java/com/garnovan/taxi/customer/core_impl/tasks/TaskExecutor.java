/*
 * Runs submitted Runnables in the background in two stages. execute puts each task on a shared
 * unbounded queue. A single QueueManager thread takes tasks from that queue in arrival order and
 * hands them to a fixed pool of 15 threads. The manager thread is started on first use, and
 * started again if it is found dead.
 */
package com.garnovan.taxi.customer.core_impl.tasks;

import android.os.Process;

import com.garnovan.core.lib.utils.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskExecutor
{
    private static final Object POISON_OBJECT = new Object();
    private static Executor executor = Executors.newFixedThreadPool(15);
    private static LinkedBlockingQueue<Runnable> outQueue = new LinkedBlockingQueue<Runnable>();
    private static final TaskExecutor instance = new TaskExecutor();
    private static QueueManager queueManager = null;

    /**
     * Maps a Linux thread id to its logger name, so each pool thread is registered only once;
     * threadCounter is also changed only while holding this map's lock.
     */
    private Map<Integer, String> registeredThreads = new HashMap<Integer, String>();

    public static void execute(Runnable runnable)
    {
        try
        {
            if (runnable == null) return;

            // A null or finished manager is replaced before enqueuing, so queued tasks always have
            // a live consumer.
            if (queueManager == null || !queueManager.isAlive())
                instance.startManger();

            outQueue.put(runnable);
        }
        catch (Throwable e)
        {
            L.warn("   ** x in TaskExecutor.execute", e);
        }
    }

    private void startManger()
    {
        queueManager = new QueueManager();
        queueManager.start();
    }

    private static int threadCounter = 0;
    class QueueManager extends Thread
    {
        @Override
        public void run()
        {
            // No Runnable was passed to this thread's constructor, so Thread.run returns at once.
            super.run();
            while (true)
            {
                try
                {
                    // Blocks until a task is queued.
                    Runnable runnable = outQueue.take();

                    if (runnable == POISON_OBJECT)
                        return;

                    // wrap the task so that each pool thread is registered with the logger once
                    final Runnable tmp = runnable;
                    runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int tid = Process.myTid();
                            synchronized (registeredThreads)
                            {
                                // If the first task lands on tid 812, it becomes "task_1". A later
                                // task on tid 812 skips registration, and a task on a new tid
                                // becomes "task_2".
                                if (registeredThreads.get(tid) == null)
                                {
                                    threadCounter++;
                                    String threadName = "task_" + threadCounter;
                                    registeredThreads.put(tid, threadName);
                                    L.registerThread(threadName);
                                }
                            }

                            tmp.run();
                        }
                    };
                    executor.execute(runnable);
                }
                catch (Throwable e)
                {
                    // The loop keeps running after a failed take or submit, so later tasks are
                    // still handed to the pool.
                    L.warn("x in TaskExecutor.QueueManager.run", e);
                }
            }
        }
    }
}
