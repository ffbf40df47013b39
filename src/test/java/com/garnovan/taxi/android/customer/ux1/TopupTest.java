/*
 * Adds a card, opens the top-up screen for it and checks that the amount list offers 10, 20 and 50
 * BGN. The test picks 50, confirms, waits for the success message, checks the backend balance and
 * returns to the payment cards.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: a top-up from a card by one of the server-config amounts (10, 20, 50); the balance grows at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopupTest {
	private static final String USER = "test@example.com";

	@Test
	public void topsUpTheAccountFromACardByAConfiguredAmount() {
		backend();
		String card = backend().addPaymentCard(USER);
		OrderSteps.openTopUp(card);

		tapId(R.id.spinnerAmount);
		// Tapping the spinner opens its list, so all three amounts must be on screen at once.
		assertTrue(allTexts().containsAll(java.util.List.of("10.00 BGN", "20.00 BGN", "50.00 BGN")));
		tap("50.00 BGN");
		tapId(R.id.panelButtonBottomAction);
		tap("CONFIRM");
		waitForText("Your account was topped up with");
		// Balances are in hundredths, so a 50.00 BGN top-up adds 5000. That raises the 2000 the
		// account starts with (as TopupRefusedTest shows) to 7000.
		assertEquals(7000, backend().getBalance(USER));
		tap("OK");
		waitForText("PAYMENT CARDS");
	}
}
