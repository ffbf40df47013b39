package com.garnovan.taxi.customer.core_impl.model;

import java.util.List;

/**
 * Place for relevant data for final (post trip) screen
 */
public class LocalPostFinalInfo {

  public final LocalTripHistoryInfo oldOrderInfo;
  public final List<LocalTripHistoryInfo> last10Trips;

  /**
   * Both references are stored as given; neither is checked for null.
   */
  public LocalPostFinalInfo(LocalTripHistoryInfo oldOrderInfo, List<LocalTripHistoryInfo> last10Trips) {
    this.oldOrderInfo = oldOrderInfo;
    this.last10Trips = last10Trips;
  }

}
