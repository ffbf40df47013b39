/*
 * Seeds one favourite address on the backend, opens the favourites list, deletes the entry through
 * its popup menu and confirm dialog, and asserts both the empty-list message and an empty list on
 * the backend.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.LocationSteps.*;
import static org.junit.Assert.assertTrue;

import com.garnovan.taxistars.omg.omg.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J29: a saved favourite is deleted from the drawer's list through its popup menu, at the stand-in too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class FavouriteAddressDeleteTest {

	@Test
	public void favouriteDeletedFromTheListIsGoneAtTheStandIn() {
		backend().addFavouriteAddress(USER, "Office", "University Boulevard 15", 42.6937, 23.3339);
		openFavouriteAddresses();
		waitForText("Office");

		MainActivityTmp.instance.findViewById(R.id.panelPopupButton).performClick();
		// Draws frames for 300 ms of device time so the popup opened by the button has run before
		// its rows are searched.
		frames(300);
		clickPopupRow("Delete");
		waitForText("Delete this address?");
		click("CONFIRM");
		waitForText("You have no saved addresses.");
		assertTrue(backend().getFavouriteAddresses(USER).isEmpty());
	}
}
