/*
 * Puts two cards for one user at the local backend and opens the card list from the drawer. Each
 * row's popup menu is used twice: first to make the second card the default, then to remove the
 * first. The row check mark and the backend list are compared after each step; the backend marks
 * the default card with a leading "*".
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: the drawer's payment cards list; a card set as the default, another removed. */
@RunWith(RobolectricTestRunner.class)
public class PaymentInstrumentsTest {
	private static final String USER = "test@example.com";

	@Test
	public void listsCardsSetsTheDefaultAndRemovesOne() {
		backend();
		String first = backend().addPaymentCard(USER), second = backend().addPaymentCard(USER);
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");

		menu("Payments", "Payment cards");
		assertEquals(View.VISIBLE, row(first).findViewById(R.id.imageViewInstrumentSelected).getVisibility());
		assertEquals(View.GONE, row(second).findViewById(R.id.imageViewInstrumentSelected).getVisibility());

		row(second).findViewById(R.id.panelPopupButton).performClick();
		tap("Use for payments");
		tap("CONFIRM");
		// Setting the default goes through the backend, so the mark is polled for up to 20 seconds
		// rather than asserted at once.
		waitFor("the second card marked as the default", () -> row(second).findViewById(R.id.imageViewInstrumentSelected).getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.GONE, row(first).findViewById(R.id.imageViewInstrumentSelected).getVisibility());
		assertEquals(List.of(first, "*" + second), backend().getPaymentCards(USER));

		row(first).findViewById(R.id.panelPopupButton).performClick();
		tap("Remove");
		tap("CONFIRM");
		// Removal is also confirmed by polling: the first card's text must vanish from the main
		// activity before the backend list is compared.
		waitFor("the first card gone", () -> find(MainActivityTmp.instance, first) == null, 20000);
		assertEquals(List.of("*" + second), backend().getPaymentCards(USER));
	}
}
