package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.garnovan.taxi.android.customer.ux1.push_messages_handler.PushProcessorsUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenAndMessageTest {
	static final String GMS = "com.google.android.gms", TOKEN = "fcm-token-of-this-device:APA91b";

	@Test
	public void tokenFromStartIsSentAtLoginAndAPushPostsItsNotification() {
		Application app = RuntimeEnvironment.getApplication();
		deviceHasGooglePlayServicesIssuing(TOKEN);
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitFor("the token registered at login", () -> TOKEN.equals(backend().getDeviceToken("test@example.com")), 30000);

		// FCM delivers a high-priority data message: Google Play services broadcasts it to the app's push receiver
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
				.putExtra("from", app.getString(R.string.gcm_defaultSenderId)).putExtra("google.message_id", "0:1700000000000001")
				.putExtra("data_v1", "{\"type\":\"plain\",\"title\":\"Your taxi\",\"message\":\"Your driver is near\"}");
		app.sendBroadcast(push);
		Intent[] start = new Intent[1];
		waitFor("the messaging service started", () -> {
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) if ("com.google.firebase.MESSAGING_EVENT".equals(i.getAction())) start[0] = i;
			return start[0] != null;
		}, 10000);
		assertEquals(app.getPackageName(), start[0].getPackage());
		Robolectric.buildService(TaxiFirebaseMessagingService.class, start[0]).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		waitFor("the message's notification", () -> shadowOf(nm).getNotification(PushProcessorsUtils.NOTIFICATION_DEFAULT_ID) != null, 10000);
		Notification n = shadowOf(nm).getNotification(PushProcessorsUtils.NOTIFICATION_DEFAULT_ID);
		assertEquals("Your taxi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your driver is near", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** The device's Google Play services: its registration service answers the app's token request. */
	static void deviceHasGooglePlayServicesIssuing(String token) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo gms = new PackageInfo();
		gms.packageName = GMS;
		gms.versionCode = 19_530_000;
		shadowOf(app.getPackageManager()).installPackage(gms);
		HandlerThread t = new HandlerThread("gms");
		t.start();
		Messenger register = new Messenger(new Handler(t.getLooper()) {
			@Override public void handleMessage(Message request) {
				Bundle answer = new Bundle(), data = new Bundle();
				answer.putString("registration_id", token);
				data.putBundle("data", answer);
				Message reply = Message.obtain();
				reply.arg1 = request.arg1;
				reply.setData(data);
				try { request.replyTo.send(reply); } catch (RemoteException e) { throw new IllegalStateException(e); }
			}
		});
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GMS),
				new ComponentName(GMS, GMS + ".gcm.RegisterService"), register.getBinder());
	}
}
