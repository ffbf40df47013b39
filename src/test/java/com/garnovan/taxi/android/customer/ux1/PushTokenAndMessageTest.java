/*
 * Logs in and waits until the local backend has FCM_TOKEN as the user's device token. It then
 * imitates an incoming data message: a RECEIVE broadcast reaches the app's push receiver, which
 * starts the messaging service. The test builds that service from the captured intent and checks
 * the notification it posts: title and text from the "data_v1" JSON, on a channel that exists.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.garnovan.taxi.android.customer.ux1.push_messages_handler.PushProcessorsUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenAndMessageTest {
	@Test
	public void tokenFromStartIsSentAtLoginAndAPushPostsItsNotification() {
		Application app = RuntimeEnvironment.getApplication();
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		// The token reaches the backend some time after login, so this polls for up to 30 seconds.
		waitFor("the token registered at login", () -> FCM_TOKEN.equals(backend().getDeviceToken("test@example.com")), 30000);

		// FCM delivers a high-priority data message: Google Play services broadcasts it to the app's push receiver
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
				.putExtra("from", app.getString(R.string.gcm_defaultSenderId)).putExtra("google.message_id", "0:1700000000000001")
				.putExtra("data_v1", "{\"type\":\"plain\",\"title\":\"Your taxi\",\"message\":\"Your driver is near\"}");
		app.sendBroadcast(push);
		// A one-element array lets the lambda below keep the service intent it finds.
		Intent[] start = new Intent[1];
		waitFor("the messaging service started", () -> {
			// Drains every recorded started-service intent and keeps the last one with the
			// messaging-event action; the others are dropped.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) if ("com.google.firebase.MESSAGING_EVENT".equals(i.getAction())) start[0] = i;
			return start[0] != null;
		}, 10000);
		assertEquals(app.getPackageName(), start[0].getPackage());
		// Robolectric only records started services, so the service is created and started here
		// with the captured intent.
		Robolectric.buildService(TaxiFirebaseMessagingService.class, start[0]).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		waitFor("the message's notification", () -> shadowOf(nm).getNotification(PushProcessorsUtils.NOTIFICATION_DEFAULT_ID) != null, 10000);
		// The notification is looked up by the default id that the push handling uses for this
		// message.
		Notification n = shadowOf(nm).getNotification(PushProcessorsUtils.NOTIFICATION_DEFAULT_ID);
		assertEquals("Your taxi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your driver is near", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue("Android 8+ shows only a notification on a created channel", n.getChannelId() != null && nm.getNotificationChannel(n.getChannelId()) != null);
	}
}
