/*
 * Sends the order configured in the model. It first logs the server, the user, the request bean
 * fields and the environment. Next it clears the price estimation cache and schedules a reset of
 * the common panel stack for its next show. Finally it passes the request bean, wrapped in a
 * LocalOrderRequestWrapper with a null second argument, to tasksHelper.sendNewOrder.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestWrapper;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.common_stack.CommonPanelStackScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class HelperOrderSend {

	static void sendConfiguredOrder(SingletonsHolder singletonsHolder) {
		Model model = singletonsHolder.model;

		OrderRequestBean requestBean = model.getLocalOrderRequestInfo().getServerRequestBean();

		//
		// logging
		//
		U.logOrderEvent(
				"[confirm_order] call sendNewOrder [server: " + DevConstants.env_server_name + ", user: "
						+ singletonsHolder.preferences.getCustomerUsername() + "]");
		// The process id is logged as the literal 1, and the same 1 is used to fetch the area and
		// service debug info.
		U.logOrderEvent("[confirm_order]"
				+ " serviceId: " + requestBean.getAreaServiceID()
				+ ", processId: " + 1
				+ ", area: " + model.getLocalServiceCoverageInfo().getCityDebugInfoForProcess(1)
				+ ", services: " + model.getLocalServiceCoverageInfo().getAreaServicesDebugInfoForProcess(1));
		U.logOrderEvent("[confirm_order] getOrderPreferences: ]" + requestBean.getOrderPreferences() + "[, getNote: ]"
				+ requestBean.getNote() + "[");
		U.logOrderEvent("[confirm_order] getServiceTariffParameters: " + requestBean.getServiceTariffParameters());
		U.logOrderEvent("[confirm_order] getDeviceLocationLsb: " + model.getDeviceLocationLsb());
		U.dumpEnvInfo(3000L);

		//
		// cleared before the order is sent
		//
		PriceEstimationCache.reset();

		//
		// reset the stack on its next show
		//

		CommonPanelStackScreen.theStackScreen.scheduleStackResetOnNextShow();

		//
		// order is sent out finally
		//

		singletonsHolder.tasksHelper.sendNewOrder(new LocalOrderRequestWrapper(requestBean, null));
	}

}
