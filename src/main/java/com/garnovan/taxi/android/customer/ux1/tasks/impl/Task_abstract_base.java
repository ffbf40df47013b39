/*
 * Runs one piece of background work through TaskExecutor and hands its result or failure back on
 * the UI thread. A caller builds a subclass and calls execute, which shows a progress dialog when
 * a message id is set and then queues the task. run calls the subclass's runTask and passes the
 * outcome to onComplete or onError; each of these posts a UI-thread step that hides the same
 * dialog and calls the callback. The constructor copies the shared services out of
 * SingletonsHolder into protected fields, so subclasses use those fields directly.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import android.app.Application;
import android.os.SystemClock;

import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.utils.ErrorChannels;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.tasks.TaskExecutor;

/**
 * Base for background tasks that optionally show a progress dialog and
 * report their result to a callback on the UI thread.
 */
public abstract class Task_abstract_base<CompleteType> implements Runnable {
    protected SingletonsHolder singletonsHolder;

    public Task_abstract_base(SingletonsHolder singletonsHolder) {
        this(singletonsHolder, 0, null);
    }

    public Task_abstract_base(SingletonsHolder singletonsHolder, int progressMessageId, IFinishTaskCallback<CompleteType> callback) {
        this(singletonsHolder, progressMessageId, false, callback);
    }

    public Task_abstract_base(SingletonsHolder singletonsHolder, int progressMessageId, boolean displayProgressMessage, IFinishTaskCallback<CompleteType> callback) {
        this.singletonsHolder = singletonsHolder;
        this.progressMessageId = progressMessageId;
        // A positive message id forces the message to be shown. Id 0 keeps the flag as passed, so
        // the one-argument constructor gives id 0, the flag false, and no dialog at all.
        this.displayProgressMessage = (this.progressMessageId > 0) ? true : displayProgressMessage;
        this.callback = callback;
        this.application = this.singletonsHolder.application;
        this.proxy = this.singletonsHolder.proxy;
        this.model = this.singletonsHolder.model;
        this.preferences = this.singletonsHolder.preferences;
        this.dialogManager = this.singletonsHolder.dialogManager;
        this.communicator = this.singletonsHolder.communicator;
        // Taken at construction so run can measure how long the task waited in the queue. For
        // example, a task created at 5000 ms and started at 6200 ms logs a 1200 ms delay.
        this.createTime = SystemClock.elapsedRealtime();
    }

    public void execute() {
        // Any non-zero id shows the dialog, including a negative one. onComplete and onError hide
        // it using the same test, so every show has a matching hide.
        if (progressMessageId != 0) {
            dialogManager.showProgressDialog(progresszOrderOffset, progressMessageId, displayProgressMessage);
        }
        TaskExecutor.execute(this);
    }

    public void run() {
        // Throwable is caught here, so every failure reaches the callback as an error. This covers
        // failures in runTask and also any exception thrown inside onComplete before it posts.
        try {
            long now = SystemClock.elapsedRealtime();
            if ((now - createTime) > 1000) {
                L.warn("    ** [" + U.classNameOnly(this) + "] delayed task start - time: " + (now - createTime) + " millis");
            }
            onComplete(runTask());
        } catch (Throwable x) {
            onError(x);
        }
    }

    protected abstract CompleteType runTask() throws Exception;

    public void onComplete(final CompleteType value) {
        // A non-null text returned by ErrorChannels for this task's channel is logged with the
        // word "restored".
        String x = ErrorChannels.onOperationDoneForChannel(errorChannel);
        if (x != null) {
            L.warn("[" + U.classNameOnly(this) + "] " + x + " restored");
        }
        // The callback receives (false, null, value). Without a callback, only the dialog is
        // hidden.
        U.postToUIThread(new Runnable() {
            public void run() {
                if (progressMessageId != 0) {
                    dialogManager.hideProgressDialog(progresszOrderOffset);
                }
                if (callback == null) {
                    return;
                }
                callback.onTaskComplete(false, null, value);
            }
        });
    }

    public void onError(final Throwable x) {
        String xtext = ErrorChannels.onOperationErrorForChannel(errorChannel, "");
        if (xtext != null) {
            // Screen-transition exceptions are logged by message only, and all others are logged
            // with a stack trace. Nothing is logged when ErrorChannels returns null.
            if (x instanceof AppTransitionExceptionForNewScreen) {
                L.warn("[" + U.classNameOnly(this) + "] " + xtext + " onError_AppTransitionExceptionForNewScreen: " + x);
            } else {
                L.warn("[" + U.classNameOnly(this) + "] " + xtext + " onError", x);
            }
        }
        U.postToUIThread(new Runnable() {
            public void run() {
                if (progressMessageId != 0) {
                    dialogManager.hideProgressDialog(progresszOrderOffset);
                }
                if (callback == null) {
                    return;
                }
                // An error result always carries a null value.
                callback.onTaskComplete(true, x, null);
            }
        });
    }

    public void updateProgressDialogMessage(int id) {
        updateProgressDialogMessage(U.ygetString(id));
    }

    /**
     * The update is posted to the UI thread, so this can be called from the worker thread inside
     * runTask.
     */
    public void updateProgressDialogMessage(final String message) {
        U.postToUIThread(new Runnable() {
            public void run() {
                dialogManager.updateProgressDialogMessage(progresszOrderOffset, message);
            }
        });
    }

    private final long createTime;
    protected int progressMessageId;
    protected boolean displayProgressMessage;
    /**
     * Stays 0 unless a subclass assigns it. The same offset is passed to show, update and hide, so
     * all three address one dialog.
     */
    protected int progresszOrderOffset;
    protected IFinishTaskCallback<CompleteType> callback;
    protected Application application;
    protected ServiceProxy proxy;
    protected Model model;
    protected IPreferences preferences;
    protected IDialogManager dialogManager;
    protected ICommunicator communicator;
    /**
     * Stays null unless a subclass sets it. It is passed to ErrorChannels on both completion and
     * error.
     */
    protected String errorChannel;
}
