package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertNull;

import com.garnovan.taxistars.omg.omg.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** J16, empty result: a text search the stand-in finds nothing for shows the list's "nothing found" text instead of suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = ShadowGeocoderWithoutBackend.class)
public class TextSearchFindsNothingTest {

	@Test
	public void searchWithoutMatchesShowsNoAddressesFound() {
		backend();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // the phone has been on for a while
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitForText("Main Street 33");
		click("Where to? (optional)");
		waitForText("Theatre Square 2, National Theatre");

		type(R.id.editTextSearch, "Nowhere Lane 404");
		MainActivityTmp.instance.findViewById(R.id.buttonSearch).performClick();
		waitForText("No addresses found.");
		assertNull(find(MainActivityTmp.instance, "Theatre Square 2, National Theatre"));
		waitForText("DESTINATION");
	}
}
