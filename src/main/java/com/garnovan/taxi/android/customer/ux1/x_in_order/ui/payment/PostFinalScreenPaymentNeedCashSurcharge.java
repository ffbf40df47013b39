/*
 * Final-dialog screen for the cash-surcharge state. It builds a HelperCashSurcharge over its
 * inflated view and, when the action button is pressed, tells the parent InOrderScreen that the
 * dialog is done.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class PostFinalScreenPaymentNeedCashSurcharge extends AbstractUXScreen {

    private InOrderScreen parent;
    private HelperCashSurcharge helperCashSurcharge;
    private View buttonDialogAction;


    public PostFinalScreenPaymentNeedCashSurcharge(SingletonsHolder sh, InOrderScreen parent) {
        super(sh, R.layout.screen_order_payment_need_cash_surcharge);
        this.parent = parent;
        visibleStates.add("TAXI_ORDER_FINAL_DIALOG__PAYMENT_NEED_CASH_SURCHARGE");
    }

    @Override
    protected void createView() {
        super.createView();
        // Created after super.createView so the helper receives the inflated view.
        helperCashSurcharge = new HelperCashSurcharge(singletonsHolder, view);

        buttonDialogAction = findById(R.id.buttonDialogAction);
        buttonDialogAction.setOnClickListener(onClickListener);
    }

    protected void implonClick(View v) {
        // Only the action button is handled; clicks go straight to the parent with no
        // U.isAppUiAccessible check, and any other view is ignored.
        if (v == buttonDialogAction) {
            parent.onNeedCashSurchargeDialogDone();
        }
    }

    protected View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            implonClick(v);
        }

    };

}
