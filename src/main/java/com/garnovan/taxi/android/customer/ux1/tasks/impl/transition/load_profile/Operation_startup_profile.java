/*
 * Runs the profile-loading step of the startup transition and reports its duration. It starts the
 * order fetch in the background first, so that it overlaps the promo-code owner check, the
 * ex-module requests and the profile load, which later waits for that fetch. The order state id
 * returned by the profile load becomes the model's initial app state. On success the method hands
 * control to the next phase by throwing a transition exception. The finally block logs the elapsed
 * time together with the debug notes that the sub-operations appended to the shared model.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.Task_load_last_trips_in_background;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_startup_profile {


  /**
   * Never returns normally: it either propagates a failure from a step or throws the
   * next-transition exception, and the timing log is written in both cases.
   */
  public static void execute(final SingletonsHolder singletonsHolder, Transition_abstract_base transition) {

    StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;

    transition.updateProgressDialogMessage(R.string.progress_message__loading_profile);

    long started = SystemClock.elapsedRealtime();
    // Stays " (error)" unless every step up to the done event completes, so the timing log marks
    // failed runs.
    String status = " (error)";
    try {
      StartupEventsHelper.onLoadProfileTaskEnter();

      // Must come before the profile load, because that load waits on the flags this sets to pick
      // up the order response instead of calling the server again.
      Operation_startup_profile__load_order_in_background.start_background_load(singletonsHolder);

      Operation_startup_profile__checkForStartupPromoCodesOwner.execute(singletonsHolder);

      Operation_startup_profile__processLoadExModuleServerRequests.execute(singletonsHolder);

      String initialStateId = Operation_startup_profile__load_profile_info.execute(singletonsHolder);
      // The id is the local order state derived from the background order response, and it may be
      // empty when there is no active order.
      startupAuthTransitionModel.install_initial_app_state(initialStateId);

      status = "";
      StartupEventsHelper.onLoadProfileTaskDone();

      // Blocks this worker thread until the map has been centred on the UI thread.
      U.postToUIThreadAndWait(new Runnable() {
        @Override
        public void run() {
          MainActivityTmp.getMapWrapper().centerMapOnGPSPosition();
        }
      });


      // compact login log line

      String userDeviceinfo = "[" + singletonsHolder.preferences.getCustomerUsername() + "] [" + singletonsHolder.preferences.getCustomerLoginType() + "] [deviceId: " + U.getAndroidDeviceId() + "]";
      if (DevConstants.isCorporateAccount) {
        userDeviceinfo = "[corp] " + userDeviceinfo;
      }
      L.warn("[auth] profile loaded " + userDeviceinfo + " - initialStateId [" + startupAuthTransitionModel.env_app_startup_initialStateId() + "] [trackuser]");

      // The task is created and executed on the UI thread, and this thread waits only until it has
      // been started.
      U.postToUIThreadAndWait(new Runnable() {
        @Override
        public void run() {
          (new Task_load_last_trips_in_background(singletonsHolder)).execute();
        }
      });

      // Throwing is how success is signalled: the transition machinery catches this exception and
      // continues with the profile startup check phase.
      throw AppTransitionExceptionForNextTransition.create(StartupAuthTransitionModel.PHASE.DO_PROFILE_STARTUP_CHECK);

    } finally {
      long ended = SystemClock.elapsedRealtime();

      // debugInfo collects notes from the other operations, such as the combined-profile timing
      // and the order wait, and is appended only when it is non-empty.
      String debugInfo = startupAuthTransitionModel.debugInfo.length() > 0 ? ", debugInfo: " + startupAuthTransitionModel.debugInfo : "";
      L.warn("[yy_startup_stats_profile]" + status + " in " + U.formatTime(ended - started) + debugInfo);
    }
  }
}
