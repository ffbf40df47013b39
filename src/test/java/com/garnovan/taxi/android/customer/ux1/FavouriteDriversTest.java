/*
 * Seeds driver 101 as favourite and 102 as blocked on the backend, checks that each shows only on
 * its own tab, opens both drivers' details, then blocks the favourite through its popup menu.
 * Afterwards the favourites tab must be empty, the backend must hold BLACKLIST for 101 and the
 * blocked tab must list both drivers. The tab helper clicks the tab view at an index of the
 * visible tab widget and lets 200 ms pass.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32: favourite and blocked drivers, a driver's details, and a favourite moved to the blocked list. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteDriversTest {
	private static final String USER = "test@example.com";

	@Test
	public void listsDetailsAndStatusChange() {
		backend();
		backend().setDriverStatus(USER, "101", "FAVOURITE");
		backend().setDriverStatus(USER, "102", "BLACKLIST");
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");

		menu("Trips", "Favourite drivers");
		waitForText("Ivan Petrov");
		assertNull(find(MainActivityTmp.instance, "Georgi Ivanov"));
		// Index 1 is the blocked tab and index 0 the favourites, as the name checks on each side
		// show.
		tab(1);
		waitForText("Georgi Ivanov");
		assertNull(find(MainActivityTmp.instance, "Ivan Petrov"));
		row("Georgi Ivanov").findViewById(R.id.panelDriverPhoto).performClick();
		waitForText("4.60 / 87 votes"); // the rating 4.6 is held as 4.5999...
		toolbarButton();
		waitForText("Georgi Ivanov");
		tab(0);

		row("Ivan Petrov").findViewById(R.id.panelDriverPhoto).performClick();
		waitForText("DRIVER");
		assertTrue(allTexts().toString(), allTexts().containsAll(List.of("Ivan Petrov", "City Taxi", "4.80 / 212 votes", "Remove from favourites")));
		toolbarButton();

		row("Ivan Petrov").findViewById(R.id.panelPopupButton).performClick();
		tap("Block driver");
		waitForText("your blocked drivers");
		tap("OK");
		waitForText("You have no favourite drivers.");
		assertEquals("BLACKLIST", backend().getDriverStatus(USER, "101"));
		tab(1);
		waitForText("Ivan Petrov");
		waitForText("Georgi Ivanov");
	}

	private static void tab(int index) {
		((TabWidget) visible(android.R.id.tabs)).getChildTabViewAt(index).performClick();
		pump(200);
	}
}
