/*
 * Final-dialog screen for the rate-us state that offers two buttons, later and rate. createView
 * relabels both generic dialog buttons from the layout and makes them visible. Each click reports
 * a single boolean choice to the parent InOrderScreen.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;
import android.widget.Button;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class PostFinalScreenPaymentRateUsINGooglePlay extends AbstractUXScreen {


    private InOrderScreen parent;
    private HelperCashSurcharge helperCashSurcharge;
    private Button buttonDialogAction;
    private Button buttonDialogBack2;

    public PostFinalScreenPaymentRateUsINGooglePlay(SingletonsHolder sh, InOrderScreen parent) {
        super(sh, R.layout.screen_order_payment_rate_us_in_google_play);
        this.parent = parent;
        visibleStates.add("TAXI_ORDER_FINAL_DIALOG__RATE_US_IN_GOOGLE_PLAY");
    }

    @Override
    protected void createView() {
        super.createView();
        buttonDialogBack2 = (Button) findById(R.id.buttonDialogBack2);
        buttonDialogAction = (Button) findById(R.id.buttonDialogAction);

        // The layout's generic back and action buttons get their labels, listener and visibility
        // here, overriding whatever the layout set.
        buttonDialogBack2.setText(R.string.dialog_rate_us__button_later);
        buttonDialogBack2.setOnClickListener(onClickListener);
        buttonDialogBack2.setVisibility(View.VISIBLE);

        buttonDialogAction.setText(R.string.dialog_rate_us__button_rate);
        buttonDialogAction.setOnClickListener(onClickListener);
        buttonDialogAction.setVisibility(View.VISIBLE);

        // Called after both buttons are set up, with the action button as its argument.
        U.installTenDpLeftMarginForView(buttonDialogAction);
    }

    protected void implonClick(View v) {
        // Reports false for later and true for rate; clicks from any other view are ignored.
        if (v == buttonDialogBack2) {
            parent.onRateUsInGooglePlayDialogDone(false);
        } else if (v == buttonDialogAction) {
            parent.onRateUsInGooglePlayDialogDone(true);
        }
    }

    protected View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            implonClick(v);
        }

    };
}
