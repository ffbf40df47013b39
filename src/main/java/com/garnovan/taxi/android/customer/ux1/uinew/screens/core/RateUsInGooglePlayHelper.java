package com.garnovan.taxi.android.customer.ux1.uinew.screens.core;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingResponse;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

import java.util.Locale;

public class RateUsInGooglePlayHelper {

    /**
     * When this returns true, it records the newest order id and the current time, which blocks
     * further dialogs for at least 14 days.
     */
    public static boolean shouldDisplayRateUsDialogOnComplete(LocalUpdateOrderRatingResponse localUpdateOrderRatingResponse) {
        if(DevConstants.env_is_ux4 == false) {
            return false;
        }
        if(!TaxiCustomerApplication00.getSingletonsHolder().model.getLocalServerConfig().global_hint_for_rate_in_google_play_v1) {
            return false;
        }
        if(localUpdateOrderRatingResponse == null) {
            return false;
        }
        // Once the store has been opened from the app, the dialog is never offered again.
        if(StaticPreferences.getBoolean("GOOGLE_PLAY_OPENED_FROM_APP", false)) {
            return false;
        }
        
        // we receive the statuses of the last trips
        // if the latest 5 of them are rated 5, display dialog asking for rating in google play
        // do not display this dialog more than once in 14 days
        // do not display this dialog if fewer than 5 orders were done
        
        final long NOW = System.currentTimeMillis();
        
        long LAST_DIALOG_GOOGLE_PLAY_RATE_US__TIMESTAMP = StaticPreferences.getLong("LAST_DIALOG_GOOGLE_PLAY_RATE_US__TIMESTAMP");
        String LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID = StaticPreferences.getString("LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID", "");

        // An empty stored id means this is the first check. Item 0 is treated as the newest trip.
        // With an empty trip list nothing is stored and the check repeats next time.
        if(LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID.length() == 0 && localUpdateOrderRatingResponse.last10Trips.size() > 0) {
            // first check: just save the latest order so the dialog is not displayed immediately
            StaticPreferences.putString("LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID", localUpdateOrderRatingResponse.last10Trips.get(0).getOrderID());
            return false;
        }
        final int REQUIRED_GOOD_ORDERS_COUNT = 5;
        if(localUpdateOrderRatingResponse.last10Trips.size() < REQUIRED_GOOD_ORDERS_COUNT) {
            return false;
        }



        // Example: if the dialog was last shown on day 0, the earliest next showing is day 14.
        if(NOW < LAST_DIALOG_GOOGLE_PLAY_RATE_US__TIMESTAMP + 14 * DateUtils.DAY_IN_MILLIS) {
            return false;
        }
        
        // check that there are last REQUIRED_GOOD_ORDERS_COUNT orders rated 5 and excluding last displayed one
        boolean allOrdersRatedWith5 = true;
        // Only the first five trips are checked. Any rating below 5.0, or the order recorded last
        // time, blocks the dialog, so that order must have left the latest five.
        for (int i = 0; i < localUpdateOrderRatingResponse.last10Trips.size() && i < REQUIRED_GOOD_ORDERS_COUNT; i++) {
            
            if(localUpdateOrderRatingResponse.last10Trips.get(i).getOrderRating() < 5.0f 
                    || LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID.equals(localUpdateOrderRatingResponse.last10Trips.get(i).getOrderID())) {
                allOrdersRatedWith5 = false;
                break;
            }
        }
        
        if(!allOrdersRatedWith5) {
            return false;
        }
        
        
        // all is good, so lets display the dialog.
        
        StaticPreferences.putString("LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID", localUpdateOrderRatingResponse.last10Trips.get(0).getOrderID());
        StaticPreferences.putLong("LAST_DIALOG_GOOGLE_PLAY_RATE_US__TIMESTAMP", NOW);
        
        return true;
    }
    
    //-------------------------------------------------------------------------------------
    
    public static void openGooglePlayStore(String resultButton) {
        String langDebug = "N/A";
        // The language details feed only the log line. A failure leaves "N/A" or partial text and
        // still opens the store.
        try {
            langDebug =  Locale.getDefault().getLanguage();
            langDebug += " / ";
            langDebug += DevConstants.env_original_device_lang;
            langDebug += " / ";
            langDebug += TaxiCustomerApplication00.getContext().getResources().getConfiguration().locale.getLanguage();
            langDebug += " / ";
            langDebug += Resources.getSystem().getConfiguration().locale.getLanguage();
        } catch(Throwable tt) {
            L.warn("x in langDebug", tt);
        }

        // remember that the store was opened, so the rate dialog is not displayed again
        StaticPreferences.putBoolean("GOOGLE_PLAY_OPENED_FROM_APP", true);
        L.warn("[omgtracking_rate_in_store] " + resultButton + " [selected_rate] [" +langDebug+ "] " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());



        // The market scheme asks the store app to show this app's own package.
        final String url = "market://details?id=" + DevConstants.env_app_package_name; 
        U.openUrlInBrowser(url);
    }
    

}
