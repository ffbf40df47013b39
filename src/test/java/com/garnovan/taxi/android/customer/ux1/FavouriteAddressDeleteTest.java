package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.LocationSteps.*;
import static org.junit.Assert.assertTrue;

import com.garnovan.taxistars.omg.omg.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** J29: a saved favourite is deleted from the drawer's list through its popup menu, at the stand-in too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class FavouriteAddressDeleteTest {

	@Test
	public void favouriteDeletedFromTheListIsGoneAtTheStandIn() {
		backend().addFavouriteAddress(USER, "Office", "University Boulevard 15", 42.6937, 23.3339);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // the phone has been on for a while
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("Main Street 33");
		openDrawer();
		click("Trips");
		click("Favourite addresses");
		frames(1000);
		waitForText("Office");

		MainActivityTmp.instance.findViewById(R.id.panelPopupButton).performClick();
		frames(300);
		clickPopupRow("Delete");
		waitForText("Delete this address?");
		click("CONFIRM");
		waitForText("You have no saved addresses.");
		assertTrue(backend().getFavouriteAddresses(USER).isEmpty());
	}
}
