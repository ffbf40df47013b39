/*
 * Shows the startup voucher code and its bonus amount stored for the logged-in account, with an OK
 * button that leaves the screen. Both values are looked up in AppPreferences by the account's
 * email each time the view is built.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.View;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class JustGotMoneyOnStartupScreen extends AbstractUXScreen {
	
	private TextView textViewReferralCode;
	private TextView textViewBonusAmount;	

	public JustGotMoneyOnStartupScreen(SingletonsHolder singletonsHolder, Object data) {
		super(singletonsHolder, R.layout.screen_just_got_money_on_startup);
		screenDebugPrefix = "screen_got_money";
		logScreenExit = true;
	}
	
	@Override
	protected void createView() {
		super.createView();
			
		String userAccount = model.getLoggedUserInfo().getEmail();
		
		String amCode = AppPreferences.getStartupVoucherCodeForAccount(userAccount);
		// The bonus is kept as a long, formatted through U.formatCurrencyText for display, and
		// logged raw in the view event.
		long amValue = AppPreferences.getStartupVoucherCodeForAccountBonus(userAccount);				
				
		setScreenTitle(R.string.screen_just_got_money_on_startup__title_allcaps);
		
		textViewReferralCode = (TextView) findById(R.id.textViewReferralCode);
		textViewReferralCode.setText(amCode);
		
		textViewBonusAmount = (TextView) findById(R.id.textViewBonusAmount);
		String amValueText = U.formatCurrencyText(amValue);
		textViewBonusAmount.setText(amValueText);
		
		installActionButton(R.string.dialog_common_button_ok_label);
		
		logScreenEvent("view [" + amValue + "]");
	}

	@Override
	protected void doOnAction() {
		doOnBack("doOnAction - back");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			implonClick(view);
		}
	};
	
	private void implonClick(View view) 
	{
	}
	
}
