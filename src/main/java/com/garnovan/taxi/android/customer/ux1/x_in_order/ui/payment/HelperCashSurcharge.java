/*
 * Fills a view that splits an order's actual payment into its electronic and cash parts. The
 * constructor does all the work at once, reading the amounts from the model, formatting them as
 * currency and showing them. For electronic orders it also shows a logo for the part paid from the
 * account and a logo for the part paid by PIN.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.PaymentTypes;

public class HelperCashSurcharge
{
	private SingletonsHolder singletonsHolder;
	private View view;

	
	public HelperCashSurcharge(SingletonsHolder singletonsHolder, View view)
	{
		this.singletonsHolder = singletonsHolder;
		this.view = view;
		
		setupView();
	}
	
	
	private void setupView()
	{
		Model model = singletonsHolder.model;
		
		long actualEPayment = model.getLocalOrderServerInfo().getActualEPayment();
		long actualCashPayment = model.getLocalOrderServerInfo().getActualCashPayment();
		
		String actualEPaymentSt = U.formatCurrencyText(actualEPayment);
		String actualCashPaymentSt = U.formatCurrencyText(actualCashPayment);
		
		TextView textView0 = V.findById(view, R.id.textView0);
		TextView textView1 = V.findById(view, R.id.textView1);
		TextView textView2 = V.findById(view, R.id.textView2);
		TextView textView3 = V.findById(view, R.id.textView3);
		
		// Each amount label is shown only when the formatter returns text; otherwise it keeps the
		// visibility it has in the layout.
		if(actualEPaymentSt != null)
		{
			textView1.setText(actualEPaymentSt);
			textView1.setVisibility(View.VISIBLE);
		}
		
		if(actualCashPaymentSt != null)
		{
			textView3.setText(actualCashPaymentSt);
			textView3.setVisibility(View.VISIBLE);
		}
		
		// The source logos and their panel are shown only for electronic orders.
		if(model.getLocalOrderServerInfo().getOrderPaymentType() == PaymentTypes.ELECTRONIC)
		{
			long ePaymentFromAccount = model.getLocalOrderServerInfo().getePaymentFromAccount();
			long ePaymentFromPIN = model.getLocalOrderServerInfo().getePaymentFromPIN();
			int ePaymentFromPINStatus = model.getLocalOrderServerInfo().getePaymentFromPINStatus();
			int typeOfPINUsed = model.getLocalOrderServerInfo().gettypeOfPINUsed();
			
			// A logo is shown only for a source that covered a positive amount, so a zero share
			// leaves that logo unchanged.
			if(ePaymentFromAccount > 0)
			{
				ImageView imageViewEpayLogo = V.findById(view, R.id.imageViewEpayLogo1);
				imageViewEpayLogo.setVisibility(View.VISIBLE);
				imageViewEpayLogo.setImageResource(R.drawable.icon_epay_type_mini_taxistars);
			}

			if(ePaymentFromPIN > 0)
			{
				// The PIN logo's resource id is chosen from the PIN payment status and the PIN
				// type that was used.
				int logoId = HelperRateOrder.getPINIcon(ePaymentFromPINStatus, typeOfPINUsed, "");
				
				ImageView imageViewEpayLogo = V.findById(view, R.id.imageViewEpayLogo2);
				imageViewEpayLogo.setVisibility(View.VISIBLE);
				imageViewEpayLogo.setImageResource(logoId);
			}

			view.findViewById(R.id.panelEpaymantFrom).setVisibility(View.VISIBLE);
		}
	}
	
	
}
