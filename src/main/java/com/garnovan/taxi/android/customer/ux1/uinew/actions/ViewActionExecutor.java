/*
 * Carries out ViewAction objects, either looked up by code in ViewExtraActions or passed in
 * directly, by showing a stack screen or by calling a public tasks-helper method through
 * reflection. init must run first to supply the tasks helper. Only one action runs at a time:
 * actionInProgress is set on entry and cleared when a direct or no-callback action ends, on any
 * failure, or when a background method calls back through common_taskCallback. That callback shows
 * the action's screen with the result, using the replace mode stored at the start, or shows an
 * error dialog.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.actions;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.ViewExtraActions;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;

import java.lang.reflect.Method;

public class ViewActionExecutor
{
    private ITasksHelper tasksHelper;
    private SingletonsHolder singletonsHolder;

    private ViewAction actionInProgress;
    private int screenReplaceModeInProgress;

    public void init(SingletonsHolder singletonsHolder)
    {
        this.singletonsHolder = singletonsHolder;

        tasksHelper = this.singletonsHolder.tasksHelper;
    }

    /**
     * Unknown codes throw here, before the try block in executeAction, so the exception reaches
     * the caller instead of being logged.
     */
    private ViewAction getExtraActionForCode(String actionCode)
    {
        ViewAction action = ViewExtraActions.extraActions.get(actionCode);
        if (action == null)
        {
            throw new RuntimeException("(action == null) in getExtraActionForCode [" + actionCode + "]");
        }

        return action;
    }

    public void executeAction(String actionCode)
    {
        executeAction(getExtraActionForCode(actionCode));
    }

    public void executeAction(String actionCode, Object actionData)
    {
        executeAction(getExtraActionForCode(actionCode), actionData);
    }

    public void executeAction(String actionCode, Object actionData, int replaceMode)
    {
        executeAction(getExtraActionForCode(actionCode), actionData, replaceMode);
    }

    public void executeAction(ViewAction action)
    {
        executeAction(action, action.actiondata);
    }

    /**
     * Replace mode defaults to 0 when not given.
     */
    public void executeAction(ViewAction action, Object actionData)
    {
        executeAction(action, actionData, 0);
    }

    public void executeAction(ViewAction action, Object actionData, int replaceMode)
    {
        // A call that arrives while a background action still awaits its callback is dropped with
        // a warning, not queued.
        if (actionInProgress != null)
        {
            L.warn(" *** (actionInProgress != null) [" + actionInProgress + " / " + action + "]");
            return;
        }

        actionInProgress = action;
        // Kept in a field because a background action shows its screen later, from the callback.
        screenReplaceModeInProgress = replaceMode;

        Method method = null;

        try
        {
            if (action.actionMethodName == null && action.actionResultViewerClass == null)
            {
                throw new RuntimeException("bad action");
            }

            if (action.actionMethodName == null)
            {
                // show the screen directly
                V.showStackScreen(action.actionResultViewerClass, actionData, screenReplaceModeInProgress);
                actionInProgress = null; // done here

            } else
            {
                if (action.actionResultViewerClass == null)
                {
                    // just execute the method
                    method = tasksHelper.getClass().getMethod(action.actionMethodName);
                    method.invoke(tasksHelper);
                    // No callback in this mode, so the guard is released as soon as the method
                    // returns.
                    actionInProgress = null; // immediate done

                } else
                {
                    if (action.actionParamClass != null)
                    {
                        // getMethod finds only public methods, and the signature must match
                        // exactly, here actionParamClass followed by IFinishTaskCallback, or
                        // NoSuchMethodException lands in the catch below.
                        method = tasksHelper.getClass().getMethod(action.actionMethodName, action.actionParamClass,
                                IFinishTaskCallback.class);
                        // actionInProgress stays set here and is cleared only when the helper
                        // invokes common_taskCallback.
                        method.invoke(tasksHelper, actionData, common_taskCallback);

                    } else
                    {
                        method = tasksHelper.getClass().getMethod(action.actionMethodName,
                                IFinishTaskCallback.class);
                        method.invoke(tasksHelper, common_taskCallback);
                    }

                }
            }

        } catch (Throwable x)
        {
            // Reset so that a failed action, including a missing method or an exception thrown
            // inside the invoked method, doesn't block later actions.
            actionInProgress = null;
            L.warn("   ** [menu] error in executeAction [" + action.actionMethodName + " / " + action.actionResultViewerClass
                    + " / " + method + "]", x);
        }
    }

    private IFinishTaskCallback<Object> common_taskCallback = new IFinishTaskCallback<Object>()
    {
        @Override
        public void onTaskComplete(boolean isError, Throwable x, Object resData)
        {
            common_executor_implonTaskComplete(isError, x, resData);
        }
    };

    private void common_executor_implonTaskComplete(boolean isError, Throwable x, Object resData)
    {
        // The guard is cleared before anything is shown so that the next screen can start a new
        // action; the copy keeps this action's screen class.
        ViewAction actionInProgressCopy = actionInProgress;
        actionInProgress = null;

        if (isError)
        {
            // On error the screen is not shown, and the dialog comes from the main activity's
            // holder rather than the one given to init.
            MainActivityTmp.getInstance().getSingletonsHolder().dialogManager.showStandardErrorDialog(x);

            return;
        }

        V.showStackScreen(actionInProgressCopy.actionResultViewerClass, resData, screenReplaceModeInProgress);
    }
}
