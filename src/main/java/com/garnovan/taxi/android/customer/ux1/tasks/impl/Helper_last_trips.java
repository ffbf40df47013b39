/*
 * Refills the trip history of the local POI pack from the server when a pack exists but holds no
 * trips. The constructor reads the current pack once and decides then whether a reload is needed.
 * download_last_trips_if_needed then fetches the trips and builds a new pack from the saved one.
 * It installs that pack on the UI thread and waits until this is done.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.CombinedInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalCombinedInfoBean;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPOIPack;

import java.util.List;

class Helper_last_trips {
  
  private final String debugInfo;

  private final SingletonsHolder singletonsHolder; 

  private final LocalPOIPack oldpack; 

  private final boolean replaceLastTripsInLocalPOIPack; 
  
  public Helper_last_trips(SingletonsHolder singletonsHolder, String debugInfo) {
    this.singletonsHolder = singletonsHolder;
    this.debugInfo = debugInfo;

    this.oldpack = this.singletonsHolder.model.getLocalPOIPack(); 
    // only reload when there is a pack without trip history
    this.replaceLastTripsInLocalPOIPack = this.oldpack != null && (this.oldpack.localpois_history == null || this.oldpack.localpois_history.size() == 0); 
  }
  
  /**
   * This makes a blocking server call, so it does nothing unless the constructor decided a reload
   * was needed. elapsedRealtime gives a monotonic duration for the timing log.
   */
  public void download_last_trips_if_needed() {
    if (replaceLastTripsInLocalPOIPack) {
      L.warn("[replaceLastTripsInLocalPOIPack] [" + debugInfo + "] enter");

      final long s = SystemClock.elapsedRealtime();

      CombinedInfoBean xdata = singletonsHolder.proxy.proxiCombinedProfileForLastTripsOnly();

      final List<TripHistoryBean> lastTrips = new LocalCombinedInfoBean(xdata).getLastTrips();

      // The new pack is built from the pack saved at construction plus the fetched trips.
      final LocalPOIPack pack = new LocalPOIPack(oldpack, lastTrips); 

      U.postToUIThreadAndWait(new Runnable() { @Override public void run() { 
        singletonsHolder.model.setLocalPOIPack(pack);
      }});

      L.warn("[replaceLastTripsInLocalPOIPack] [" + debugInfo + "] done in: " + U.formatTime(SystemClock.elapsedRealtime() - s));
    }
  }

}
