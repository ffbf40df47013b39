/*
 * Keeps the customer service running in the foreground while the S2DM connection is up. init must
 * run first because it supplies the context. The first s2dm_connect binds to the configured
 * customer service, and when the binder arrives onServiceConnected stores the service and promotes
 * it with a persistent notification. Later connects reuse the stored service and promote it
 * directly. s2dm_disconnect only drops the foreground state and leaves the binding in place.
 * androidService is the shared state: null means the service is not bound yet or the binding was
 * lost, and every foreground call checks it.
 */
package com.garnovan.taxi.android.customer.ux1.s2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.A;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerService00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.s2dm_v2.S2DMServiceImpl;

public class CustomerS2DMService extends S2DMServiceImpl
{
  /**
   * Application context taken from the singletons holder in init. Binding and both notification
   * builders use it.
   */
  private Context ctx;
  /**
   * Set only by the binding callbacks. It is cleared when the bound service goes away, so the next
   * connect binds again.
   */
  private Service androidService;
  private SingletonsHolder singletonsHolder;

  @Override
  public void init(Object singletonsHolderObj)
  {
    super.init(singletonsHolderObj);
    singletonsHolder = (SingletonsHolder) singletonsHolderObj;
    ctx = singletonsHolder.application;
  }

  @Override
  public void s2dm_connect(String identity)
  {
    try
    {
      A.reportCommonEvent("customer_s2dm_service.s2dm_connect");

      // The superclass connect runs before any binding, so a failure there aborts before any
      // Android service work.
      super.s2dm_connect(identity);

      if (androidService == null)
      {
        Intent intent = new Intent();
        intent.setClass(ctx, UIConfigData.uxconfig_class_TaxiCustomerService);

        // bindService returns at once and the service arrives later through serviceConnection,
        // which is why the foreground start happens in onServiceConnected. BIND_AUTO_CREATE
        // creates the service if it is not already running.
        boolean bindResult = ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bindResult)
        {
          throw new RuntimeException("ctx.bindService returns false");
        }
      }
      else
      {
        startForeground();
      }
    }
    catch (AppRuntimeException are)
    {
      L.warn("[service] connect - xx", are);
      // AppRuntimeException is rethrown unchanged, so callers see the app's own error type.
      throw are;
    }
    catch (Throwable x)
    {
      L.warn("x in CustomerS2DMService.connect", x);
      // Any other failure, including bindService returning false, is logged and replaced by a
      // plain RuntimeException with a fixed message.
      throw new RuntimeException("x in CustomerS2DMService.connect");
    }
  }

  @Override
  public void s2dm_disconnect() 
  {
    try
    {
      A.reportCommonEvent("customer_s2dm_service.s2dm_disconnect");

      super.s2dm_disconnect();

      if (androidService == null)
      {
        return;
      }
      // Passing true also removes the foreground notification. The binding and androidService
      // stay, so the next connect goes straight to startForeground.
      androidService.stopForeground(true);
    }
    catch (Throwable x)
    {
      L.warn("x in CustomerS2DMService.disconnect", x);
      throw new RuntimeException("x in CustomerS2DMService.disconnect");
    }
  }

  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      androidService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // The cast relies on the bound service returning TaxiCustomerService00's local binder.
      TaxiCustomerService00.LocalTaxiDriverServiceBinder binder = (TaxiCustomerService00.LocalTaxiDriverServiceBinder)service;
      androidService = binder.getService();

      startForeground();
    }
  };

  private void startForeground()
  {
    // Android 8 and later need a notification channel, so that path builds one. Older versions use
    // the framework builder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      startForeground_new();
    }
    else
    {
      startForeground_old();
    }
  }

  private void startForeground_new()
  {
    if (androidService == null)
    {
      return;
    }
    try
    {
      Intent notificationIntent = new Intent(ctx, UIConfigData.uxconfig_class_TaxiCustomerActivityMain);
      // Tapping opens the main activity. CLEAR_TOP with SINGLE_TOP brings an existing instance
      // forward instead of stacking a new one.
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


      NotificationCompat.Builder builder;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        L.warn(" * [notification] new workflow - custom channel");

        String id = DevConstants.env_app_package_name;
        String channelName = U.ygetString(R.string.notification_service_channel_name);
        // The channel id is the app package name. With IMPORTANCE_NONE the platform does not show
        // notifications posted to this channel.
        NotificationChannel notificationChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        builder = new NotificationCompat.Builder(ctx, id);
      }
      else
      {
        L.warn(" * [notification] new workflow - default");
        builder = new NotificationCompat.Builder(ctx);
      }

      Notification notification = builder
        .setContentTitle(U.ygetHtml(R.string.app_name))
        .setContentText(U.ygetHtml(R.string.notification_service_foreground_message))
        .setTicker(U.ygetHtml(R.string.app_name))
        .setSmallIcon(R.drawable.app_notification_icon_small)
        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.app_notification_icon_large))
        .setContentIntent(pendingIntent)
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setCategory(Notification.CATEGORY_SERVICE)
        .build();

      // FLAG_NO_CLEAR keeps a "clear all" action from removing the notification, on top of
      // setOngoing.
      notification.flags |= Notification.FLAG_NO_CLEAR;

      // Both paths use id 1010, so a repeated start replaces the same notification. A failure here
      // is only logged, so connect still succeeds without the foreground state.
      androidService.startForeground(1010, notification);
    }
    catch(Throwable t)
    {
      L.warn("x in CustomerS2DMService.startForeground", t);
    }
  }

  private void startForeground_old()
  {
    if (androidService == null)
    {
      return;
    }
    try
    {
      Intent notificationIntent = new Intent(ctx, UIConfigData.uxconfig_class_TaxiCustomerActivityMain);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

      L.warn(" * [notification] old workflow");

      Notification.Builder builder = new Notification.Builder(ctx);

      builder = builder
        .setContentTitle(U.ygetHtml(R.string.app_name))
        .setContentText(U.ygetHtml(R.string.notification_service_foreground_message))
        .setTicker(U.ygetHtml(R.string.app_name))
        .setSmallIcon(R.drawable.app_notification_icon_small)
        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.app_notification_icon_large))
        .setContentIntent(pendingIntent);

      // The older builder goes through the static wrapper, so the deprecation suppression stays
      // confined to one method.
      Notification notification = CustomerS2DMService.deprecated_getNotification(builder);
      notification.flags |= Notification.FLAG_NO_CLEAR;

      androidService.startForeground(1010, notification);
    }
    catch(Throwable t)
    {
      L.warn("x in CustomerS2DMService.startForeground", t);
    }
  }

  @SuppressWarnings("deprecation")
  public static Notification deprecated_getNotification(Notification.Builder builder)
  {
    return builder.getNotification();
  }

}
