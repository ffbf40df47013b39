/*
 * Seeds twelve served trips and one card top-up, then checks that trip history first lists ten
 * rows and all twelve once the period is widened to This month, opens a trip's and a driver's
 * details, and finally opens the single transaction's details. Each return uses the toolbar button
 * and waits for the list title before the next step.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: trip history (last 10, then more with a longer period), trip details; transactions and a transaction's details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private static final String USER = "test@example.com";

	@Test
	public void tripsAndTransactionsWithMoreAndDetails() {
		backend();
		String[] to = {"Zoo", "Mall West", "Central Market", "University"};
		int[] ids = new int[12];
		// Trip i runs from City Hall, or from Zoo when i is 10, to to[i % 4]; so trip 10 goes Zoo
		// to Central Market since 10 % 4 = 2, the row whose price is asserted below.
		for (int i = 0; i < 12; i++) ids[i] = backend().serveTrip(USER, i == 10 ? "Zoo" : "City Hall", to[i % 4], 12 - i);
		backend().topUpFromCard(USER, "VISA **** 4242", 1000);
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");

		menu("Trips", "Trip history");
		waitForText("TRIP HISTORY");
		assertEquals(10, ((ListView) visible(R.id.listMain)).getCount());
		assertTrue(allTexts().toString(), allTexts().contains("10.20 BGN")); // Zoo to Central Market, 1020 cents
		((Toolbar) MainActivityTmp.instance.findViewById(R.id.toolbarMainActivity)).showOverflowMenu();
		tap("This month");
		waitFor("all 12 trips", () -> ((ListView) visible(R.id.listMain)).getCount() == 12, 20000);

		tap("Trip");
		waitForText("TRIP");
		assertTrue(allTexts().toString(), allTexts().containsAll(java.util.List.of("Main Street 33, City Hall", "University Boulevard 15, University", "Ivan Petrov", "CA 1011 AB")));
		// ids[11] is the last seeded trip; the detail's id line must start with it followed by " /
		// ", so tapping Trip is expected to open that trip.
		assertTrue(allTexts().stream().anyMatch(t -> t.startsWith(ids[11] + " / ")));
		toolbarButton();
		waitForText("TRIP HISTORY");
		((ListView) visible(R.id.listMain)).getChildAt(0).findViewById(R.id.panelDriverPhoto).performClick();
		waitForText("DRIVER");
		assertTrue(allTexts().toString(), allTexts().contains("Ivan Petrov"));
		toolbarButton();
		waitForText("TRIP HISTORY");
		toolbarButton();

		menu("Payments", "Transactions");
		waitForText("TRANSACTIONS");
		assertEquals(1, ((ListView) visible(R.id.listMain)).getCount());
		tap("Top-up from card");
		waitForText("TRANSACTION");
		assertTrue(allTexts().toString(), allTexts().containsAll(java.util.List.of("Top-up from card", "10.00 BGN")));
	}
}
