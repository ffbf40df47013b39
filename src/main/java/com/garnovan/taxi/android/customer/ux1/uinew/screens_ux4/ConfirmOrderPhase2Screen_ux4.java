/*
 * Warning step shown before an order is sent. The params are cast to a
 * HelperCancelProtection.WARNING, and syncPanels makes exactly one of the three warning panels
 * visible for that value. Pressing the round confirm button logs the action and hands off to
 * HelperOrderSend to send the configured order.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.View;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.HelperCancelProtection;
import com.garnovan.taxi.android.customer.ux4.R;

//
//
//
//
public class ConfirmOrderPhase2Screen_ux4 extends AbstractUXScreen {

	private View panelWarnNewUser;
	private View panelWarnCancelLevel1;
	private View panelWarnCancelLevel2;

	private HelperCancelProtection.WARNING warnType;

	public ConfirmOrderPhase2Screen_ux4(SingletonsHolder singletonsHolder, Object params) {
		super(singletonsHolder, R.layout.screen_ux4_pre_order_warn);

		screenDebugPrefix = "screen_confirm_order_warn";
		logScreenExit = true;

		// Params must be a WARNING value: another type fails this cast, and null fails later when
		// syncPanels switches on it.
		warnType = (HelperCancelProtection.WARNING) params;
	}

	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_pre_order_warn__title_allcaps);

		panelWarnNewUser = findById(R.id.panelWarnNewUser);
		panelWarnCancelLevel1 = findById(R.id.panelWarnCancelLevel1);
		panelWarnCancelLevel2 = findById(R.id.panelWarnCancelLevel2);
		buttonRoundButtonType3 = findById(R.id.buttonRoundButtonType3);

		buttonRoundButtonType3.setOnClickListener(onClickListener);

		syncPanels();
	}

	/**
	 * Each branch sets all three panels, so the visible one never depends on the layout defaults.
	 */
	private void syncPanels() {
		switch (warnType) {
		case WARN_CANCEL_LEVEL_1:
			panelWarnNewUser.setVisibility(View.GONE);
			panelWarnCancelLevel1.setVisibility(View.VISIBLE);
			panelWarnCancelLevel2.setVisibility(View.GONE);
			break;

		case WARN_CANCEL_LEVEL_2:
			panelWarnNewUser.setVisibility(View.GONE);
			panelWarnCancelLevel1.setVisibility(View.GONE);
			panelWarnCancelLevel2.setVisibility(View.VISIBLE);
			break;

		// Any value other than the two cancel levels shows the new-user warning.
		default:
			panelWarnNewUser.setVisibility(View.VISIBLE);
			panelWarnCancelLevel1.setVisibility(View.GONE);
			panelWarnCancelLevel2.setVisibility(View.GONE);
			break;
		}
	}

	private void implonClick(View v) {
		if (v == buttonRoundButtonType3) {
			logScreenEvent("action - 'confirm'");
			onOrderConfirmPressed();
		}
	}

	/**
	 * The order is sent straight away with no further check on this screen.
	 */
	private void onOrderConfirmPressed() {
		HelperOrderSend.sendConfiguredOrder(singletonsHolder);
	}

	//
	//
	//

	private View buttonRoundButtonType3;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			implonClick(view);
		}
	};
}
