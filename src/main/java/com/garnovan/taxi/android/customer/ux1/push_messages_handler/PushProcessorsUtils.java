/*
 * Posts a notification that opens the main customer activity when tapped. showNotification builds
 * the tap intent and, on Android 8 and later, makes sure the "push_messages" channel exists. It
 * then builds the notification and posts it under one fixed id.
 */
package com.garnovan.taxi.android.customer.ux1.push_messages_handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;

public class PushProcessorsUtils
{
  /**
   * Every call posts under this id, so a newer push replaces the previous notification instead of
   * adding another.
   */
  public static final int NOTIFICATION_DEFAULT_ID = 1081;

  private static final String PUSH_CHANNEL_ID = "push_messages";

  public static void showNotification(Context context, String title, String contentTitle, String contentText)
  {
    Intent notificationIntent = new Intent(context, UIConfigData.uxconfig_class_TaxiCustomerActivityMain);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and updates
    // it in place. FLAG_IMMUTABLE states the mutability that Android 12 and later require every
    // pending intent to declare.
    PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // Creating a channel whose id already exists does not add a second one, so doing this on
      // every push is harmless. On Android 8 and later the channel's default importance, not
      // setPriority below, decides how the notification is presented.
      NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, "Push messages", NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID);
    // setAutoCancel removes the notification once it is tapped. The priority and sound set here
    // apply on versions that have no channels.
    builder = builder
        .setSmallIcon(R.drawable.app_notification_icon_small)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_icon_large))
        .setTicker(title)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setSound(soundUri)
        .setAutoCancel(true);
    builder.setContentIntent(intent);

    Notification notification = builder.build();
    notificationManager.notify(NOTIFICATION_DEFAULT_ID, notification);
  }
}
