/*
 * Shows the end-of-trip payment screen while the order is in the "TAXI_ORDER_PAYMENT_WAITING"
 * state. createView binds the views once, and showView and refresh both lead to syncUI. syncUI
 * redraws only when the server's end-screen payment status counter has moved since the last draw.
 * It then picks one of three layouts from the status string: e-payment in progress with the
 * amount, trip ended (pay in cash or choose a method), or an error with a sound.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.PlaySound;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class TripEndedScreen extends AbstractUXScreen {

	private View panelPaymentDetails;
	private ImageView imageViewPaymentLogo;
	private TextView textViewTitle;
	private TextView textViewMessage;
	private TextView textViewTotalPayment;
	private ImageView imageViewStatus;
	
	/**
	 * Counter value last drawn by syncUI; the value -1 set in showView makes the next sync redraw
	 * unless the server counter itself is -1.
	 */
	private int lastPaymentStatusCounter;

	public TripEndedScreen(SingletonsHolder holders) {
		super(holders, R.layout.screen_trip_ended);
		
		visibleStates.add("TAXI_ORDER_PAYMENT_WAITING");
	}

	@Override
	protected void createView() {
		super.createView();
		
		// Layout ids are generic: imageView0 is the payment logo, imageView1 the status icon,
		// textView0 the title and textView1 the message.
		panelPaymentDetails = findById(R.id.panelPaymentDetails);
		imageViewPaymentLogo = (ImageView)findById(R.id.imageView0);
		imageViewStatus = (ImageView)findById(R.id.imageView1);
		
		textViewTitle = (TextView)findById(R.id.textView0);
		textViewMessage = (TextView)findById(R.id.textView1);
		textViewTotalPayment = (TextView)findById(R.id.textViewTotalPayment);
	}

	@Override
	public void showView() {
		super.showView();

		// Resetting here makes each new showing redraw from the current status, even if the
		// counter has not changed since the screen was last visible.
		lastPaymentStatusCounter = -1;
		syncUI();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		// refresh can run repeatedly; the counter check in syncUI turns calls with no new status
		// into no-ops.
		syncUI();
	}
	
	@Override
	public void teardown() {
		super.teardown();
	}
	
	/**
	 * Chooses the layout from getEndScreenPaymentStatus; every branch sets the status icon visible
	 * and decides the logo and details panel visibility itself.
	 */
	private void syncUI() {
		final int paymentStatusCounter = model.getLocalOrderServerInfo().getEndScreenPaymentStatusCounter();

		// Example: counter 3 already drawn and refresh reads 3, so it returns; the server moves to
		// 4, so the screen redraws once.
		if(lastPaymentStatusCounter == paymentStatusCounter){
			return;
		}
		
		// Stored before drawing, so the error sound and the unexpected-status warning fire once
		// per counter change, not on every refresh.
		lastPaymentStatusCounter = paymentStatusCounter;

		final boolean canUseEPayment = model.getLocalOrderServerInfo().driverCanUseEpayment();
		final String paymentStatus = model.getLocalOrderServerInfo().getEndScreenPaymentStatus();
		final String logPrefix = "[TripEndedScreen] syncUI ["+paymentStatus+"]";
		
		
		U.logOrderEvent(logPrefix);
		
		// Processing layout: logo, details panel and the formatted processing price are shown.
		if("EPAYMENT_PROCESSING".equals(paymentStatus)){
		
			imageViewPaymentLogo.setVisibility(View.VISIBLE);
			panelPaymentDetails.setVisibility(View.VISIBLE);
			imageViewStatus.setVisibility(View.VISIBLE);
		
			final String totalPriceText = U.formatCurrencyText(model.getLocalOrderServerInfo().getProcessingTransactionPrice());
			
			imageViewStatus.setImageResource(R.drawable.icon_epay_type_def_instrument);
			textViewTitle.setText(R.string.common_epayment_title_label);
			textViewMessage.setText(R.string.screen_trip_ended__processing_epayment_message1);
			textViewTotalPayment.setText(totalPriceText);
			
			return;
		}
		
		// Every other status hides the logo and details panel, so a switch from processing to an
		// error also hides the amount.
		imageViewPaymentLogo.setVisibility(View.GONE);
		panelPaymentDetails.setVisibility(View.GONE);
		imageViewStatus.setVisibility(View.VISIBLE);
		
		if("TRIP_ENDED".equals(paymentStatus)){
			imageViewStatus.setImageResource(R.drawable.icon_trip_ended_select);
			textViewTitle.setText(U.ygetHtml(R.string.screen_trip_ended_title));
			// Cash message is the default and is replaced when the driver accepts e-payment.
			textViewMessage.setText(U.ygetHtml(R.string.screen_trip_ended_message_pay_in_cash));
			if (canUseEPayment){
				textViewMessage.setText(U.ygetHtml(R.string.screen_trip_ended_message_select_payment_method));
			}
			return;
		}
		
		// Only EPAYMENT_CANCELED_BY_DRIVER has its own title and only CARD_ELPMNT_2_TOPUP has the
		// timeout message; all other statuses share the common error title and the
		// select-payment-method message.
		int errorTitle, errorMessage;
		
		if("EPAYMENT_CANCELED_BY_DRIVER".equals(paymentStatus)){
			errorTitle = R.string.screen_trip_ended__epayment_canceled_by_driver_title_allcaps;
			errorMessage = R.string.screen_trip_ended_message_select_payment_method;
		}else if("CARD_ELPMNT_2_TOPUP".equals(paymentStatus)){
			errorTitle = R.string.screen_trip_ended__epayment_common_error_title_allcaps;
			errorMessage = R.string.screen_trip_ended__epayment_timeout_while_processing_transaction;
		}else if("INVALID_CONFIRMATION_CODE_MAX".equals(paymentStatus)){
			errorTitle = R.string.screen_trip_ended__epayment_common_error_title_allcaps;
			errorMessage = R.string.screen_trip_ended_message_select_payment_method;
		}else if("CARD_PROCESSING_ERROR".equals(paymentStatus)){
			errorTitle = R.string.screen_trip_ended__epayment_common_error_title_allcaps;
			errorMessage = R.string.screen_trip_ended_message_select_payment_method;
		}else if("SYSTEM_ERROR".equals(paymentStatus)){
			errorTitle = R.string.screen_trip_ended__epayment_common_error_title_allcaps;
			errorMessage = R.string.screen_trip_ended_message_select_payment_method;
		}else if("LIMITS_VIOLATED".equals(paymentStatus)){
			errorTitle = R.string.screen_trip_ended__epayment_common_error_title_allcaps;
			errorMessage = R.string.screen_trip_ended_message_select_payment_method;
		}else{
			L.warn(" ** unexpected trip ended status ["+paymentStatus+"]");
			errorTitle = R.string.screen_trip_ended__epayment_common_error_title_allcaps;
			errorMessage = R.string.screen_trip_ended_message_select_payment_method;
		}

		// Played only for error statuses, and only once per counter change because of the early
		// return above.
		PlaySound.playSound("sounds/sound_3.wav");
		
		imageViewStatus.setImageResource(R.drawable.icon_trip_ended_error);
		textViewTitle.setText(U.ygetHtml(errorTitle));
		textViewMessage.setText(U.ygetHtml(errorMessage));
	}
}
