/*
 * Creates a favourite by dragging the map until the pin's address appears, names it, renames it
 * from the list, then checks the saved coordinates among the home map's markers and the entry in
 * the destination screen's address picker. Rows read from the backend are Object arrays: the test
 * reads the name at index 1, the address at 2, and latitude and longitude at 3 and 4.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.LocationSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garnovan.taxistars.omg.omg.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** J29: a favourite address created on the map and renamed from the drawer's list; the stand-in keeps it; it shows on the home map and in the destination list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = ShadowGeocoderWithoutBackend.class)
public class FavouriteAddressesTest {

	@Test
	public void favouriteCreatedAndRenamedShowsInListsAndOnTheMap() {
		backend();
		openFavouriteAddresses();
		waitForText("You have no saved addresses.");

		click("ADD ADDRESS");
		// Seven drags, each from 180,300 to 140,150 with 300 ms passing after it, are expected to
		// move the pin onto Market Street 25.
		for (int i = 0; i < 7; i++) {
			drag(180, 300, 140, 150);
			pass(300);
		}
		passUntil("the address under the pin", () -> find(MainActivityTmp.instance, "Market Street 25") != null, 20000);
		click("CONFIRM");
		waitForText("ADDRESS NAME");
		type(R.id.editTextName, "Gym");
		click("SAVE");
		waitForText("Gym");
		List<Object[]> saved = backend().getFavouriteAddresses(USER);
		assertEquals(1, saved.size());
		assertEquals("Market Street 25", saved.get(0)[2]);

		clickListItem("Gym");
		click("CONFIRM");
		type(R.id.editTextName, "Gym and pool");
		click("SAVE");
		waitForText("Gym and pool");
		assertEquals("Gym and pool", backend().getFavouriteAddresses(USER).get(0)[1]);

		back();
		waitForText("Where to? (optional)");
		// The coordinates come from the first save; the rename is expected to keep them, so a
		// home-map marker must still sit exactly there.
		double lat = (Double) saved.get(0)[3], lon = (Double) saved.get(0)[4];
		assertTrue(mapView().getMarkers().stream().anyMatch(m -> m.getPoint().getLatitude() == lat && m.getPoint().getLongitude() == lon));
		click("Where to? (optional)");
		waitForText("DESTINATION");
		Shadows.shadowOf(MainActivityTmp.instance).clickMenuItem(R.id.menuItemSelectFromAddresses);
		waitForText("Gym and pool");
		assertNotNull(find(MainActivityTmp.instance, "Market Street 25"));
	}
}
