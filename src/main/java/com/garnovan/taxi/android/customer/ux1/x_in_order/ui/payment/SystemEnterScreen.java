/*
 * Screen for the order system-enter state. On each show it centres the map on the order start with
 * value 14 and sets the temporary overlay mode to 2. Teardown calls the superclass first and then
 * sets the overlay mode to 0, so showView and teardown work as a pair.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.customer.lib.MapCenterMode;

public class SystemEnterScreen extends AbstractUXScreen
{

	// ----------------------------------------------------------------------------------------------------------------------------------
	public SystemEnterScreen(final SingletonsHolder singletonsHolder)
	{
		super(singletonsHolder, R.layout.screen_in_order_system_enter_exit);

		visibleStates.add("TAXI_ORDER_SYSTEM_ENTER");
	}

	@Override
	protected void createView()
	{
		super.createView();
	}

	@Override
	public void showView()
	{
		super.showView();

		// Both calls go through the shared map wrapper, so they affect the map used by other
		// screens too.
		MainActivityTmp.getMapWrapper().setMapCenterMode(MapCenterMode.ORDER_START, 14);
		MainActivityTmp.getMapWrapper().setTmpOverlayMode(2);
	}

	@Override
	public void teardown()
	{
		super.teardown();
		// Runs after super.teardown and puts the overlay mode back to 0 after showView set it to
		// 2.
		MainActivityTmp.getMapWrapper().setTmpOverlayMode(0);
	}
}
