/*
 * Static information screen that only sets its title and logs an init event. Its content comes
 * entirely from the screen_info_need_one_epayment layout, and ownership handling is left to
 * AbstractUXScreen.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;

public class NeedOneEpaymentInfoScreen extends AbstractUXScreen {

	public NeedOneEpaymentInfoScreen(SingletonsHolder singletonsHolder, Object custom) {
		super(singletonsHolder, R.layout.screen_info_need_one_epayment);

		this.screenDebugPrefix = "screen_info_need_one_epayment";
		this.logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_need_one_epayment_info__title_allcaps);

		logScreenEvent("init");
	}
	
	@Override
	public void onGotScreenOwnership() {
		super.onGotScreenOwnership();
	}

}
