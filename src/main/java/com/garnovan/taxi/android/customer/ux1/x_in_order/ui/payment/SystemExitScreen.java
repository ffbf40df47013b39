/*
 * Screen for the order system-exit state. It reuses the enter/exit layout and registers only its
 * state name, with no map centring or overlay changes, unlike SystemEnterScreen.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;

public class SystemExitScreen extends AbstractUXScreen
{
	// ----------------------------------------------------------------------------------------------------------------------------------
	public SystemExitScreen(final SingletonsHolder singletonsHolder)
	{
		super(singletonsHolder, R.layout.screen_in_order_system_enter_exit);
		// Ties this screen to a single state name.
		visibleStates.add("TAXI_ORDER_SYSTEM_EXIT");
	}
	// ----------------------------------------------------------------------------------------------------------------------------------
}
