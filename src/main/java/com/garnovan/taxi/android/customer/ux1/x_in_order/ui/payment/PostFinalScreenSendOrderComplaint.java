/*
 * Confirmation dialog for sending an order complaint, visible in the send-order-complaint state.
 * createView fills the layout's generic title, message and two buttons with complaint texts and
 * makes them all visible. Cancel and submit clicks then call the matching parent InOrderScreen
 * callbacks.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class PostFinalScreenSendOrderComplaint extends AbstractUXScreen {


    private InOrderScreen parent;
    private HelperCashSurcharge helperCashSurcharge;
    private Button buttonDialogAction;
    private Button buttonDialogBack2;

    public PostFinalScreenSendOrderComplaint(SingletonsHolder sh, InOrderScreen parent) {
        super(sh, R.layout.screen_order_payment_send_order_complaint);
        this.parent = parent;
        visibleStates.add("TAXI_ORDER_FINAL_DIALOG__SEND_ORDER_COMPLAINT");
    }

    @Override
    protected void createView() {
        super.createView();


        // The title and message views are found with V.findById on the inflated view, and the
        // buttons with the inherited findById. Both lookups rely on super.createView having run
        // first.
        TextView textViewTitle = (TextView) V.findById(view, R.id.textViewTitle1);
        TextView textViewMessage = (TextView) V.findById(view, R.id.textViewMessage1);
        
        buttonDialogBack2 = (Button) findById(R.id.buttonDialogBack2);
        buttonDialogAction = (Button) findById(R.id.buttonDialogAction);

        // Title and message
        textViewTitle.setText(R.string.screen_order_complete_send_complaint_dialog___title_allcaps);
        // Visibility is set explicitly along with each text, so these views show regardless of how
        // the layout declares them.
        textViewTitle.setVisibility(View.VISIBLE);

        textViewMessage.setText(R.string.screen_order_complete_send_complaint_dialog___message);
        textViewMessage.setVisibility(View.VISIBLE);

        buttonDialogBack2.setText(R.string.screen_order_complete_send_complaint_dialog___button_label_cancel_allcaps);
        buttonDialogBack2.setOnClickListener(onClickListener);
        buttonDialogBack2.setVisibility(View.VISIBLE);

        buttonDialogAction.setText(R.string.screen_order_complete_send_complaint_dialog___button_label_submit_allcaps);
        buttonDialogAction.setOnClickListener(onClickListener);
        buttonDialogAction.setVisibility(View.VISIBLE);

        U.installTenDpLeftMarginForView(buttonDialogAction);
    }

    protected void implonClick(View v) {

        // Cancel and submit map to separate parent callbacks; any other view is ignored.
        if (v == buttonDialogBack2) {
            parent.onSendOrderComplaintCancel();
        } else if (v == buttonDialogAction) {
            parent.onSendOrderComplaintConfirm();
        }

    }


    protected View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            implonClick(v);
        }

    };
}
