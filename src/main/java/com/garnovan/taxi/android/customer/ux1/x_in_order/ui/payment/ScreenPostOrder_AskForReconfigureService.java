/*
 * Post-order screen offering two choices. Retry asks the parent to resubmit the order, and the
 * alternative action runs the reconfigure-service action through the view action executor.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class ScreenPostOrder_AskForReconfigureService extends AbstractUXScreen {

    private InOrderScreen parent;

    public ScreenPostOrder_AskForReconfigureService(SingletonsHolder singletonsHolder, Object parentScreen) {
        super(singletonsHolder, R.layout.screen_post_order__ask_for_reconfigure_service);
        // The parent arrives as Object and is cast here, so anything other than an InOrderScreen
        // fails with ClassCastException at construction.
        parent = (InOrderScreen) parentScreen;
    }

    @Override
    protected void createView() {
        super.createView();
        installActionButton(R.string.screen_post_order__ask_for_reconfigure_service__button_retry_all_caps);
        installAltActionButton(R.string.screen_post_order__ask_for_reconfigure_service__button_reconfigure_all_caps);
    }

    @Override
    protected void doOnAction() {
        // doOnBack runs before the parent is asked to resubmit.
        doOnBack();
        parent.onScreenPostOrder_resubmit();
    }

    @Override
    protected void doOnAltAction() {
        // The parent screen is passed along with the action name.
        singletonsHolder.viewActionExecutor.executeAction("SHOW_SCREEN_POST_ORDER_RECONFIGURE_SERVICE", parent);
    }
}
