/*
 * Supplies the order-in-progress main panel for this UX through the
 * OrderInProgressMainSubScreenFactory interface. It builds an
 * OrderInProgressMainSubScreen_ux4_buttons from the activity holder and the parent screen.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.order_in_progress.OrderInProgressMainSubScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.order_in_progress.OrderInProgressMainSubScreenFactory;

public class OrderInProgressMainSubScreenFactory_ux4 implements OrderInProgressMainSubScreenFactory {

	@Override
	public OrderInProgressMainSubScreen createOrderInProgressMainSubScreen(SingletonsHolder activity, InOrderScreen parentScreen) {
		// A new panel is made on every call; nothing is cached or reused.
		return new OrderInProgressMainSubScreen_ux4_buttons(activity,parentScreen);
	}


}
