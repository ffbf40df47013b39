/*
 * Confirmation dialog for a payment instrument operation that is passed in as formatArgs[0]. The
 * operation type decides which text rows are shown: a completed top-up, a top-up to confirm, a
 * removal, or a selection for any other type. Every type shows the instrument's icon and name, and
 * the method ends with setupButtons, which places the back and confirm buttons. A completed top-up
 * passes 0 for the action, so only one OK button is configured.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.lib.DialogType;

/**
 * Backed by xml interface definition file
 * 
 * @see NormalDialogView#setupButtons(int, int)
 */
public class PaymentInstrumentDialog extends NormalDialogView {

    PaymentInstrumentDialog(SingletonsHolder singletonsHolder, int zOrderOffset, IDialogActionListener listener, Context context,
            DialogManager dialogManager, DialogType dialogType, Object... formatArgs) {
        super(singletonsHolder, zOrderOffset, listener, context, dialogManager, dialogType, formatArgs);

        // Only dialogZOrder is fixed here; the zOrderOffset passed by the caller is kept.
        dialogZOrder = 3;

    }

    @Override
    protected void createView(IDialogActionListener listener, Object... formatArgs) {
        createViewForDialog(listener, formatArgs);
    }

    private void createViewForDialog(IDialogActionListener listener, Object... formatArgs) {
        view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_confirm_payment_instrument_operation, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // formatArgs[0] must be a LocalPaymentInstrumentsOperation; its type, amount and
        // instrument drive everything below.
        LocalPaymentInstrumentsOperation operation = (LocalPaymentInstrumentsOperation) formatArgs[0];

        TextView textPaymentOperationMiddle = (TextView) V.findById(view, R.id.textViewPaymentOperationMiddle);
        TextView textPaymentOperationSuffix = (TextView) V.findById(view, R.id.textViewPaymentOperationSuffix);
        TextView textTopupAmount = (TextView) V.findById(view, R.id.textViewTopupAmount);
        ImageView imageView0 = (ImageView) V.findById(view, R.id.imageView0); // Card icon
        ImageView imageView1 = (ImageView) V.findById(view, R.id.imageView1); // Coins icon
        TextView textView0 = (TextView) V.findById(view, R.id.textView0); // Card name

        // resources
        int backButtonTextText = R.string.dialog_common_button_back_label;
        // By default the dialog gets Back and Confirm; with both ids non-zero, setupButtons shows
        // back2 next to the action button.
        int actionButtonTextText = R.string.dialog_common_button_confirm_label;

        // do render and configure
        if (operation.type == LocalPaymentInstrumentsOperation.TYPE_TOPUP_OK) {
            // display ok instead Cancel, hide Action button
            String amount = U.formatCurrencyText(operation.amount);
            textPaymentOperationMiddle.setText(R.string.dialog_confirm_payment_instrument_operation__topup_ok_text1);
            textTopupAmount.setText(amount);

            textPaymentOperationMiddle.setVisibility(View.VISIBLE);
            textTopupAmount.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.VISIBLE);
            backButtonTextText = R.string.dialog_common_button_ok_label;
            actionButtonTextText = 0;

        } else if (operation.type == LocalPaymentInstrumentsOperation.TYPE_TOPUP) {
            String amount = U.formatCurrencyText(operation.amount);

            textPaymentOperationSuffix.setText(R.string.dialog_confirm_payment_instrument_operation__confirm_topup_text2);
            textPaymentOperationMiddle.setText(R.string.dialog_confirm_payment_instrument_operation__confirm_topup_text1);
            textTopupAmount.setText(amount);

            textPaymentOperationSuffix.setVisibility(View.VISIBLE);
            textPaymentOperationMiddle.setVisibility(View.VISIBLE);
            textTopupAmount.setVisibility(View.VISIBLE);

        } else if (operation.type == LocalPaymentInstrumentsOperation.TYPE_REMOVE) {
            textPaymentOperationSuffix.setText(R.string.dialog_confirm_payment_instrument_operation__remove_text2);
            textPaymentOperationSuffix.setVisibility(View.VISIBLE);

        } else {
            textPaymentOperationSuffix.setText(R.string.dialog_confirm_payment_instrument_operation__select_text2);
            textPaymentOperationSuffix.setVisibility(View.VISIBLE);

        }

        // operation.instrument must be non-null, since both its icon and its name are read.
        imageView0.setImageResource(ViewHelperCommon.getMiniIconForPaymentInstrument(operation.instrument));
        textView0.setText(operation.instrument.name);

        // Called last, after all text rows are set, so the button layout rules apply to the
        // finished view.
        setupButtons(backButtonTextText, actionButtonTextText);
    }


    @Override
    public String toString() { // for easy debug
        return "PaymentInstrumentDialog";
    }
}
