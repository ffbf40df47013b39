/*
 * Pairs a built order request with its area service; those two fields are final, while the
 * volatile post-order screen info and points debug text can be set later and read from other
 * threads.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceMBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;

public class LocalOrderRequestWrapper {
	public final OrderRequestBean order;
	public final AreaServiceMBean areaServiceMBean;

	public volatile InfoHolderForPostOrderScreen infoHolderForPostOrderScreen;
	public volatile String orderPointsDebugInfo;

	public LocalOrderRequestWrapper(OrderRequestBean order, AreaServiceMBean areaService) {
		this.order = order;
		this.areaServiceMBean = areaService;
	}
}
