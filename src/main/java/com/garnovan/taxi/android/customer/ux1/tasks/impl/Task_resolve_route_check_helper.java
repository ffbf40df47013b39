/*
 * Lets only one route task run at a time. A task that asks to start while one is running is stored
 * as pending, and only the most recent one is kept. When the running task completes, either way,
 * the pending one is started. Every entry point is synchronized on the helper.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

class Task_resolve_route_check_helper
{
    private Task_resolve_route pendingTask;

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // PUBLIC INTERFACE
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    synchronized boolean onTaskStarting(Task_resolve_route t)
    {
        boolean isTimeToUpdate = isTimeToUpdate();
        if(isTimeToUpdate)
        {
            isOperationInProgress = true;
        }
        else
        {
            pendingTask = t;
        }

        return isTimeToUpdate;
    }

    synchronized void onTaskCompletedOk()
    {
        isOperationInProgress = false;
        executePendingTask();
    }

    synchronized void onTaskCompletedError()
    {
        isOperationInProgress = false;
        executePendingTask();
    }

    private void executePendingTask()
    {
        if(pendingTask == null)
            return;

        Task_resolve_route saved = pendingTask;
        pendingTask = null;
        // This runs while the lock is held. execute re-enters onTaskStarting, which now passes
        // because the flag was just cleared.
        saved.execute();
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // PRIVATE
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private boolean isOperationInProgress;

    private boolean isTimeToUpdate()
    {
        if(isOperationInProgress)
            return false;

        return true;
    }
}
