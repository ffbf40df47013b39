/*
 * From the confirm screen the test opens the options, switches on more luggage and writes a note.
 * It backs out twice to the confirm screen and checks that both are shown. It then sends the order
 * and reads the last order request the backend received.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the order's options (more luggage) and the note to the driver are shown on the confirm screen and sent with the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderPreferencesTest {
	@Test
	public void luggageAndNoteGoWithTheOrder() {
		homeWithDestination();
		// Pace 0 is set before ORDER, as orderUntilDriverAssigned does.
		backend().setPaceMillis(0);
		click("ORDER");
		waitForText("CONFIRM ORDER");
		click("OPTIONS");
		waitForText("More luggage");
		tapId(R.id.switchPreferencesMoreLuggage);
		tapId(R.id.panelOrderMessage1);
		typeInto(R.id.editTextMessage, "Blue door, 3rd floor");
		// The first back leaves the message editor, and the note then shows on the options screen.
		// The second back returns to the confirm screen.
		pressBack();
		waitForText("Blue door, 3rd floor");
		pressBack();
		waitForText("CONFIRM ORDER");
		assertNotNull(visible(), find(MainActivityTmp.instance, "More luggage"));
		assertNotNull(visible(), find(MainActivityTmp.instance, "Blue door, 3rd floor"));
		sendFromConfirmScreen();
		OrderRequestBean sent = backend().getLastOrderRequest(USER);
		assertEquals("Blue door, 3rd floor", sent.getNote());
		// The luggage switch is sent as one "key,value" pair, while the note travels separately in
		// getNote.
		assertEquals("CAR_CARGO_SPACE,true", sent.getOrderPreferences());
	}
}
