/*
 * Registers an already used e-mail through the app's ServiceProxy. The test checks that the reason
 * is ALREADY_REGISTERED and that the existing account keeps its password.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import com.garnovan.easytaxi.services.mappmodel.client.CustomerRegistrationBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error path: registering an e-mail that already has an account is refused with ALREADY_REGISTERED. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProxyRegisterUsedEmailTest {

	@Test
	public void registrationWithUsedEmailIsAlreadyRegistered() {
		// Called only for its side effect; its result is not used.
		AppHost.backend();
		AppHost.pointAppAtBackend();
		CustomerRegistrationBean reg = new CustomerRegistrationBean();
		reg.setEmail("test@example.com");
		reg.setPassword("other1");
		reg.setPromoCode("CITYTAXI");
		reg.setFirstName("Ann");
		reg.setLastName("Other");

		assertEquals("ALREADY_REGISTERED", TaxiCustomerApplication00.getSingletonsHolder().proxy.proxiRegisterTaxistarsAccount(reg).getReasonEx());
		// The account's password is still "secret", not the "other1" sent in the refused
		// registration, so the refusal changed nothing.
		assertEquals("secret", AppHost.backend().getPassword("test@example.com"));
	}
}
