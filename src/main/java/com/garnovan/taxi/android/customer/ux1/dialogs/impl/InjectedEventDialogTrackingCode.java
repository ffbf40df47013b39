/*
 * Looks up the driver behind a tracking code and lets the user add that driver to a favourites
 * list. createView disables both buttons and posts a load request for the link code to the UI
 * thread. The load callback always re-enables the back button; on success it stores the driver ID,
 * shows the driver name, and enables Send only when the ID is present. Clicking Send sends an
 * add-to-favourites update for the stored ID; its callback closes the dialog with a toast or shows
 * an error dialog. curDriverId is the state shared between the load callback and the click
 * handler.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLink;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

/**
 * Backed by xml interface definition file
 */
public class InjectedEventDialogTrackingCode extends NormalDialogView {
    private ExternalLink link;
    /**
     * Built as "" + the driver's personal ID, so a null ID becomes the text "null"; Send stays
     * disabled in that case, so the value is never sent.
     */
    String curDriverId;

    InjectedEventDialogTrackingCode(SingletonsHolder singletonsHolder, int zOrderOffset, IDialogActionListener listener,
            Context context, DialogManager dialogManager, DialogType dialogType, Object... formatArgs) {
        super(singletonsHolder, zOrderOffset, listener, context, dialogManager, dialogType, formatArgs);

        // Overrides the caller's offset with 3 and sets dialogZOrder to 0, the same values as the
        // promo code dialog.
        this.zOrderOffset = 3;
        dialogZOrder = 0;
    }


    @Override
    protected void createView(IDialogActionListener listener, Object... formatArgs) {
        createViewForTrackingCode(listener, formatArgs);
    }

    private void createViewForTrackingCode(IDialogActionListener listener, Object... formatArgs) {
        view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_injected_event_driver_tracking_code, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // formatArgs[0] must be an ExternalLink; its linkCode is the tracking code that is loaded
        // below.
        link = (ExternalLink) formatArgs[0];

        // before we know the driver - disable the buttons
        Button buttonSend = (Button) view.findViewById(R.id.buttonSend);
        // Send stays disabled until the load callback confirms a non-null driver ID, because
        // before that curDriverId is null.
        buttonSend.setEnabled(false);
        buttonSend.setOnClickListener(onClickListener);
        Button buttonBack = (Button) view.findViewById(R.id.buttonDialogBack2);
        // Back is also disabled until the load callback runs, which re-enables it on both success
        // and failure.
        buttonBack.setEnabled(false);
        buttonBack.setOnClickListener(onClickListener);

        // load the driver info from the UI thread
        U.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads link.linkCode when it runs on the UI thread, and hands in the
                // callback field so the result comes back to
                // driver_tracking_code_implonTaskComplete.
                singletonsHolder.tasksHelper.load_info_for_driver_tracking_code(link.linkCode, driver_tracking_code_taskCallback);
            }
        });
    }


    @Override
    protected void implonClick(View v) {
        // Send is reachable only after a successful load with an ID, so curDriverId is set here.
        // The update sends the add command to the favourites list type along with 101.
        if (v.getId() == R.id.buttonSend) {
            // do add driver to beloved
            singletonsHolder.tasksHelper.update_driver_beloved_status(//
                    curDriverId, ServiceConstantsCore.DRIVER_LIST_COMMAND_ADD, ServiceConstantsCore.DRIVER_LIST_TYPE_FAV, 101,
                    update_driver_beloved_status_taskCallback);
        } else {
            super.implonClick(v);
        }
    }

    /**
     * Forwards the result of the add-to-favourites task to
     * update_driver_beloved_status_implonTaskComplete.
     */
    private IFinishTaskCallback<LocalDriversBelovedLists> update_driver_beloved_status_taskCallback = new IFinishTaskCallback<LocalDriversBelovedLists>() {
        @Override
        public void onTaskComplete(boolean taskFailed, Throwable taskThrowable, LocalDriversBelovedLists taskResult) {
            update_driver_beloved_status_implonTaskComplete(taskFailed, taskThrowable, taskResult);
        }
    };

    private void update_driver_beloved_status_implonTaskComplete(boolean taskFailed, Throwable taskThrowable, LocalDriversBelovedLists taskResult) {

        if (taskFailed) {
            // On failure the dialog stays open with Send still enabled, so the add can be retried.
            dialogManager.showStandardErrorDialog(3, taskThrowable);
        } else {
            // On success the dialog closes before the confirmation toast is shown.
            onActionBack();

            int msgTextResIT = R.string.toast_driver_added_to_fav;
            singletonsHolder.showToast.ShowToastWithStringID(singletonsHolder.application, msgTextResIT);
        }
    }

    // ------------------------------------------------------------------

    private IFinishTaskCallback<Object> driver_tracking_code_taskCallback = new IFinishTaskCallback<Object>() {
        @Override
        public void onTaskComplete(boolean taskFailed, Throwable taskThrowable, Object taskResult) {
            driver_tracking_code_implonTaskComplete(taskFailed, taskThrowable, taskResult);
        }
    };


    /**
     * Handles the driver lookup. Back becomes usable in every outcome, while Send is enabled only
     * after a successful lookup that returns a driver ID.
     */
    private void driver_tracking_code_implonTaskComplete(boolean taskFailed, Throwable taskThrowable, Object taskResult) {

        // in any case - allow to close the dialog
        Button buttonBack = (Button) view.findViewById(R.id.buttonDialogBack2);
        // Without this, a failed lookup would leave the dialog with no enabled button to close it.
        buttonBack.setEnabled(true);

        // handle error
        if (taskFailed) {
            dialogManager.showStandardErrorDialog(3, taskThrowable);
        } else {
            // The result is typed Object and is cast here, so the lookup task must deliver a
            // DriverInfoBean on success.
            DriverInfoBean driverInfo = (DriverInfoBean) taskResult;

            // display the details
            curDriverId = "" + driverInfo.getDriverPersonalID();
            String txt = driverInfo.getName();
            TextView textViewVoucherCode = (TextView) view.findViewById(R.id.textViewVoucherCode);
            // The driver's name goes into the view named for a voucher code in this layout.
            textViewVoucherCode.setText(txt);

            // and allow import
            if (driverInfo.getDriverPersonalID() != null) {
                Button buttonSend = (Button) view.findViewById(R.id.buttonSend);
                buttonSend.setEnabled(true);
            } else {
                L.warn(" ** (driverInfo.getDriverPersonalID() != null) for: " + driverInfo);
            }
        }
    }

    @Override
    public String toString() {
        return "InjectedEventDialogTrackingCode [" + link + "]";
    }
}
