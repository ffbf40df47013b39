/*
 * Builds the in-progress sub-screen for the given holder and enclosing InOrderScreen, so callers
 * can choose which concrete subclass to use.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.order_in_progress;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public interface OrderInProgressMainSubScreenFactory
{
	OrderInProgressMainSubScreen createOrderInProgressMainSubScreen(SingletonsHolder singletonsHolder, final InOrderScreen inOrderScreen);
}
