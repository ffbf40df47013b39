package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27, error path: the stand-in refuses the top-up (the card's issuer declines it); the app says so and the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class TopupRefusedTest {
	private static final String USER = "test@example.com";

	@Test
	public void refusedTopupShowsTheFailureAndLeavesTheBalance() {
		backend();
		String card = backend().addPaymentCard(USER);
		backend().declineCard(USER, card);
		OrderSteps.openTopUp(card);
		tapId(R.id.panelButtonBottomAction);
		tap("CONFIRM");

		waitFor("the refusal", () -> allTexts().contains("The top-up failed (code 401)."), 20000);
		assertEquals(2000, backend().getBalance(USER));
		tap("OK");
		waitForText("TOP UP");
	}
}
