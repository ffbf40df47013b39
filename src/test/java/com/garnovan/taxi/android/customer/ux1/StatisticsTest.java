/*
 * Serves one trip dated into last month and two from just now, then opens Payments → Balance. The
 * test checks the balance and this month's count, total and average, then picks "Last month" from
 * the overflow menu and checks that period's count, cost and distance.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: trip totals and the balance for this month, then for last month chosen from the period menu. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private static final String USER = "test@example.com";

	@Test
	public void totalsForTheChosenPeriod() {
		backend();
		int daysIntoMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The offset is (day of month + 1) × 24 × 60. On the 5th it is 6 × 1440 = 8640, which
		// reaches back before the 1st, so this trip counts only under "Last month".
		backend().serveTrip(USER, "City Hall", "Mall West", (daysIntoMonth + 1) * 24 * 60);
		backend().serveTrip(USER, "City Hall", "Zoo", 2);
		backend().serveTrip(USER, "City Hall", "Zoo", 1);
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");

		menu("Payments", "Balance");
		waitFor("this month's totals", () -> visible(R.id.textViewTotalCount) != null, 20000);
		assertEquals("20.00", text(R.id.textViewBalanceCircle));
		// The two recent trips. 18.60 / 2 gives the 9.30 average checked below.
		assertEquals("2", text(R.id.textViewTotalCount));
		assertEquals("18.60 BGN", text(R.id.textViewTotalCost));
		assertEquals("9.30 BGN", text(R.id.textViewAverageCost));

		((Toolbar) MainActivityTmp.instance.findViewById(R.id.toolbarMainActivity)).showOverflowMenu();
		tap("Last month");
		// Waiting until the count reads "1" confirms the period switch has reloaded the totals
		// before they are read.
		waitFor("last month's totals", () -> "1".equals(text(R.id.textViewTotalCount)), 20000);
		assertEquals("6.80 BGN", text(R.id.textViewTotalCost));
		assertEquals("4.0 km", text(R.id.textViewTotalDistance));
	}

	/**
	 * Assumes the view is visible; visible() is what the waits above poll for.
	 */
	private static String text(int id) {
		return ((TextView) visible(id)).getText().toString();
	}
}
