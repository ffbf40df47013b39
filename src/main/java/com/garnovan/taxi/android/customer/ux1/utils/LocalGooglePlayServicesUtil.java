/*
 * Queries Google Play services availability for the application context and turns the result into
 * either one of three app-level update statuses or a plain available/not-available answer. Both
 * public checks go through nativeisGooglePlayServicesAvailable, which stores the raw result code
 * in lastErrorCode. On failure it also logs the code, its name, whether it is user-recoverable,
 * and version details. showGooglePlayServicesUpgradeDialogForLastCode builds its dialog from that
 * stored code, so a status check must run before the dialog is shown.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class LocalGooglePlayServicesUtil {

    public static final int STATUS_FORCE_UPDATE     = 3001;
    public static final int STATUS_RECOMMEND_UPDATE = 3002;
    public static final int STATUS_DO_NOTHING       = 3003;

    /**
     * Raw ConnectionResult code from the most recent check; it is written by every status call and
     * read only by the dialog method.
     */
    private static int lastErrorCode;

    public static int getGooglePlayServicesStatus() {
        int status = nativeisGooglePlayServicesAvailable();
        // SERVICE_MISSING maps to a forced update only when DevConstants.device_isBot is set. On
        // other devices a missing service falls through to STATUS_DO_NOTHING, as do
        // SERVICE_DISABLED, SERVICE_INVALID and SUCCESS; only SERVICE_VERSION_UPDATE_REQUIRED
        // yields a recommended update.
        if ((status == ConnectionResult.SERVICE_MISSING) && DevConstants.device_isBot) {
            return STATUS_FORCE_UPDATE;
        } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            return STATUS_RECOMMEND_UPDATE;
        } else {
            return STATUS_DO_NOTHING;
        }
    }

    public static boolean isGooglePlayServicesAvailableAndUpToDate() {
        int status = nativeisGooglePlayServicesAvailable();
        // Any code other than SUCCESS, including update-required, counts as not available.
        return (status == ConnectionResult.SUCCESS);
    }

    public static void showGooglePlayServicesUpgradeDialogForLastCode() {
        // The dialog is attached to the activity singleton, so that activity must exist when this
        // runs.
        MainActivityTmp activity = MainActivityTmp.getInstance();

        // Cancelling the dialog is only logged; the status is not checked again here.
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                L.warn(" [GooglePlayServices] - cancel from native dialog");
            }
        };

        L.warn(" [GooglePlayServices] - display native dialog");
        // 20909 is the request code used for the resolution dialog
        GooglePlayServicesUtil.getErrorDialog(
                lastErrorCode,
                activity,
                Constants.request_code_update_google_play_services,
                onCancelListener).show();
    }

    private static int nativeisGooglePlayServicesAvailable() {
        int status = nativeisGooglePlayServicesAvailableImpl();
        lastErrorCode = status;
        return status;
    }

    private static int nativeisGooglePlayServicesAvailableImpl() {
        Context applicationContext = TaxiCustomerApplication00.getContext();
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(applicationContext);
        // Diagnostics are gathered only on failure, and the returned status is the same whether or
        // not they succeed.
        if (status != ConnectionResult.SUCCESS) {
            boolean isUserRecoverableError = GooglePlayServicesUtil.isUserRecoverableError(status);
            String errStr;
            // If the error text cannot be fetched, the failure is logged and "N/A" is used
            // instead, so the warning below is still written.
            try {
                errStr = GooglePlayServicesUtil.getErrorString(status);
            } catch (Throwable x2) {
                L.warn(" x in GooglePlayServicesUtil.getErrorString", x2);
                errStr = "N/A";
            }
            L.warn(" [GooglePlayServices] detected error [" + status + " / " + googlePlayStatusToString(status)
                           + ", " + "isUserRecoverableError: " + isUserRecoverableError + " / " + errStr + "]");
            // Version logging is wrapped on its own, so a missing resource or a failing
            // U.getGooglePlayServicesVersion call is only logged and never hides the status.
            try {
                Resources resources = applicationContext.getResources();
                int googlePlayServicesVersionCode = resources.getInteger(R.integer.google_play_services_version);
                // The version number declared in the app resources, turned into a string for the
                // log.
                String compiledPlayServicesVers = "" + googlePlayServicesVersionCode;
                String installedPlayServicesVers = U.getGooglePlayServicesVersion();
                L.warn(" [GooglePlayServices] installedVersion: " + installedPlayServicesVers + ", compiledVersion: " + compiledPlayServicesVers);
            } catch (Throwable x) {
                L.warn("x in getGooglePlayServicesVersion", x);
            }
        }
        return status;
    }

    public static String googlePlayStatusToString(int status) {
        switch(status) {
            case ConnectionResult.SUCCESS :
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING :
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED :
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case ConnectionResult.SERVICE_INVALID:
                return "SERVICE_INVALID";
            // Any code not listed is returned with its number; for example, 42 gives "unknown
            // (42)".
            default:
                return "unknown (" + status + ")" ;
        }
    }
}
