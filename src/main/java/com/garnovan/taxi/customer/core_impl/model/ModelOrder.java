/*
 * Keeps one order request as a context attribute under a private key, so only these two methods
 * can write or read it; the getter returns what was last set.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.api_impl.ModelStateContext;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;

public abstract class ModelOrder extends ModelStateContext {

	private static final String ORDER_TO_SEND_TO_SERVER = "ORDER_TO_SEND_TO_SERVER";

	public ModelOrder() {
		super();
	}

	public void setOrderToSendOnceOnS2DMConnect(OrderRequestBean pOrder) {
		context_setAttribute(ORDER_TO_SEND_TO_SERVER, pOrder);
	}

	public OrderRequestBean getOrderToSendOnceOnS2DMConnect() {
		return (OrderRequestBean) context_getAttribute(ORDER_TO_SEND_TO_SERVER);
	}

}
