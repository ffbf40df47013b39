/*
 * Checks through Google Play services whether the device's location settings allow a high-accuracy
 * request, and hands a single result to a listener the caller supplies. analyzeLocationSettings
 * stores the listener and waits up to about half a second for the shared API client to connect. It
 * then issues checkLocationSettings with the request from the two static builders. The
 * asynchronous callback maps the returned status code to a LocSourceSettingsResult and reports it.
 * The stored listener is the only mutable state, and it is cleared after each report, so only one
 * check can be pending at a time. A resolution-required result can then be passed to
 * resolveLocationSettingsResult to start the system dialog from its Status.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceSettingsListener;
import com.garnovan.taxi.android.lib.locator_v2.LocSourceSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocSourceHelperSettings {

  public LocSourceHelperSettings(Context actx) {
    ctx = actx;
  }

  //------------------------------------------------------------------
  // SETTINGS AND CAPABILITIES

  public static LocationRequest buildLocationRequest() {
    // High accuracy with updates every 5000 ms, accepting them as often as every 1000 ms; the same
    // request is what the settings check is judged against.
    LocationRequest locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(5000);
    locationRequest.setFastestInterval(1000);
    return locationRequest;
  }

  public static LocationSettingsRequest buildLocationSettingsRequest() {
    LocationRequest reqGeneral = buildLocationRequest();

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(reqGeneral);
    // Marks location as required for this request, so the settings dialog is shown when a
    // resolution is needed.
    builder.setAlwaysShow(true);
    return builder.build();
  }

  // Delivers the result to the pending listener once; a null result is reported as unknown (3004)
  private void reportSourceSettingsResult(LocSourceSettingsResult result, String reason) {
    if (result == null) {
      L.warn("    ** reportSourceSettingsResult - return unknown" +
         " because: " + reason);
      newlogg("reportSourceSettingsResult - " +
        "return unknown" + 
         " because: " + reason);
      result = new LocSourceSettingsResult(LocSourceSettingsResult.STATUS_UNKNOWN, null);
    }
    // Happens when a report arrives after the listener was already consumed; the Throwable only
    // records the calling stack in the log.
    if (sourceSettingsListener == null) {
      L.warn("    ** reportSourceSettingsResult - (sourceSettingsListener == null)", new Throwable());
    } else {
      sourceSettingsListener.onSettingsResolved(result);
      // Clearing the listener lets the next analyzeLocationSettings call start a new check instead
      // of being rejected as still pending.
      sourceSettingsListener = null;
    }
  }

  public void analyzeLocationSettings(ILocSourceSettingsListener asourceSettingsListener) {
    // A null listener is a programming error, so the call fails at once rather than silently
    // dropping the result.
    if (asourceSettingsListener == null) throw new RuntimeException("(asourceSettingsListener == null)");
    // A check is still pending: the new caller gets an unknown result immediately, and the pending
    // listener is left untouched.
    if (sourceSettingsListener != null) {
      L.warn("    ** (sourceSettingsListener != null)", new Throwable());
      asourceSettingsListener.onSettingsResolved(
        new LocSourceSettingsResult(LocSourceSettingsResult.STATUS_UNKNOWN, null));
      return;
    }
    sourceSettingsListener = asourceSettingsListener;

    GoogleApiClient googleApiClient = GoogleAPIClientHelper.getGoogleAPIClientHelper(ctx).getGoogleApiClient();
    LocationSettingsRequest locationSettingsRequest = buildLocationSettingsRequest();

    // wait briefly for the API client to connect
    final int cMaxApiWaitCnt = 5;
    final int cMaxApiWaitMs = 100;
    boolean connected = false;
    long startTick = 0;
    // Polls at most 5 times and sleeps 100 ms after each miss, blocking the calling thread for up
    // to about 500 ms; startTick is set only on the first miss, so the log below appears only when
    // some waiting happened.
    for (int i = 0; i < cMaxApiWaitCnt; i++) {
      if (googleApiClient.isConnected()) {
        connected = true;
        break;
      }
      if (startTick == 0) startTick = SystemClock.elapsedRealtime();
      UC.sleep(cMaxApiWaitMs);
    }

    if (startTick > 0) {
      L.warn("    ** analyzeLocationSettings [LocSourceHelperSettings] - wait [" + (connected) +
        " / " + (SystemClock.elapsedRealtime() - startTick) + "]");
    }

    // Checked again rather than trusting connected, because a client that connects during the last
    // sleep ends the loop with connected still false.
    if (!googleApiClient.isConnected()) {
      reportSourceSettingsResult(null, "analyzeLocationSettings - (!googleApiClient.isConnected())");
      return;
    }
    PendingResult<LocationSettingsResult> result =
      LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
    // The result comes back asynchronously; the callback just forwards it, and the listener stays
    // set until then.
    ResultCallback<LocationSettingsResult> cb = new ResultCallback<LocationSettingsResult>() {
      @Override public void onResult(LocationSettingsResult result) { implonCheckLocationSettingsResult(result); }
    };
    result.setResultCallback(cb);
  }

  /**
   * Any missing piece (result, states or status) yields an unknown result, so the listener is
   * always called exactly once per accepted check.
   */
  private void implonCheckLocationSettingsResult(LocationSettingsResult result) {

    if (result == null) {
      reportSourceSettingsResult(null, "implonCheckLocationSettingsResult - (result == null)");
      return;
    }

    LocationSettingsStates locationSettingsStates = result.getLocationSettingsStates();
    Status status = result.getStatus();

    if (locationSettingsStates == null) {
      reportSourceSettingsResult(null, "implonCheckLocationSettingsResult - (locationSettingsStates == null)");
      return;
    }

    if (status == null) {
      reportSourceSettingsResult(null, "implonCheckLocationSettingsResult - (status == null)");
      return;
    }

    newlogg("result - status: [" +
      "isSuccess: " + (status.isSuccess()) + ", " +
      "isInterrupted: " + (status.isInterrupted()) + ", " +
      "isCanceled: " + (status.isCanceled()) + ", " +
      "getStatusCode: " + (status.getStatusCode()) + ", " +
      "getStatusMessage: " + (status.getStatusMessage()) +
      "]");

    newlogg("result - locationSettingsStates: " +
      "[general [present: " + locationSettingsStates.isLocationPresent() +
            ", usable: " + locationSettingsStates.isLocationUsable() + "]" +
      ", gps [present: " + locationSettingsStates.isGpsPresent() +
            ", usable: " + locationSettingsStates.isGpsUsable() + "]" +
      ", net [present: " + locationSettingsStates.isNetworkLocationPresent() +
            ", usable: " + locationSettingsStates.isNetworkLocationUsable() + "]" +
      ", ble [present: " + locationSettingsStates.isBlePresent() +
            ", usable: " + locationSettingsStates.isBleUsable() + "]" +
      "]");

    // Maps Play services codes to this module's status codes; anything unrecognised falls back to
    // unknown.
    int resCode = LocSourceSettingsResult.STATUS_UNKNOWN;
    switch (status.getStatusCode()) {
      case LocationSettingsStatusCodes.SUCCESS:
        resCode = LocSourceSettingsResult.STATUS_SETTINGS_OK;
        break;
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
        resCode = LocSourceSettingsResult.STATUS_RESOLUTION_REQUIRED;
        break;
      // Logged as unexpected, but still reported under its own status rather than as unknown.
      case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
        L.warn("   ** unexpected status.getStatusCode: " + status.getStatusCode());
        resCode = LocSourceSettingsResult.STATUS_SETTINGS_CHANGE_UNAVAILABLE;
        break;
      default:
        L.warn("   ** unexpected status.getStatusCode: " + status.getStatusCode());
        resCode = LocSourceSettingsResult.STATUS_UNKNOWN;
        break;
    }

    // The raw Status travels in the result so resolveLocationSettingsResult can later start its
    // resolution.
    reportSourceSettingsResult(new LocSourceSettingsResult(resCode, status), "N/A");
  }

  /**
   * Expects a result produced by the check above, whose xinfo holds a Status; a null result,
   * another xinfo type or a failed resolution start is caught and only logged.
   */
  public void resolveLocationSettingsResult(LocSourceSettingsResult locationSettingsResult, Activity activity, int requestCode) {
    try {
      Status status = (Status) locationSettingsResult.xinfo;
      status.startResolutionForResult(activity, requestCode);
    } catch (Throwable x) {
      L.warn("  ** x in resolveLocationSettingsResult", x);
    }
  }

  //------------------------------------------------------------------
  // FIELDS

  private final Context ctx;

  /**
   * Set by analyzeLocationSettings and cleared by reportSourceSettingsResult; non-null means a
   * check is in flight.
   */
  private ILocSourceSettingsListener sourceSettingsListener;

  //------------------------------------------------------------------
  // UTILS

  private void newlogg(String msg) {
    L.warn("[trackloc_core] " + msg);
  }

  //------------------------------------------------------------------
  // ENDCLASS

}
