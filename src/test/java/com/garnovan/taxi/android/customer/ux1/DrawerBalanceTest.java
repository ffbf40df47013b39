/*
 * Logs in and opens the drawer to read 20.00 BGN. It closes the drawer with a touch and raises the
 * balance in the backend, then reopens it to read the new value.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertNull;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28: the drawer header shows the account balance, loaded again from the stand-in each time the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerBalanceTest {
	private static final String USER = "test@example.com";

	@Test
	public void drawerHeaderShowsTheCurrentBalance() {
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");
		menu();
		waitForText(USER);
		waitForText("Balance: 20.00 BGN");

		View decor = MainActivityTmp.instance.getWindow().getDecorView();
		// A touch 8 px from the right edge, halfway down, lands outside the drawer. The assertNull
		// then confirms the header is gone.
		touch(decor.getWidth() - 8, decor.getHeight() / 2);
		assertNull(find(MainActivityTmp.instance, "Balance: 20.00 BGN"));
		// The balance is in hundredths: 3550 is shown as "35.50 BGN".
		backend().setBalance(USER, 3550);
		menu();
		waitForText("Balance: 35.50 BGN");
	}
}
