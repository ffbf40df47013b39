package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: at the trip's end the driver asks for electronic payment; the customer picks a 10% tip and sends its code; the stand-in takes it from the balance. */
@RunWith(RobolectricTestRunner.class)
public class OrderElectronicPaymentTest {
	@Test
	public void paymentCodeIsAccepted() {
		backend().setElectronicPayment(true);
		homeWithDestination();
		orderUntilDriverAssigned();
		click("CLOSE");
		while (!backend().advanceOrder(USER).equals("ORD_EL_PAYMENT_CONFIRM_WAITING")) pump(200);
		waitForText("Electronic payment");
		waitForText("10%");
		tapId(R.id.panelPaymentTips2);
		waitForText("4.40 BGN");
		tapId(R.id.buttonSendPaymentCode);
		waitForText("Tap the stars to rate your trip");
		assertNotNull(visible(), find(MainActivityTmp.instance, "4.40 BGN"));
		assertEquals(2000 - 440, backend().getBalance(USER));
	}
}
