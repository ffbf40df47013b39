/*
 * Shows a promo code that arrived as an ExternalLink and lets the user register it. createView
 * inflates the layout, takes the link from formatArgs[0], and picks the description text and
 * buttons from whether the logged-in user has a verified mobile number. Clicking Send calls
 * doSubmit, which sends a registration request through tasksHelper. When that finishes, the dialog
 * either shows an error dialog or closes itself and shows the registration response. Every other
 * click goes to the base class.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLink;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.lib.DialogType;

/**
 * Backed by xml interface definition file
 */
public class InjectedEventDialogPromoCode extends NormalDialogView {
    /**
     * Set in createView from formatArgs[0] and read later by doSubmit and toString, so it is null
     * until the view has been created; toString then prints "[null]".
     */
    private ExternalLink link;

    InjectedEventDialogPromoCode(SingletonsHolder singletonsHolder, int zOrderOffset, IDialogActionListener listener,
            Context context, DialogManager dialogManager, DialogType dialogType, Object... formatArgs) {
        super(singletonsHolder, zOrderOffset, listener, context, dialogManager, dialogType, formatArgs);

        // Replaces the offset that the caller passed in, which super already stored, with a fixed
        // 3, and pins dialogZOrder to 0.
        this.zOrderOffset = 3;
        dialogZOrder = 0;
    }


    @Override
    protected void createView(IDialogActionListener listener, Object... formatArgs) {
        createViewForVoucher(listener, formatArgs);
    }

    private void createViewForVoucher(IDialogActionListener listener, Object... formatArgs) {
        view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_injected_event_voucher_promo_code, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // formatArgs[0] must be an ExternalLink: any other type throws ClassCastException, and an
        // empty argument array throws ArrayIndexOutOfBoundsException.
        link = (ExternalLink) formatArgs[0];

        TextView textViewVoucherCode = (TextView) V.findById(view, R.id.textViewVoucherCode);
        TextView textViewDescription = (TextView) V.findById(view, R.id.textViewDescription);
        Button buttonSend = (Button) V.findById(view, R.id.buttonSend);

        textViewVoucherCode.setText(link.linkCode);
        buttonSend.setOnClickListener(onClickListener);
        Button buttonBack = (Button) V.findById(view, R.id.buttonDialogBack2);
        if (buttonBack != null) {
            buttonBack.setOnClickListener(onClickListener);
        }

        // Verification is read through the application-wide holder, not this dialog's
        // singletonsHolder field. An unverified user gets no Send button and a Close label, while
        // a verified user sees Send and a Cancel label.
        if (!TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().hasVerifiedMobileNumber()) {
            textViewDescription.setText(R.string.dialog_injected_import_voucher_text_need_verification);
            buttonSend.setEnabled(false);
            buttonSend.setVisibility(View.GONE);
            buttonBack.setText(R.string.common_button_label__close_allcaps);
        } else {
            textViewDescription.setText(R.string.dialog_injected_import_voucher_text2);
            buttonSend.setEnabled(true);
            buttonSend.setVisibility(View.VISIBLE);
            buttonBack.setText(R.string.common_button_label__cancel_allcaps);
        }
    }


    @Override
    protected void implonClick(View v) {
        // Only Send is handled here; the back button and any other view fall through to the base
        // click handling.
        if (v.getId() == R.id.buttonSend) {
            doSubmit();
        } else {
            super.implonClick(v);
        }
    }

    // ------------------------------------------------------------------
    // After clicking Send register for use the promo code

    private void doSubmit() {

        // The anonymous callback only forwards the three task results to
        // register_promo_code_implonTaskComplete.
        IFinishTaskCallback<LocalPromoCodeRegistrationResponse> callback = new IFinishTaskCallback<LocalPromoCodeRegistrationResponse>() {
            @Override
            public void onTaskComplete(boolean taskFailed, Throwable taskThrowable, LocalPromoCodeRegistrationResponse taskResult) {
                register_promo_code_implonTaskComplete(taskFailed, taskThrowable, taskResult);
            }
        };

        // The request is built from the link's code, and the outcome arrives later through the
        // callback, so the dialog stays open while the request runs.
        singletonsHolder.tasksHelper.register_promo_code(LocalPromoCodeRegistrationRequest.requestForAnyPromoCode(link.linkCode), callback);
    }

    private void register_promo_code_implonTaskComplete(boolean taskFailed, Throwable taskThrowable, LocalPromoCodeRegistrationResponse taskResult) {

        if (taskFailed) {
            // On failure this dialog stays open under the standard error dialog, so the user can
            // retry Send.
            dialogManager.showStandardErrorDialog(3, taskThrowable);
        } else {

            // On success this dialog is closed first, and then the response dialog is shown in its
            // place.
            onActionBack();

            U.showDialogForPromoCodeRegistrationResponse(taskResult, dialogManager, null);
        }
    }

    @Override
    public String toString() {
        return "InjectedEventDialogPromoCode [" + link + "]";
    }
}
