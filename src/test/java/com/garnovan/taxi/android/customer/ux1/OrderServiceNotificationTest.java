package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** J40/J41: during the order the app's service is in the foreground with its notification; a tap on it returns to the activity. */
@RunWith(RobolectricTestRunner.class)
public class OrderServiceNotificationTest {
	@Test
	public void foregroundNotificationTapReturnsToOrder() throws Exception {
		TaxiCustomerService service = hostRunsAppService();
		homeWithDestination();
		orderUntilDriverAssigned();
		click("CLOSE");
		Notification n = Shadows.shadowOf(service).getLastForegroundNotification();
		assertNotNull(n);
		assertEquals("Your order is being followed", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1010, Shadows.shadowOf(service).getLastForegroundNotificationId());
		// the user leaves the app, then taps the notification: the OS brings the running activity back with the intent
		MainActivityTmp activity = MainActivityTmp.instance;
		controller.pause().stop();
		n.contentIntent.send();
		Intent tap = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TaxiCustomerActivityMain.class.getName(), tap.getComponent().getClassName());
		controller.newIntent(tap).restart().resume();
		waitForText("Taxi arrives in");
		assertEquals(activity, MainActivityTmp.instance);
	}
}
