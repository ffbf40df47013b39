/*
 * Forwards activity resume and pause to the Facebook SDK's AppEventsLogger activateApp and
 * deactivateApp, using the app id from string resources. Each call catches any Throwable and logs
 * a warning, so an SDK failure never reaches the caller.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;

public class FacebookApiWraper {
   
   public static void onActivityResumed(Context context) {
      try {
         AppEventsLogger.activateApp(context, context.getResources().getString(R.string.facebook_app_id));
      } catch (Throwable e) {
         L.warn("x in publishInstallAsync", e);
      }
   }

   public static void onActivityPaused(Context context) {
      try {
         AppEventsLogger.deactivateApp(context, context.getResources().getString(R.string.facebook_app_id));
      } catch (Throwable e) {
         L.warn("x in publishInstallAsync", e);
      }
   }
}
