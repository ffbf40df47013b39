/*
 * Posts and removes the one system notification that tells the user a voice message arrived.
 * showVoiceMessageNotification builds a notification whose tap opens the main activity, creating
 * its channel first on Android 8.0 and later. It posts the notification under the fixed id
 * NOTIFICATION_VOICE_MESSAGE_ID, so a repeat call replaces the earlier one instead of stacking.
 * clearVoiceMessageNotification cancels that same id.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class VoiceMessagesSystemNotificationHelper {
	/**
	 * Shared by posting and cancelling. Another notification from this app posted with the same id
	 * would replace this one.
	 */
	public static final int NOTIFICATION_VOICE_MESSAGE_ID = 2017;
	private static final String NOTIFICATION_VOICE_MESSAGE_CHANNEL_ID = "voice_messages";
	
	public static void showVoiceMessageNotification() {
    	Context context = TaxiCustomerApplication00.getContext();

    	Intent showIntent = new Intent(context, UIConfigData.uxconfig_class_TaxiCustomerActivityMain);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Android 12 and later require a mutability flag on PendingIntents. FLAG_UPDATE_CURRENT
		// lets a repeat call refresh an existing matching intent instead of creating a new one.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(context, 0, showIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Spanned contentTitle = U.ygetHtml(R.string.app_name);
		Spanned contentText = U.ygetHtml(R.string.common__voice_message_received);
		Spanned tickerText = U.ygetHtml(R.string.common__voice_message_received);
		NotificationManager mNotificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0. Creating one that already exists only updates its
		// name, so doing it on every call keeps the user's channel settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_VOICE_MESSAGE_CHANNEL_ID,
					context.getString(R.string.common__voice_message_received), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_VOICE_MESSAGE_CHANNEL_ID)
			    .setSmallIcon(R.drawable.app_notification_icon_small)
			    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_icon_large))
			    .setTicker(tickerText)
			    .setContentTitle(contentTitle)
			    .setContentText(contentText)
    			.setPriority(NotificationCompat.PRIORITY_LOW)
    			.setSound(alarmSound)
			    .setAutoCancel(true);

		mBuilder.setContentIntent(resultPendingIntent);

		// Auto-cancel removes the notification once the user taps it, and
		// clearVoiceMessageNotification removes it otherwise.
		mNotificationManager.notify(NOTIFICATION_VOICE_MESSAGE_ID, mBuilder.build());
		
		
	}
	public static void clearVoiceMessageNotification() {
    	Context context = TaxiCustomerApplication00.getContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_VOICE_MESSAGE_ID);  
	}

}
