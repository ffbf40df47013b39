/*
 * Logs in with a new account, then opens trip history and transactions from the drawer, each of
 * which should show "No data."
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30, empty case: an account without trips or transactions sees empty lists saying so. */
@RunWith(RobolectricTestRunner.class)
public class EmptyHistoryTest {

	@Test
	public void accountWithoutTripsSeesAnEmptyHistory() {
		backend();
		// A separate account with no trips or transactions is added after the backend is up and
		// before the login uses it.
		backend().addAccount("new@example.com", "secret", "New", "Customer");
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("new@example.com", "secret");
		waitForText("ORDER");

		menu("Trips", "Trip history");
		waitForText("TRIP HISTORY");
		waitForText("No data.");
		toolbarButton();

		menu("Payments", "Transactions");
		waitForText("TRANSACTIONS");
		waitForText("No data.");
	}
}
