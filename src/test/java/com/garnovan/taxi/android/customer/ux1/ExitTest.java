/*
 * Opens the drawer's exit item from a logged-in home screen and asserts that confirming ends the
 * process with status 0 and leaves the main activity finishing.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: Exit, Close the app: confirmed, the activity finishes and the process ends. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void closeTheAppEndsTheProcess() {
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitForText("ORDER");

		menu("Exit", "Close the app");
		waitFor("the question", () -> allTexts().contains("Do you want to exit the app?"), 20000);
		// The activity is captured before the tap so it can still be checked after the exit
		// exception unwinds the try block.
		MainActivityTmp main = MainActivityTmp.instance;
		try {
			tap("CONFIRM");
			pump(1000);
			// Reaching fail means neither tap nor pump threw ProcessExit, which the test treats as
			// the process not ending.
			fail("the process should end");
		} catch (ProcessExit exit) {
			assertEquals(0, exit.status);
		}
		assertTrue(main.isFinishing());
	}
}
