/*
 * Prefetches the current order on a background task so that the profile load can reuse the
 * response instead of waiting for a second network call. Three volatile static fields carry the
 * state between the task's thread and the thread that reads them: an in-progress flag, a done flag
 * and the result. The reader polls until the in-progress flag clears. It then takes the cached
 * result if the task succeeded, or makes the same call itself otherwise.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.Task_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_startup_profile__load_order_in_background {

  /**
   * Set only while the task's runTask body is executing; before the task starts running it is
   * still false.
   */
  public static volatile boolean startup_order_background_load_in_progress = false;
  /**
   * True only after a successful fetch; reset at each start so that a result from an earlier
   * startup is not reused.
   */
  public static volatile boolean startup_order_background_load_done = false;
  /**
   * Holds an OrderResponseBean once done is true, and it may be null if the server returned none.
   */
  public static volatile Object   startup_order_background_load_result = null;


  public static void start_background_load(SingletonsHolder singletonsHolder) {
    startup_order_background_load_done = false;
    Task_load_order_in_background load_order_in_background = new Task_load_order_in_background(singletonsHolder);
    load_order_in_background.execute();
  }


  /**
   * Polls every 50 ms while a load is running. For example, a wait of three polls adds about 150
   * ms to debugInfo. If the task had not yet raised its flag, or it failed, the server is called
   * directly here and any exception from that call propagates.
   */
  public static OrderResponseBean getOrderWhileProcessingError591(SingletonsHolder singletonsHolder) {

    StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;

    // wait until the background load finishes
    long in_progress_started_at = 0;
    while (startup_order_background_load_in_progress) {
      if (in_progress_started_at == 0) {
        in_progress_started_at = SystemClock.elapsedRealtime();
      }
      U.sleep(50);
    }
    // Non-zero only if the loop waited at least once, so the wait is logged only when there was
    // one.
    if (in_progress_started_at > 0) {
      startupAuthTransitionModel.debugInfo += " wait_for_order: " + U.formatTime(SystemClock.elapsedRealtime() - in_progress_started_at);
    }


    OrderResponseBean orderResponseBean;
    if (startup_order_background_load_done) {
      orderResponseBean = (OrderResponseBean) startup_order_background_load_result;
    } else {
      // just invoke the main call
      startupAuthTransitionModel.debugInfo += " call_proxiGetOrderWhileProcessingError591";

      // Fallback for when the background fetch failed or had not started running yet.
      orderResponseBean = singletonsHolder.proxy.proxiGetOrderWhileProcessingError591(false);
    }

    return orderResponseBean;
  }


  private static class Task_load_order_in_background extends Task_abstract_base<Object> {

    public Task_load_order_in_background(SingletonsHolder singletonsHolder) {
      // Passes zero and no finish callback, so results are exchanged only through the static
      // fields.
      super(singletonsHolder, 0, (IFinishTaskCallback) null);
    }

    @Override
    protected Object runTask() throws Exception {

      try {
        startup_order_background_load_in_progress = true;

        startup_order_background_load_result = singletonsHolder.proxy.proxiGetOrderWhileProcessingError591(false);
        startup_order_background_load_done = true;

      } catch (Throwable th) {
        L.warn("x in startup - singletonsHolder.proxy.proxiGetOrderWhileProcessingError591", th);

      } finally {
        // Cleared in every case so that a waiting reader never spins forever.
        startup_order_background_load_in_progress = false;
      }

      return null;
    }

  }
}
