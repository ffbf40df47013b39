/*
 * Wraps a TripStatusBean with the order id, its integer form, a non-null status and the creation
 * stamp, and derives completed, canceled-by-customer and no-client flags from the status. The
 * status handling matches LocalTripHistoryInfo: a null status becomes "NULL", and fixNullStatus
 * only decides whether that is passed to L.warn. extractWithFixNullStatus converts a list,
 * treating null as empty, drops any bean whose constructor throws and sorts the rest newest first.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.TripStatusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalTripStatusBean implements Comparable<LocalTripStatusBean> {

  private final TripStatusBean tripInfo;
  private final String orderId;
  private final int orderIdAsInt;
  private final String orderStatus;
  private final long orderTimeGMT;

  public final boolean isCompleted;
  public final boolean isCanceledByUser;
  public final boolean isNoClient;

  public LocalTripStatusBean(TripStatusBean tripInfo, boolean fixNullStatus) {
    this.tripInfo = tripInfo;
    this.orderId = this.tripInfo.getOrderID();
    if (this.orderId == null) {
      throw new RuntimeException("(orderId == null) for [" + this.tripInfo + "]");
    }
    // A non-numeric id yields 0 here while the string id is kept as is.
    int orderIdAsInt;
    try {
      orderIdAsInt = Integer.parseInt(this.orderId);
    } catch (Throwable t) {
      orderIdAsInt = 0;
      L.warn("        ** (orderId not integer) for [" + this.orderId + "] [" + this.tripInfo + "]", t);
    }
    this.orderIdAsInt = orderIdAsInt;
    String status = this.tripInfo.getOrderStatus();
    if (status == null) {
      if (!fixNullStatus) {
        L.warn("   *** UNEXPECTED FIX (orderStatus == null) for [" + this.tripInfo + "]", new Throwable());
      }
      status = "NULL";
    }
    if (status == null) {
      throw new RuntimeException("(orderStatus == null) for [" + this.tripInfo + "]");
    }
    this.orderStatus = status;

    this.orderTimeGMT = this.tripInfo.getStamp_create_at_gmt();

    // Only exact matches set a flag; "NULL" and any other status leave all three false.
    this.isCompleted = "COMPLETED".equals(this.orderStatus);
    this.isCanceledByUser = "CANCELED_BY_CUSTOMER".equals(this.orderStatus);
    this.isNoClient = "NO_CLIENT".equals(this.orderStatus);
  }

  public long getCreateTimeGMT() {
    return orderTimeGMT;
  }

  public String getOrderID() {
    return orderId;
  }

  public boolean isCanceledByUser() {
    return isCanceledByUser;
  }

  public boolean isNoClient() {
    return isNoClient;
  }

  @Override
  public String toString() {
    return "[LocalTripStatusBean id: " + getOrderID() + ", status: " + orderStatus + "]";
  }

  /**
   * The negated difference puts later stamps first: stamps 5000 and 3000 give -2000, so the later
   * bean sorts before the other.
   */
  @Override
  public int compareTo(LocalTripStatusBean o) {
    long diff = -(this.orderTimeGMT - o.orderTimeGMT);
    if (diff < 0) {
      return -1;
    } else if (diff > 0) {
      return 1;
    }
    return 0;
  }

  public static List<LocalTripStatusBean> extractWithFixNullStatus(List<TripStatusBean> input) {
    return extract(input, true);
  }

  /**
   * Catches Throwable around each construction, so a bean with a null order id is dropped instead
   * of failing the whole list.
   */
  private static List<LocalTripStatusBean> extract(List<TripStatusBean> input, boolean fixNullStatus) {
    if (input == null) {
      input = new ArrayList<TripStatusBean>();
    }
    List<LocalTripStatusBean> list = new ArrayList<LocalTripStatusBean>();
    for (int i = 0; i < input.size(); i++) {
      try {
        list.add(new LocalTripStatusBean(input.get(i), fixNullStatus));
      } catch (Throwable t) {
        L.warn("   x in new LocalTripStatusBean", t);
      }
    }
    Collections.sort(list);
    return list;
  }

}
