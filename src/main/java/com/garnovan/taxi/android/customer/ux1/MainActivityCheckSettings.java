/*
 * Base activity that wires per-activity singletons and keeps location tracking, the ticker, a wake
 * lock and the reachability observer in step with the lifecycle. onCreate builds the
 * SingletonsHolder, starts ticking and creates the LocationMonitorHelper. When location permission
 * is already granted, it also starts the one-time startup monitor. onResume acquires the wake
 * lock, re-syncs the toolbar location-problem button, observes reachability and, with permission,
 * starts the location provider; onPause reverses most of this. When permission arrives later,
 * onPermissionForLocationAccessOkInDiscoveryScreen fills in whichever starts were skipped.
 * Volatile flags guard each start against running twice.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.garnovan.core.lib.api.net.reachability_manager.IReachabilityManager;
import com.garnovan.core.lib.api.net.reachability_manager.IReachabilityObserver;
import com.garnovan.core.lib.api.net.reachability_manager.NetworkStatus;
import com.garnovan.core.lib.api.ticker.ITicker;
import com.garnovan.core.lib.api.ticker.TickListener;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.FacebookApiWraper;
import com.garnovan.taxi.android.customer.ux1.utils.LocDebug;
import com.garnovan.taxi.android.customer.ux1.utils.LocationUtils;
import com.garnovan.taxi.android.customer.ux1.utils.PermissionsUtil;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;
import com.garnovan.taxi.android.utils.NetworkMonitorHelper;
import com.garnovan.taxi.customer.lib.ICommonHelper;

public abstract class MainActivityCheckSettings extends AbstractDrawerActivity
    implements IReachabilityObserver {
  protected ICommonHelper commonHelper;
  protected ServiceProxy serviceProxy;
  protected Model model;
  protected ITicker ticker;
  protected IReachabilityManager reachabilityManager;
  /**
   * The same listener instance is passed to every isTicking/startTicking/stopTicking call, so the
   * checks match the registration.
   */
  private TickListener tickTimer = new TickListener() {
    @Override
    public void onTick() {
      implonTick();
    }
  };

  protected IDialogManager dialogManager;
  protected LocationProviderMonitor locationProviderMonitor;
  protected ActivityRequestPermissionsResultHandler activityRequestPermissionsResultHandler;

  protected ILocSourceProvider locSourceProvider;
  /**
   * True from startLocSourceProvider until stopLocSourceProvider; it makes a repeated start log
   * and return, and a stop when not started a no-op.
   */
  protected volatile boolean isLocSourceProviderStarted;

  protected LocationMonitorHelper locationMonitorHelper;

  protected SingletonsHolder singletonsHolder;
  protected ITasksHelper tasksHelper;

  /**
   * True only between onResume and onPause; it decides whether a late permission grant may start
   * the provider immediately.
   */
  protected boolean isInForeground;
  private PowerManager.WakeLock wl;
  private PowerManager pm;

  /**
   * Nothing here resets this, so LocationMonitorHelper.start() runs at most once per activity
   * instance.
   */
  protected volatile boolean isStartupLocationMonitorStarted;
  /**
   * Read by reachability and GNSS callbacks, which may fire while paused, to skip toolbar syncing.
   */
  private volatile boolean isPaused;

  public SingletonsHolder getSingletonsHolder() {
    return singletonsHolder;
  }

  public boolean isPaused() {
    return isPaused;
  }

  /**
   * called on each tick of the ticker while the activity is ticking
   */
  protected void implonTick() {

  }

  public interface ActivityRequestPermissionsResultHandler {
    void onActivityRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults);
  }

  public interface LocationProviderMonitor {
    void onProviderEnabled(String provider);
    void onProviderDisabled(String provider);
    void onActivityResumed();
    void onActivityPaused();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    TaxiCustomerApplication00.getSingletonsHolder().langManager.installLangOnActivityCreate(this);

    // Every field below is copied from this holder, so it must be built before anything reads
    // them.
    singletonsHolder = new SingletonsHolder(this,
        TaxiCustomerApplication00.getSingletonsHolder());

    reachabilityManager = singletonsHolder.reachabilityManager;

    model = singletonsHolder.model;
    ticker = singletonsHolder.ticker;
    serviceProxy = singletonsHolder.serviceProxy;
    dialogManager = singletonsHolder.dialogManager;
    tasksHelper = singletonsHolder.tasksHelper;
    commonHelper = singletonsHolder.commonHelper;
    locSourceProvider = singletonsHolder.locSourceProvider;

    pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Created here, acquired in onResume and released in onPause.
    wl = deprecated_newWakeLock(pm);

    if (!ticker.isTicking(tickTimer)) {
      ticker.startTicking(tickTimer);
    }

    // Must exist before startStartupLocationMonitor, which calls its start().
    locationMonitorHelper = new LocationMonitorHelper(singletonsHolder, this);

    // Without permission, the startup monitor is deferred to
    // onPermissionForLocationAccessOkInDiscoveryScreen.
    if (PermissionsUtil.hasPermissionForLocationAccess()) {
      loclog("onCreate - permissions ok");
      startStartupLocationMonitor();
    } else {
      loclog("onCreate - no permissions");
    }
  }

  @SuppressWarnings("deprecation")
  private PowerManager.WakeLock deprecated_newWakeLock(final PowerManager powerManager) {
    return powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
        "OMG");
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Set first so callbacks arriving during the rest of onPause already skip toolbar syncing.
    isPaused = true;
    FacebookApiWraper.onActivityPaused(MainActivityCheckSettings.this);

    // Releasing a wake lock that is not held throws on Android, hence the isHeld check.
    if ((wl != null) && wl.isHeld()) {
      wl.release();
    }

    if (ticker.isTicking(tickTimer)) {
      ticker.stopTicking(tickTimer);
    }

    isInForeground = false;

    stopLocSourceProvider();

  }


  @Override
  protected void onResume() {
    super.onResume();

    isPaused = false;
    FacebookApiWraper.onActivityResumed(MainActivityCheckSettings.this);

    // Wake locks are reference-counted by default, so acquiring only when not held keeps one
    // release in onPause enough.
    if ((wl != null) && !wl.isHeld()) {
      wl.acquire();
    }

    if (!ticker.isTicking(tickTimer)) {
      ticker.startTicking(tickTimer);
    }

    // check for No GPS
    syncNoGPSOrNetworkDialog();

    // we may already be observing, e.g. when coming back from another screen
    if (!reachabilityManager.isObserving(this)) {
      reachabilityManager.addObserver(this);
    }

    // Set before starting the provider, so a permission grant arriving afterwards sees the
    // activity as foreground.
    isInForeground = true;

    // without permission, the provider is started later from
    // onPermissionForLocationAccessOkInDiscoveryScreen()
    if (PermissionsUtil.hasPermissionForLocationAccess()) {
      startLocSourceProvider();
    }
  }

  public void onPermissionForLocationAccessOkInDiscoveryScreen() {
    loclog("onPermissionForLocationAccessOkInDiscoveryScreen [" + isStartupLocationMonitorStarted + " / " +
    isLocSourceProviderStarted + " / " + isInForeground + "]");
    // Each part starts only if it has not yet. The provider starts only in the foreground; a grant
    // while paused leaves it to the next onResume.
    if (!isStartupLocationMonitorStarted) {
      startStartupLocationMonitor();
    }
    if (!isLocSourceProviderStarted && isInForeground) {
      startLocSourceProvider();
    }
  }

  protected void startStartupLocationMonitor() {
    if (isStartupLocationMonitorStarted) {
      L.warn("  ** unexpected case - (isStartupLocationMonitorStarted) in startStartupLocationMonitor()");
      return;
    }
    loclog("startStartupLocationMonitor");
    isStartupLocationMonitorStarted = true;
    // The helper's start() also calls locSourceProvider.start() directly, independent of
    // isLocSourceProviderStarted.
    locationMonitorHelper.start();
  }

  protected void startLocSourceProvider() {
    if (isLocSourceProviderStarted) {
      L.warn("  ** unexpected case - (isLocSourceProviderStarted) in startLocSourceProvider()");
      return;
    }

    loclog("startLocSourceProvider");

    locSourceProvider.start();
    // Set only after start() returns.
    isLocSourceProviderStarted = true;
  }

  protected void stopLocSourceProvider() {
    if (!isLocSourceProviderStarted) {
      return;
    }
    loclog("stopLocSourceProvider");
    locSourceProvider.stop();
    isLocSourceProviderStarted = false;
  }



  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The observer is added in onResume but removed only here, so while paused onStatusChange
    // still arrives and returns early on isPaused.
    reachabilityManager.removeObserver(this);

    // here if we exit the app
    stopService(new Intent(MainActivityCheckSettings.this,
        com.garnovan.taxi.android.customer.ux1.UIConfigData.uxconfig_class_TaxiCustomerService));

  }

  /**
   * Called by LocationMonitorHelper. With no monitor set, the event is dropped.
   */
  public void onProviderEnabled(final String provider) {

    if (locationProviderMonitor != null) {
      locationProviderMonitor.onProviderEnabled(provider);
    }
  }

  public void onProviderDisabled(final String provider) {

    if (locationProviderMonitor != null) {
      locationProviderMonitor.onProviderDisabled(provider);
    }

  }

  /**
   * this object will be notified when location providers get enabled/
   * disabled.
   *
   * @param locationProviderMonitor
   */
  public void setLocationProviderMonitor(
      final LocationProviderMonitor locationProviderMonitor) {
    this.locationProviderMonitor = locationProviderMonitor;
  }

  public void setActivityRequestPermissionsResultHandler(
      ActivityRequestPermissionsResultHandler activityRequestPermissionsResultHandler) {
    this.activityRequestPermissionsResultHandler = activityRequestPermissionsResultHandler;
  }

  @Override
  public void onStatusChange(final NetworkStatus status) {

    if (isPaused) {
      return;
    }

    syncNoGPSOrNetworkDialog();

  }

  /**
   * Every GNSS event funnels into the same re-sync, including the frequent satellite-status
   * updates.
   */
  public final class LocalGnssStatusCallback extends GnssStatus.Callback {
    @Override
    public void onFirstFix(int ttffMillis) {
      onGnssSomethingChanged();
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
      // can be called a lot.
      onGnssSomethingChanged();
    }

    @Override
    public void onStarted() {
      onGnssSomethingChanged();
    }

    @Override
    public void onStopped() {
      onGnssSomethingChanged();
    }
  }

  /**
   * called on any event of LocalGnssStatusCallback.
   */
  private void onGnssSomethingChanged() {

    if (isPaused) {
      return;
    }

    syncNoGPSOrNetworkDialog();
  }

  public void enableNoGPSORNetworkOverlay() {
    syncNoGPSOrNetworkDialog();
  }

  @Override
  public void onClickOnToolbarButtonLocationSettingsProblem() {

    // Each toolbar handler returns early when this check on singletonsHolder fails.
    if (!U.isAppUiAccessible(singletonsHolder, "onClickOnToolbarButtonLocationSettingsProblem", true)) {
      return;
    }

    DialogContentV3Utils.showNoGPSDialog(dialogManager, this);
  }

  /**
   * while in an order, closes all screens above the main screen.
   */
  @Override
  public void onClickOnToolbarButtonViewOrderInfo() {

    if (!U.isAppUiAccessible(singletonsHolder, "onClickOnToolbarButtonViewOrderInfo", true)) {
      return;
    }

    // Checks run in order: not in an order means return; already on the top-level order screen
    // means return; otherwise screens above the main one are closed.
    if (!AppStateHelper.isInOrder()) {
      L.warn("   ** (!AppStateHelper.isInOrder()) in onClickOnToolbarButtonViewOrderInfo");
      return;
    }

    if (AppStateHelper.isInOrderScreenTopLevel()) {
      L.warn("   ** isInOrderScreenTopLevel in onClickOnToolbarButtonViewOrderInfo - ignore");
      return;
    }

    tasksHelper.closeAllScreensAboveMainScreen();
  }

  @Override
  public void onClickOnToolbarButtonProcessQrScan() {

    if (!U.isAppUiAccessible(singletonsHolder, "onClickOnToolbarButtonProcessQrScan", true)) {
      return;
    }

    tasksHelper.closeAllScreensAboveMainScreen();
  }

  /**
   * for logged-in users, shows the 'location settings problem' toolbar button
   * when no location source is available, and hides it otherwise.
   */
  private void syncNoGPSOrNetworkDialog() {

    // When not logged in, the toolbar button is left as it is.
    if (!AppStateHelper.isLoggedInApp()) {
      return;
    }

    final boolean isLocationSourceAvailable = isLocationSourceAvailable();
    // Inverted: an available source hides the problem button, and none shows it.
    setVisibilityForToolbarButtonLocationSettingsProblem(!isLocationSourceAvailable);

  }

  public boolean isLocationSourceAvailable() {

    return (LocationUtils.areProvidersUsableForStatus(
        LocationUtils.getStatusForLocationProviders()));
  }

  /**
   * debug info about the GPS and network location providers.
   *
   * @return
   */
  public String isLocationSourceAvailableDebug() {

    // If any call throws, the text built so far is kept and the exception is appended, so the
    // method still returns a string.
    String debug = "";
    try {
      debug = isLocationSourceAvailable() + "";

      debug += (" (GPS - supported: " + LocationUtils.isProviderSupported(LocationManager.GPS_PROVIDER));
      debug += (", enabled: " + (LocationUtils.isProviderEnabled(LocationManager.GPS_PROVIDER)));
      debug += (" / network - supported: " + LocationUtils.isProviderSupported(LocationManager.NETWORK_PROVIDER));
      debug += (", enabled: " + (LocationUtils.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));

      debug += ")";

      debug += (", isProviderOnlineDebug_GPS: " + isProviderOnlineDebug_GPS());
      debug += (", isProviderOnlineDebug_Network: " + isProviderOnlineDebug_Network());
    } catch (Throwable x) {
      debug += (", x: " + x);
    }

    return debug;
  }

  /**
   * Starts true, so the first call logs a transition only if the network is unavailable.
   */
  private boolean lastNetworkAvailable = true;
  private int lastNetworkAvailableLogCounter;

  /**
   * return true unless the reachability manager reports the network as
   * unavailable.
   */
  public synchronized boolean isNetworkAvailable() {

    // Any status other than UNAVAILABLE counts as available.
    final boolean available = (reachabilityManager.getNetworkStatus() != NetworkStatus.UNAVAILABLE);

    // Logs only on transitions and only with the debug flag on. The counter numbers the logged
    // transitions.
    if (lastNetworkAvailable != available) {
      if (DevConstants.debugNetworkAvailability) {
        lastNetworkAvailableLogCounter++;
        final String networkDebugInfoX = NetworkMonitorHelper.getNetworkDebugInfoX();
        L.warn("[isNetworkAvailable] [" + lastNetworkAvailableLogCounter
            + "] new: " + available + ", old: " + lastNetworkAvailable
            + " [" + networkDebugInfoX + "]");
      }
    }

    // The method is synchronized so the compare and this update of the last state happen together
    // across threads.
    lastNetworkAvailable = available;

    return available;
  }

  private String isProviderOnlineDebug_GPS() {
    return isProviderOnlineDebug(LocationManager.GPS_PROVIDER);
  }

  private String isProviderOnlineDebug_Network() {
    return isProviderOnlineDebug(LocationManager.NETWORK_PROVIDER);
  }

  private String isProviderOnlineDebug(final String provider) {

    // true if
    // -> provider is supported by the onboard systems
    // -> "isProviderEnabled" returns TRUE.

    boolean res = false;

    String si = "";
    try {
      // res becomes true only when the provider is both supported and enabled. The same calls are
      // repeated below to build the text.
      if (LocationUtils.isProviderSupported(provider) && LocationUtils.isProviderEnabled(provider)) {
        res = true;
      }
      si = " ([" + provider + "] - supported: " + LocationUtils.isProviderSupported(provider);
      si += (", enabled: " + LocationUtils.isProviderEnabled(provider));
      si += ")";
    } catch (final Throwable x) {
      L.warn("x in isProviderOnline", x);
      si += (", x: " + x);
    }

    // For example "true  ([gps] - supported: true, enabled: true)" (two spaces, since si begins
    // with one). After an exception, si holds partial text.
    return (res + " " + si);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // record each permission result, then pass it on to the handler, if any.

    for (int i = 0; i < permissions.length; i++) {
      // Each requested permission is recorded whatever its grant result.
      AppPreferences.onGotPermissionsResult(permissions[i]);
    }

    // With no handler set, results are only recorded.
    if (activityRequestPermissionsResultHandler != null) {
      activityRequestPermissionsResultHandler.onActivityRequestPermissionsResult(
          requestCode, permissions, grantResults);
    }
  }

  private static void loclog(final String text) {
    LocDebug.log(text);
  }
}
