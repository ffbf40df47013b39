/*
 * Base for dialog views shown through a DialogManager. It holds the inflated view, the z-order
 * parts and the auto-dismiss flags, and turns clicks on the back and action buttons into back or
 * confirm callbacks. Each action first reads getDialogData, then dismisses through the manager if
 * the matching flag is set, then reports the action with that data to the listener. A listener
 * that also implements IDialogActionControlListener can veto a confirm before anything happens.
 * Subclasses fill view and may override getDialogData.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.View;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionControlListener;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;

public abstract class AbstractDialogView implements IDialogView {

    protected Context activityContext;

    protected DialogManager dialogManager;

    protected View view;

    protected String audioFileToPlayOnShow;

    protected int zOrderOffset;

    protected int dialogZOrder = 1;

    protected boolean autoDismissDialogOnBackButton = true;

    protected boolean autoDismissDialogOnActionButton = true;

    protected boolean autoDismissDialogOnActionXButton = true;

    protected IDialogActionListener actionListener;

    public AbstractDialogView(Context activityContext, DialogManager dialogManager) {
        this.activityContext = activityContext;
        this.dialogManager = dialogManager;
    }

    @Override
    public int getDialogZOrder() {
        // The effective z-order is the offset plus the per-dialog value; e.g. offset 10 with the
        // default dialogZOrder 1 gives 11, and isShowing passes this sum to the manager.
        return zOrderOffset + dialogZOrder;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setDialogActionListener(IDialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    protected void onActionBack() {
        // Data is read before the dismissal call, and that same array is handed to the listener
        // afterwards.
        Object[] data = getDialogData();
        if (autoDismissDialogOnBackButton) {
            dialogManager.xxdismissDialog(this);
        }
        if (actionListener != null) {
            actionListener.onDialogAction(IDialogActionListener.ActionType.ACTION_BACK, data);
        }
    }

    protected void onActionConfirm() {
        Object[] data = getDialogData();
        // A control listener that returns false stops the confirm entirely: no dismissal and no
        // callback.
        if (actionListener != null && actionListener instanceof IDialogActionControlListener) {
            if (!((IDialogActionControlListener)actionListener).canSubmitDialogAction(data)) {
                return;
            }
        }
        if (autoDismissDialogOnActionButton) {
            dialogManager.xxdismissDialog(this);
        }
        if (actionListener != null) {
            actionListener.onDialogAction(IDialogActionListener.ActionType.ACTION_CONFIRM, data);
        }
    }

    /**
     * Shared zero-length array for dialogs that supply no data, so listeners get an empty array
     * rather than null.
     */
    private static Object[] emptyObjectArray = new Object[0];

    protected Object[] getDialogData() {
        return emptyObjectArray;
    }

    protected void implonClick(View v) {
        // Both back button ids lead to the back action; clicks from any other id are ignored.
        if (v.getId() == R.id.buttonDialogBack1 || v.getId() == R.id.buttonDialogBack2) {
            onActionBack();
        }
        else if (v.getId() == R.id.buttonDialogAction) {
            onActionConfirm();
        }
    }

    /**
     * One listener instance is shared by every button a subclass wires up, and it forwards to
     * implonClick so subclasses can change the dispatch.
     */
    protected View.OnClickListener onClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                implonClick(v);
            }
        };

    @Override
    public boolean isShowing() {
        return dialogManager.xxisDialogShowing(this, getDialogZOrder());
    }
}
