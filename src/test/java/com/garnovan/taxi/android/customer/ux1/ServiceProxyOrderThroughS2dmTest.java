/*
 * Takes one order from creation to cash payment. Credentials go into both the ServiceProxy and the
 * app's preferences, the proxy creates an order and reads it back, and a separately built S2DM
 * client connects under the stored username. That client's AndroidS2DMMessageDispatcher calls a
 * dynamic-proxy OrderLifecycleController that records every callback whose name starts with
 * "order". The test waits for the backend to see the S2DM login and then for the payment callback.
 * It then checks the order of the distinct callbacks, that driver positions arrived, and the
 * backend's final order state.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import com.garnovan.core.lib.api.s2dm.S2DMLoginType;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.taxi.android.customer.ux1.s2dm.AndroidS2DMMessageDispatcher;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.android.lib.s2dm_v2.S2DMServiceImpl;
import com.garnovan.taxi.customer.lib.OrderLifecycleController;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An order created through the app's ServiceProxy runs through its S2DM events, as the app's S2DM client and dispatcher read them, to cash payment. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProxyOrderThroughS2dmTest {

	@Test
	public void orderGoesFromDispatchToCashPayment() {
		// Pacing stays at 0 while the order is set up and the client connects. It is raised to 30
		// ms only after the backend reports the S2DM login.
		AppHost.backend().setPaceMillis(0);
		AppHost.pointAppAtBackend();
		SingletonsHolder app = TaxiCustomerApplication00.getSingletonsHolder();
		ServiceProxy proxy = app.proxy;
		proxy.setCredentials("email", "test@example.com", "secret");
		// The username saved here is the one read back for s2dm_connect below.
		app.preferences.setCustomerUsernameAndPassword("test@example.com", "secret", "email", "127.0.0.1");

		OrderRequestBean order = new OrderRequestBean();
		order.setStart(new LocationBean(23.3219, 42.6977));
		order.setEnd(new LocationBean(23.3380, 42.6860));
		order.setAreaServiceID(11); // the backend's "Standard" service
		proxy.proxiCreateOrder(order);
		// Its price sets the amount expected in the payment callback.
		OrderResponseBean created = proxy.proxiGetOrder();

		// the order events the app's dispatcher hands to the order controller (the in-order UI in the app)
		List<String> events = new ArrayList<>();
		OrderLifecycleController controller = (OrderLifecycleController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OrderLifecycleController.class }, (p, m, args) -> {
					// Writes to the list are locked because the dispatcher calls in from another
					// thread. For orderPaymentConfirm the first two arguments are appended, giving
					// for example "orderPaymentConfirm CASH 6.80".
					if (m.getName().startsWith("order")) synchronized (events) { events.add(m.getName() + (m.getName().equals("orderPaymentConfirm") ? " " + args[0] + " " + args[1] : "")); }
					Class<?> r = m.getReturnType();
					// A proxy handler must not return null for a primitive return type, because
					// unboxing would throw. So it returns 0, 0L or false for those. A String
					// method gets back its first argument when that is a String, and "" otherwise.
					return r == String.class ? (args != null && args[0] instanceof String ? args[0] : "") : r == int.class ? 0 : r == long.class ? 0L : r == boolean.class ? false : null;
				});
		S2DMServiceImpl s2dm = new S2DMServiceImpl();
		s2dm.setEndPointConfig(app.configProvider);
		s2dm.setLoginType(S2DMLoginType.CLIENT);
		s2dm.setListener(new AndroidS2DMMessageDispatcher(controller, s2dm));
		s2dm.s2dm_connect(app.preferences.getCustomerUsername());
		// Polls for up to 10000 ms until the backend lists the account as connected over S2DM.
		AppHost.waitFor("S2DM login", () -> AppHost.backend().isS2dmConnected("test@example.com"), 10000);

		AppHost.backend().setPaceMillis(30);
		AppHost.waitFor("payment", () -> { synchronized (events) { return events.stream().anyMatch(e -> e.startsWith("orderPaymentConfirm")); } }, 20000);
		List<String> seen = new ArrayList<>();
		// Driver positions repeat many times, so they are dropped and only the first occurrence of
		// each other name is kept. For example, the events [dispatchNearby, newDriverPosition,
		// taxiDispatched, newDriverPosition] reduce to [dispatchNearby, taxiDispatched].
		for (String e : events) if (!e.equals("orderNewDriverPosition") && !seen.contains(e)) seen.add(e);
		assertEquals(List.of("orderDispatchNearby", "orderTaxiDispatched", "orderOnStart", "orderInTravelling", "orderTripEnded",
				"orderPaymentConfirm CASH " + created.getPrice()), seen);
		// The filter above hides them, so at least one position update is checked for separately.
		assertEquals(true, events.contains("orderNewDriverPosition"));
		assertEquals("CUST_STATE_NA", AppHost.backend().getOrderState("test@example.com"));
	}
}
