/*
 * Abstract base for the sub-screen shown while an order is under way, visible in the
 * driving-to-client, on-start and travelling states; subclasses must refresh their UI and lock
 * buttons during server operations.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.order_in_progress;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;

public abstract class OrderInProgressMainSubScreen extends AbstractUXScreen
{
	public OrderInProgressMainSubScreen(SingletonsHolder singletonsHolder, int layoutResourceId)
	{
		super(singletonsHolder, layoutResourceId);
		visibleStates.add("TAXI_ORDER_DRIVING_TO_CLIENT");
		visibleStates.add("TAXI_ORDER_ON_START");
		visibleStates.add("TAXI_ORDER_TRAVELLING");
	}
	
	
	public abstract void invalidateUI();
	public abstract void setServerOperationInProgressForButtons(boolean isServerOperationInProgress);
}
