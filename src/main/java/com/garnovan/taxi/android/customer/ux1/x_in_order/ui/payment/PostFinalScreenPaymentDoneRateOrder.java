/*
 * Final-dialog screen, visible in the payment-done-rate-order state, that shows the rating panel
 * built by HelperRateOrder over its own view and reports the user's rating. Pressing the action
 * button sends the order id and rating to the parent InOrderScreen. The helper finds the same
 * button id and keeps it disabled until the bar is touched.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class PostFinalScreenPaymentDoneRateOrder extends AbstractUXScreen {


    private InOrderScreen parent;
    private HelperRateOrder helperRateOrder;

    private View buttonDialogAction;


    public PostFinalScreenPaymentDoneRateOrder(SingletonsHolder sh, InOrderScreen parent) {
        super(sh, R.layout.screen_order_payment_done_rate_order);
        this.parent = parent;
        visibleStates.add("TAXI_ORDER_FINAL_DIALOG__PAYMENT_DONE_RATE_ORDER");
    }


    @Override
    protected void createView() {
        super.createView();
        // The helper needs the inflated view, so it is created after super.createView.
        helperRateOrder = new HelperRateOrder(singletonsHolder, view);

        buttonDialogAction = findById(R.id.buttonDialogAction);
        buttonDialogAction.setOnClickListener(onClickListener);
    }


    protected void implonClick(View v) {

        if (!U.isAppUiAccessible(singletonsHolder, this, v)) {
            return;
        }


        if (v == buttonDialogAction) {

            // The id comes from the helper's snapshot taken at createView, not from the model at
            // click time.
            int id = helperRateOrder.getOrderId();
            float r = helperRateOrder.getOrderRating();
            parent.onRateOrderDialogDone(id, r);
        }
    }


    protected View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            implonClick(v);
        }

    };
}
