/*
 * Tracks the first location fix that is good enough and reports how long it took after start(),
 * and forwards location-provider enable/disable events to the owning activity. The constructor and
 * start() seed the Model with the provider's current bean. start() then registers this object as
 * listener, arms a one-shot flag and starts the provider. Each later bean is handled on the UI
 * thread: it updates the Model and service coverage, and while the flag is armed the first passing
 * bean is reported, clears the flag and stops the provider. Beans that fail the check feed two
 * per-type counters used to thin out logging.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.os.SystemClock;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceListener;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;

class LocationMonitorHelper implements ILocSourceListener {
  private final MainActivityCheckSettings parent;
  private final Model model;
  private final ILocSourceProvider locSourceProvider;
  private final ITasksHelper tasksHelper;
  private final SingletonsHolder singletonsHolder;
  /**
   * Set by start() from SystemClock.elapsedRealtime(), which keeps counting through deep sleep;
   * every elapsed time this class logs or reports is measured from here.
   */
  private long startRealtime;
  /**
   * first call to .stop() on locSourceProvider for a 'good location'
   */
  private boolean callLocProviderStopOnFirstGoodLocation;
  /**
   * Counts of ignored beans with reliability type 12 and 13. They are never reset, so a second
   * start() keeps thinning logs from where the first run stopped.
   */
  private int counterNotGoodLKL;
  private int counterNotGoodRL;

  LocationMonitorHelper(final SingletonsHolder singletonsHolder, final MainActivityCheckSettings parent) {
    this.singletonsHolder = singletonsHolder;
    this.parent = parent;
    this.model = singletonsHolder.model;
    this.locSourceProvider = singletonsHolder.locSourceProvider;
    this.tasksHelper = singletonsHolder.tasksHelper;
    // Seeds the Model at construction so it holds a bean before start() or any callback runs.
    model.setDeviceLocationLsb(locSourceProvider.getLocSourceBean());
  }

  void start() {
    startRealtime = SystemClock.elapsedRealtime();
    model.setDeviceLocationLsb(locSourceProvider.getLocSourceBean());
    // The listener is registered before the flag is armed and the provider started, so no early
    // bean is missed.
    locSourceProvider.setLocSourceBeanProviderListener(this);
    callLocProviderStopOnFirstGoodLocation = true;
    locSourceProvider.start();
  }

  @Override
  public void onNewLocSourceBean(final LocSourceBean locSourceBean) {
    // Posting keeps Model writes and the read and clear of the one-shot flag on the UI thread, in
    // the order the beans arrive.
    U.postToUIThread(new Runnable() {
      @Override
      public void run() {

        // Every bean, good or not, updates the Model and service coverage before the first-fix
        // check.
        model.setDeviceLocationLsb(locSourceBean);

        tasksHelper.update_service_coverage_info();

        //
        // if we are here only to get a 'good' location fix, ignore locations that
        // are not good enough.
        //
        // in this use case, for 'good' we just check for RL and not very-large
        // accuracy.
        //

        if (callLocProviderStopOnFirstGoodLocation) {
          if (LocationMonitorHelper.isGoodEnoughForFirstLocation(locSourceBean)) {

            final long timeFromAppStart = SystemClock.elapsedRealtime() - startRealtime;
            // The flag is cleared before reporting, so a later bean that arrives after this one is
            // not reported again.
            callLocProviderStopOnFirstGoodLocation = false;

            L.warn("[trackloc_first] first good - " + locSourceBean
                + ", timeFromAppStart: " + U.formatTime(timeFromAppStart)
                + ", counters: " + locSourceProvider.getCountersDebugInfo()
                + getUsernameDeviceSuffix());

            // The cast truncates the accuracy, so 35.8 is reported as 35.
            AA.reportEventWithValue("trackloc", "first_good", "first_good_accuracy",
                (long) locSourceBean.getAccuracy());

            // Integer division drops partial seconds, so 2500 ms becomes 2.
            AA.reportEventWithValue("trackloc", "first_good", "first_good_time_sec",
                timeFromAppStart / 1000);

            AA.reportTimingEvent("trackloc_t", "first_good_t",
                "first_good_time_t_sec", timeFromAppStart / 1000);

            // Stops the provider once a first good fix is found. This does not change
            // MainActivityCheckSettings.isLocSourceProviderStarted.
            locSourceProvider.stop();

          } else {

            logNotGoodForFirstLocation(locSourceBean);
          }
        }
      }
    });
  }

  @Override
  public void onProviderEnabled(final String provider) {
    parent.onProviderEnabled(provider);
  }

  @Override
  public void onProviderDisabled(final String provider) {
    parent.onProviderDisabled(provider);
  }

  // only a real location (reliability type 13) with an accuracy of at most 120 is good enough
  private static boolean isGoodEnoughForFirstLocation(final LocSourceBean bean) {
    if (bean.getLocReliabilityType() != 13) {
      return false;
    } else {
      // The limit is inclusive: an accuracy of exactly 120 passes, and 120.1 fails.
      return !(bean.getAccuracy() > 120);
    }
  }

  // logs the first 10 ignored locations of each type, then every 5th one up to 200
  private void logNotGoodForFirstLocation(final LocSourceBean bean) {
    // Trace for either counter: values 0 to 9 are logged, then 10, 15, ..., 195, and nothing from
    // 200 on. Beans of any type other than 12 or 13 are neither logged nor counted.
    if (bean.getLocReliabilityType() == 12) {
      if ((counterNotGoodLKL < 10)
          || ((counterNotGoodLKL < 200) && ((counterNotGoodLKL % 5) == 0))) {
        final long timeFromAppStart = SystemClock.elapsedRealtime() - startRealtime;
        L.warn("[trackloc_first_ignore] [lkl][" + counterNotGoodLKL + "] "
            + bean + ", timeFromAppStart: " + U.formatTime(timeFromAppStart)
            + ", counters: " + locSourceProvider.getCountersDebugInfo()
            + getUsernameDeviceSuffix());
      }
      // Incremented whether or not the bean was logged, so the counter reflects every ignored bean
      // of this type.
      counterNotGoodLKL++;
    } else if (bean.getLocReliabilityType() == 13) {
      if ((counterNotGoodRL < 10)
          || ((counterNotGoodRL < 200) && ((counterNotGoodRL % 5) == 0))) {
        final long timeFromAppStart = SystemClock.elapsedRealtime() - startRealtime;
        L.warn("[trackloc_first_ignore] [ rl][" + counterNotGoodRL + "] "
            + bean + ", timeFromAppStart: " + U.formatTime(timeFromAppStart)
            + ", counters: " + locSourceProvider.getCountersDebugInfo()
            + getUsernameDeviceSuffix());
      }
      counterNotGoodRL++;
    }
  }

  private String getUsernameDeviceSuffix() {
    // The password only decides whether the username gets a "#" prefix (username set, password
    // empty). It never appears in the returned text.
    String customerUsername = TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername();
    String customerPassword = TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerPassword();
    if ((customerUsername.length() > 0) && (customerPassword.length() == 0)) {
      customerUsername = "#" + customerUsername;
    }
    return " [login: " + customerUsername + "]" + " [deviceId: "
        + U.getAndroidDeviceId() + "]";
  }
}
