/*
 * Shows the electronic payment step while the order waits for payment confirmation: the customer
 * picks one of three tip options, sees the resulting total and payment code, and, if the driver
 * accepts automatic codes, sends that code. showView runs initUI first, which fills the tip panels
 * and selects the first option through syncWithView so that lastEpaymentCode is set. It then picks
 * the mode and calls syncPaymentUI, which maps the mode to visible panels and enabled controls.
 * Pressing the send button moves to the processing mode and starts a _CallbackHandler whose
 * delayed timeout switches to the error mode unless teardown cancels it first.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.OrderPaymentInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.PriceDetailInfoBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class ElectronicPaymentScreen extends AbstractUXScreen
{
	///////////
	// CONST //
	///////////
	public static final int MODE_NO_AUTO_PAYMENT = 991;
	public static final int MODE_AUTO_PAYMENT_INIT = 992;
	public static final int MODE_AUTO_PAYMENT_PROCESSING = 993;
	public static final int MODE_AUTO_PAYMENT_DONE = 994;
	public static final int MODE_AUTO_PAYMENT_ERROR = 995;
	
	
	/////////////
	// PRIVATE //
	/////////////
	private View panelPaymentDetails;
	private View panelPaymentDetailsError;
	
	private View panelSelectTip;
	private View panelSelectTipSeparator;
	
	private TextView textViewPaymentDetailsError;
	
	private TextView textViewTotalPayment;
	private TextView textViewPaymentTips1;
	private TextView textViewPaymentTips2;
	private TextView textViewPaymentTips3;
	private View panelPaymentTips1;
	private View panelPaymentTips2;
	private View panelPaymentTips3;
	
	private TextView txtPaymentCode;
	
	private View panelOldPinCodeInfo;
	private View panelSendPaymentCode;
	private View panelSendPaymentCode_Init;
	private View panelSendPaymentCode_Processing;
	private View panelSendPaymentCode_Done;
	private Button buttonSendPaymentCode;
	
	/**
	 * Client code of the tip option currently selected, or null when there is no payment info; it
	 * is the code uploaded on send and shown in the done and error button text.
	 */
	private String lastEpaymentCode;

	private Activity activityContext;
	
	
	
	////////////////
	// LIFE CYCLE //
	////////////////
	public ElectronicPaymentScreen(SingletonsHolder singletonsHolder)
	{
		super(singletonsHolder, R.layout.screen_epayment_select_tip);
		
		// The screen is shown only while the order is waiting for electronic payment confirmation.
		visibleStates.add("TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING");
		
		this.activityContext = singletonsHolder.activityContext;
	}


	@Override
	protected void createView()
	{
		super.createView();
		// Every view looked up here is used without null checks later, so the layout must contain
		// all of these ids.
		panelPaymentDetails = findById(R.id.panelPaymentDetails);
		panelPaymentDetailsError = findById(R.id.panelPaymentDetailsError);
		textViewPaymentDetailsError = (TextView)findById(R.id.textViewPaymentDetailsError);
		
		panelSelectTip = findById(R.id.panelSelectTip);
		panelSelectTipSeparator = findById(R.id.panelSelectTipSeparator);
		
		textViewTotalPayment = (TextView)findById(R.id.textViewTotalPayment);
		txtPaymentCode = (TextView)findById(R.id.txtPaymentCode);
		
		textViewPaymentTips1 = (TextView)findById(R.id.textViewPaymentTips1);
		textViewPaymentTips2 = (TextView)findById(R.id.textViewPaymentTips2);
		textViewPaymentTips3 = (TextView)findById(R.id.textViewPaymentTips3);
		
		panelPaymentTips1 = findById(R.id.panelPaymentTips1);
		panelPaymentTips2 = findById(R.id.panelPaymentTips2);
		panelPaymentTips3 = findById(R.id.panelPaymentTips3);
		
		// The three tip panels and the send button share one listener; implonClick tells the
		// button apart and treats any other view as a tip choice.
		panelPaymentTips1.setOnClickListener(clickListener);
		panelPaymentTips2.setOnClickListener(clickListener);
		panelPaymentTips3.setOnClickListener(clickListener);

		panelOldPinCodeInfo = findById(R.id.panelOldPinCodeInfo);
		panelSendPaymentCode = findById(R.id.panelSendPaymentCode);
		panelSendPaymentCode_Init = findById(R.id.panelSendPaymentCode_Init);
		panelSendPaymentCode_Processing = findById(R.id.panelSendPaymentCode_Processing);
		panelSendPaymentCode_Done = findById(R.id.panelSendPaymentCode_Done);
		
		buttonSendPaymentCode = (Button)findById(R.id.buttonSendPaymentCode);
		buttonSendPaymentCode.setOnClickListener(clickListener);
	}

	
	@Override
	public void showView()
	{
		super.showView();
		// initUI must run before syncPaymentUI, because the done and error states build their
		// button text from lastEpaymentCode, which initUI sets.
		initUI();
		
		boolean driverCanAcceptAutoEpaymentCode = model.getLocalOrderServerInfo().driverCanAcceptAutoEpaymentCode();
		
		U.logOrderEvent("[electronic_payent_screen] driverCanAcceptAutoEpaymentCode: " + driverCanAcceptAutoEpaymentCode);
		
		// The mode is chosen again on every showView, so an earlier processing or error state does
		// not carry over.
		if(!driverCanAcceptAutoEpaymentCode)
		{
			mode = ElectronicPaymentScreen.MODE_NO_AUTO_PAYMENT;
		}
		else
		{
			mode = ElectronicPaymentScreen.MODE_AUTO_PAYMENT_INIT;
		}
		
		syncPaymentUI();
	}

	@Override
	public void teardown()
	{
		// Cancelling the handler makes its pending delayed timeout return early, so it cannot
		// change the mode after the screen is gone.
		super.teardown();
		
		if(callbackHandler != null)
		{
			callbackHandler.cancel();
			callbackHandler = null;
		}
	}
	
	
	//////////////
	// INTERNAL //
	//////////////
	private int mode;
	
	/**
	 * Set on each send-button press and cleared in teardown; its cancel flag is the only thing
	 * that stops the delayed timeout.
	 */
	private _CallbackHandler callbackHandler;
	
	private OrderPaymentInfoBean orderPaymentInfo;
	
	/**
	 * Static, so the count is shared by all instances of the screen and keeps going across
	 * showView calls.
	 */
	static int errorCounter = 0;
	private void initUI()
	{
		orderPaymentInfo = model.getLocalOrderServerInfo().getOrderPaymentInfo();
		// With the simulation flag on, calls where the counter is even drop the info: the first,
		// third and so on show the error panel, and the others show real data.
		if(DevConstants.simulatePaymentInfoErrors)
		{
			if((errorCounter % 2) == 0)
			{
				orderPaymentInfo = null;
			}
			
			errorCounter++;
		}
		
		// Without payment info, the detail panel is replaced by an error message; syncWithView
		// below then leaves every field at "N/A".
		if(orderPaymentInfo == null)
		{
			U.logOrderEvent("[electronic_payent_screen] options: " + orderPaymentInfo);
			L.warn("   (orderPaymentInfo == null) in ElectronicPaymentScreen.initUI");
			// The error string is a format template that receives the app name as its argument.
			String message = String.format(activityContext.getResources().getString(R.string.screen_epayment__error_message), activityContext.getResources().getString(R.string.app_name));
			textViewPaymentDetailsError.setText(message);
			
			panelPaymentDetails.setVisibility(View.GONE);
			panelPaymentDetailsError.setVisibility(View.VISIBLE);
		}
		else
		{
			panelPaymentDetails.setVisibility(View.VISIBLE);
			panelPaymentDetailsError.setVisibility(View.GONE);
			
			// Each of the three price details is dereferenced without a check, so the bean must
			// provide all three whenever it is not null.
			int tip1 = orderPaymentInfo.getPriceDetail1().getTip();
			int tip2 = orderPaymentInfo.getPriceDetail2().getTip();
			int tip3 = orderPaymentInfo.getPriceDetail3().getTip();

			// A tip of 10 is shown as "10%".
			textViewPaymentTips1.setText("" + tip1 + "%");
			textViewPaymentTips2.setText("" + tip2 + "%");
			textViewPaymentTips3.setText("" + tip3 + "%");

			U.logOrderEvent("[electronic_payent_screen] options: [" + orderPaymentInfo.getPriceDetail1().getTip() + " / " + getTotalPaymentForPriceDetails(orderPaymentInfo.getPriceDetail1()) +
					"] [" + orderPaymentInfo.getPriceDetail2().getTip() + " / " + getTotalPaymentForPriceDetails(orderPaymentInfo.getPriceDetail2()) +
					"] [" + orderPaymentInfo.getPriceDetail3().getTip() + " / " + getTotalPaymentForPriceDetails(orderPaymentInfo.getPriceDetail3()) + "] for price: " + orderPaymentInfo.getPrice());
			
			// When all three tips are zero there is nothing to choose, so the tip row is hidden
			// and the init label asks only for a button press. This cast and the one in the other
			// branch need panelSendPaymentCode_Init to be a TextView.
			if(tip1 == 0 && tip2 == 0 && tip3 == 0)
			{
				panelSelectTip.setVisibility(View.GONE);
				panelSelectTipSeparator.setVisibility(View.GONE);
				
				((TextView)panelSendPaymentCode_Init).setText(R.string.screen_epayment__no_tip_press_button_label);
			}
			else
			{
				panelSelectTip.setVisibility(View.VISIBLE);
				panelSelectTipSeparator.setVisibility(View.VISIBLE);
				
				((TextView)panelSendPaymentCode_Init).setText(R.string.screen_epayment__select_tip_and_press_button_label);
			}
		}
		
		// The first tip option is selected by default; this also sets lastEpaymentCode and the
		// shown total before any click.
		syncWithView(panelPaymentTips1);
	}

	
	
	/////////
	// GUI //
	/////////
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			implonClick(view);
		}
	};
	
	/**
	 * The send button returns early so that it never becomes the selected tip view.
	 */
	private void implonClick(View view)
	{
		if(view == buttonSendPaymentCode)
		{
			onButtonSendPaymentCodeClicked();
			return;
		}
		
		syncWithView(view);
	}
	
	
	/**
	 * Clears the selection on all three tip panels and then marks only the given view as selected,
	 * giving single-choice behaviour. It then copies that option's code and total into the views
	 * and into lastEpaymentCode.
	 */
	private void syncWithView(View view)
	{
		panelPaymentTips1.setSelected(false);
		panelPaymentTips2.setSelected(false);
		panelPaymentTips3.setSelected(false);
		view.setSelected(true);
		
		PriceDetailInfoBean selectedPriceDetail = null;
		
		String selectedTipName = "N/A";
		String selectedTipValue = "N/A";
		
		// With no info, selectedPriceDetail stays null and the else branch further down writes
		// "N/A" and clears the code.
		if(orderPaymentInfo == null)
		{
			// do nothing, just let things rest uisng the default data
		}
		else
		{
			int id = view.getId();
			
			if(id == R.id.panelPaymentTips1)
			{
				selectedPriceDetail = orderPaymentInfo.getPriceDetail1();
				selectedTipName = "tip1";
				selectedTipValue = "" + selectedPriceDetail.getTip();
			}
			else if(id == R.id.panelPaymentTips2)
			{
				selectedPriceDetail = orderPaymentInfo.getPriceDetail2();
				selectedTipName = "tip2";
				selectedTipValue = "" + selectedPriceDetail.getTip();
			}
			else
			{
				// Any view whose id is neither tip panel 1 nor 2 falls through to the third price
				// detail.
				selectedPriceDetail = orderPaymentInfo.getPriceDetail3();
				selectedTipName = "tip3";
				selectedTipValue = "" + selectedPriceDetail.getTip();
			}
		}
		
		if(selectedPriceDetail != null)
		{ 
			lastEpaymentCode = selectedPriceDetail.getClientCode();

			txtPaymentCode.setText(selectedPriceDetail.getClientCode());
			String totalPaymentSt = getTotalPaymentForPriceDetails(selectedPriceDetail);
			textViewTotalPayment.setText(totalPaymentSt);
			
			U.logOrderEvent("[electronic_payent_screen] totalPaymentSt: " + totalPaymentSt + " for " + selectedTipName + "(" + selectedTipValue + ")");
		}
		else
		{
			lastEpaymentCode = null;

			txtPaymentCode.setText("N/A");
			textViewTotalPayment.setText("N/A");
		}
	}
	
	
	/**
	 * The total is the internal payment amount plus the remaining amount; for example, 3000 and
	 * 500 give 3500, which is then passed to the currency formatter.
	 */
	private static String getTotalPaymentForPriceDetails(PriceDetailInfoBean priceDetailInfoBean)
	{
		long totalPayment = 0;
		
		totalPayment += priceDetailInfoBean.getInternalPaymentAmount();
		totalPayment += priceDetailInfoBean.getRemainingAmount();
		
		return U.formatCurrencyText(totalPayment);
	}
	
	
	/**
	 * Turns the current mode into panel visibility and control enabling. The three send-code
	 * subpanels use INVISIBLE instead of GONE, so they keep their layout space while the state
	 * changes.
	 */
	private void syncPaymentUI()
	{
		if(!isAutoPaymentMode(mode))
		{
			setEnabledForWholeUI(true);
			
			panelOldPinCodeInfo.setVisibility(View.VISIBLE);
			panelSendPaymentCode.setVisibility(View.GONE);
		}
		else
		{
			panelOldPinCodeInfo.setVisibility(View.GONE);
			panelSendPaymentCode.setVisibility(View.VISIBLE);
			
			// The button text is reset to the plain pay label here; only the done and error cases
			// below replace it.
			buttonSendPaymentCode.setText(R.string.screen_epayment__button_pay_allcaps);
		
			switch(mode)
			{
				case ElectronicPaymentScreen.MODE_AUTO_PAYMENT_INIT:  
				{
					setEnabledForWholeUI(true);
					
					panelSendPaymentCode_Init.setVisibility(View.VISIBLE);
					panelSendPaymentCode_Processing.setVisibility(View.INVISIBLE);
					panelSendPaymentCode_Done.setVisibility(View.INVISIBLE);
					
					break;
				}
				case ElectronicPaymentScreen.MODE_AUTO_PAYMENT_PROCESSING:
				{
					// While processing, the tips and the button are disabled so that the choice
					// and the code cannot change during the upload.
					setEnabledForWholeUI(false);
					
					panelSendPaymentCode_Init.setVisibility(View.INVISIBLE);
					panelSendPaymentCode_Processing.setVisibility(View.VISIBLE);
					panelSendPaymentCode_Done.setVisibility(View.INVISIBLE);
					
					break;
				}
				// Done and error share one presentation: the button shows the sent PIN and the
				// whole UI stays disabled.
				case ElectronicPaymentScreen.MODE_AUTO_PAYMENT_DONE:
				case ElectronicPaymentScreen.MODE_AUTO_PAYMENT_ERROR:
				{
					String panelSendPaymentCodeStr = ViewHelperCommon.formatTwoComponentString(R.string.screen_epayment__button_pay_prefix_pin, "" + lastEpaymentCode);
					buttonSendPaymentCode.setText(panelSendPaymentCodeStr);
					
					setEnabledForWholeUI(false);
					
					panelSendPaymentCode_Init.setVisibility(View.INVISIBLE);
					panelSendPaymentCode_Processing.setVisibility(View.INVISIBLE);
					panelSendPaymentCode_Done.setVisibility(View.VISIBLE);
					
					break;
				}
			}
		}
	}
	
	
	/**
	 * The tip panels are disabled together with the button, so no tip can be changed once the code
	 * is in flight or finished.
	 */
	private void setEnabledForWholeUI(boolean isEnabled)
	{
		buttonSendPaymentCode.setEnabled(isEnabled);
		panelPaymentTips1.setEnabled(isEnabled);
		panelPaymentTips2.setEnabled(isEnabled);
		panelPaymentTips3.setEnabled(isEnabled);
	}
	
	
	
	///////////
	// LOGIC //
	///////////
	private void onButtonSendPaymentCodeClicked()
	{
		// The UI switches to processing before the upload starts, so the controls are already
		// locked when the request goes out.
		mode = ElectronicPaymentScreen.MODE_AUTO_PAYMENT_PROCESSING;
		syncPaymentUI();
		
		callbackHandler = new _CallbackHandler();
		U.logOrderEvent("[electronic_payent_screen] uploadEpaymentCode");
		// The uploaded code is whatever syncWithView last stored.
		callbackHandler.uploadEpaymentCode(lastEpaymentCode);
	}

	
	/**
	 * Reached only from the handler's timeout when the handler has not been cancelled.
	 */
	private void onEpaymentCodeUploadTimeout()
	{
		U.logOrderEvent("[electronic_payent_screen] onEpaymentCodeUploadTimeout");
		
		mode = ElectronicPaymentScreen.MODE_AUTO_PAYMENT_ERROR;
		syncPaymentUI();
	}

	
	/**
	 * Example: 991 returns false, and any of 992 through 995 returns true.
	 */
	private static boolean isAutoPaymentMode(int aMode)
	{
		return ((aMode == MODE_AUTO_PAYMENT_INIT) || (aMode == MODE_AUTO_PAYMENT_PROCESSING) || (aMode == MODE_AUTO_PAYMENT_DONE) || (aMode == MODE_AUTO_PAYMENT_ERROR));
	}

	

	///////////////
	// INT CLASS //
	///////////////
	private class _CallbackHandler
	{
		/**
		 * Once set, the handler's delayed timeout becomes a no-op.
		 */
		private boolean isCanceled;
		
		private void uploadEpaymentCode(String epaymentCode)
		{
			// A delayed timeout is scheduled before the request is sent, and when it fires after
			// 5000 ms it moves the screen to the error mode unless the handler has been cancelled
			// by then.
			int TIMEOUT_FOR_ERROR_SCREEN_MS = 5000;
			
			U.postToUIThreadDelayed(new Runnable()
			{
				public void run()
				{
					onTimeout();
				}
			}, TIMEOUT_FOR_ERROR_SCREEN_MS);
			
			IFinishTaskCallback<Object> callback = new IFinishTaskCallback<Object>()
			{
				@Override
				public void onTaskComplete(boolean isSuccess, Throwable exeption, Object result)
				{
					send_epayment_code_implonTaskComplete(isSuccess, exeption, result);
				}
			};
			
			// The upload result arrives through the callback and goes to
			// send_epayment_code_implonTaskComplete.
			singletonsHolder.tasksHelper.send_epayment_code(epaymentCode, callback);
		}
		
		private void send_epayment_code_implonTaskComplete(boolean isSuccess, Throwable exeption, Object result)
		{
		}
		
		
		private void onTimeout()
		{
			// This guard is how teardown stops the pending timeout from acting on a screen that
			// has already been torn down.
			if(isCanceled)
			{
				return;
			}
			
			onEpaymentCodeUploadTimeout();
			
			// Marks the handler as used up after it has acted, so the timeout cannot act again.
			cancel();
		}
		
		
		private void cancel()
		{
			isCanceled = true;
		}
	}
	
}
