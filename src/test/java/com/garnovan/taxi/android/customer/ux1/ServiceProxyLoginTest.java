package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's ServiceProxy logs in at the backend (form login) and a session call returns the account's profile. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProxyLoginTest {

	@Test
	public void formLoginGivesSessionForProfile() {
		AppHost.backend();
		AppHost.pointAppAtBackend();
		ServiceProxy proxy = TaxiCustomerApplication00.getSingletonsHolder().proxy;

		proxy.setCredentials("email", "test@example.com", "secret");
		proxy.executeFirstSessionEstablishmentRequest();
		assertEquals("test@example.com", proxy.proxiGetProfile().getEmail());
		assertEquals(List.of("test@example.com"), AppHost.backend().getLogins());
	}
}
