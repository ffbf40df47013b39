package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22 error path: the payment processor refuses the code; the payment screen shows the error and nothing is charged. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentCodeRefusedTest {
	@Test
	public void refusedCodeShowsError() {
		backend().setElectronicPayment(true);
		backend().setPaymentCodesRefused(true);
		homeWithDestination();
		orderUntilDriverAssigned();
		click("CLOSE");
		while (!backend().advanceOrder(USER).equals("ORD_EL_PAYMENT_CONFIRM_WAITING")) pump(200);
		waitForText("Electronic payment");
		tapId(R.id.buttonSendPaymentCode);
		pump(2000);
		// no confirmation comes: after its 5 s wait the screen shows the sent code as not accepted
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Button pay = (Button) visible(R.id.buttonSendPaymentCode);
		assertTrue(pay.getText().toString(), pay.getText().toString().startsWith("Payment code:"));
		assertFalse(pay.isEnabled());
		assertEquals(2000, backend().getBalance(USER));
		assertEquals("ORD_EL_PAYMENT_CONFIRM_WAITING", backend().getOrderState(USER));
	}
}
