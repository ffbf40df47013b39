/*
 * Validates one TripHistoryBean and derives from it status flags, a split of the amount paid
 * across account, default payment instrument, card terminal and cash, and trip distance and
 * duration, all fixed at construction. The constructor throws on a missing order id or creation
 * stamp, an unknown payment type, and a split that does not add up to the total. The static
 * extract methods turn arrays or lists of beans into instances, dropping any bean whose
 * constructor throws, and sort the result newest first through compareTo. Driver info and rating
 * stay mutable through their setters.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holder for trip history item
 */
public class LocalTripHistoryInfo implements Comparable<LocalTripHistoryInfo> {

  private final TripHistoryBean tripInfo;
  public LocalTripHistoryInfo[] parentHistoryData;
  public List<LocalUnifiedHistoryItem> xparentHistoryData;
  private final String orderId;
  private final int orderIdAsInt;
  private final String orderStatus;
  private LocalDriverInfo driverInfo;
  private float orderRating;
  private final long orderTimeGMT;

  public final boolean isCompleted;
  public final boolean isCanceledByUser;
  public final boolean isNoClient;

  public final long moneyPayedFromTaxistarsAccount;
  public final long moneyPayedFromDefPaymentInstrument;
  public final long moneyPayedWithCardTerminal;
  public final long moneyPayedCash;
  public final long moneyPayedTotal;

  public final int tripDistanceInMeters;
  public final int tripDurationInSec;

  /**
   * fixNullStatus only changes whether a null status is reported; in both cases it becomes "NULL",
   * which matches no status flag.
   */
  public LocalTripHistoryInfo(TripHistoryBean tripInfo, boolean fixNullStatus) {
    this.tripInfo = tripInfo;
    this.orderId = this.tripInfo.getOrderID();
    if (this.orderId == null) {
      throw new RuntimeException("(orderId == null) for [" + this.tripInfo + "]");
    }
    // A non-numeric id such as "A12" is kept as the string id but becomes 0 here.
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

    this.driverInfo = null;
    if (this.tripInfo.getDriverInfoBean() != null) {
      this.driverInfo = LocalDriverInfo.extractDriverFromTripHistoryInfo(this.tripInfo.getDriverInfoBean());
    }
    // -1 stands for no rating when the bean has none.
    this.orderRating = -1F;
    if (this.tripInfo.getRealOrderRating() != null) {
      this.orderRating = (float) this.tripInfo.getRealOrderRating().doubleValue();
    }
    // Checked before unboxing; orderTimeGMT and orderStatus must both be set before the payment
    // split below, because getPaymentType reads them.
    if (this.tripInfo.getStamp_create_at_gmt() == null) {
      throw new RuntimeException("tripInfo.getStamp_create_at_gmt() == null for [" + this.tripInfo + "]");
    }
    this.orderTimeGMT = this.tripInfo.getStamp_create_at_gmt();

    this.isCompleted = "COMPLETED".equals(this.orderStatus);
    this.isCanceledByUser = "CANCELED_BY_CUSTOMER".equals(this.orderStatus);
    this.isNoClient = "NO_CLIENT".equals(this.orderStatus);

    // Each branch assigns all four final parts exactly once, as Java's definite assignment of
    // final fields demands. A completed trip with no payment type is read as CASH by
    // getPaymentType, and any other unlisted type or secondary type throws.
    if (!this.isCompleted) {
      // we does not care for not-completed orders
      this.moneyPayedFromTaxistarsAccount = 0;
      this.moneyPayedFromDefPaymentInstrument = 0;
      this.moneyPayedWithCardTerminal = 0;
      this.moneyPayedCash = 0;
    } else if ("CASH".equals(getPaymentType())) {
      this.moneyPayedFromTaxistarsAccount = 0;
      this.moneyPayedFromDefPaymentInstrument = 0;
      this.moneyPayedWithCardTerminal = 0;
      this.moneyPayedCash = getMoneyFromLong(this.tripInfo.getTotalPaid());
    } else if ("TERMINAL".equals(getPaymentType())) {
      this.moneyPayedFromTaxistarsAccount = 0;
      this.moneyPayedFromDefPaymentInstrument = 0;
      this.moneyPayedWithCardTerminal = getMoneyFromLong(this.tripInfo.getTotalPaid());
      this.moneyPayedCash = 0;
    } else if ("ELECTRONIC".equals(getPaymentType())) {
      // the internal amount is taken from the account, the rest depends on the secondary payment type
      if (this.tripInfo.getSecondaryPaymentType() == null || this.tripInfo.getSecondaryPaymentType().length() == 0) {
        // pay from taxistars account
        this.moneyPayedFromTaxistarsAccount = getMoneyFromLong(this.tripInfo.getInternalPaymentAmount());
        this.moneyPayedFromDefPaymentInstrument = 0;
        this.moneyPayedWithCardTerminal = 0;
        this.moneyPayedCash = 0;
      } else if ("CARD".equals(this.tripInfo.getSecondaryPaymentType())) {
        // pay from taxistars account + rest payed by card
        this.moneyPayedFromTaxistarsAccount = getMoneyFromLong(this.tripInfo.getInternalPaymentAmount());
        // Example: internal 300, second amount 200 and total 500 give account 300 and instrument
        // 200, which passes the sum check below; a total of 600 would throw.
        this.moneyPayedFromDefPaymentInstrument = getMoneyFromLong(this.tripInfo.getSecondMethodAmount());
        this.moneyPayedWithCardTerminal = 0;
        this.moneyPayedCash = 0;
      } else if ("CASH".equals(this.tripInfo.getSecondaryPaymentType())) {
        // pay from taxistars account + rest payed cash
        this.moneyPayedFromTaxistarsAccount = getMoneyFromLong(this.tripInfo.getInternalPaymentAmount());
        this.moneyPayedFromDefPaymentInstrument = 0;
        this.moneyPayedWithCardTerminal = 0;
        this.moneyPayedCash = getMoneyFromLong(this.tripInfo.getSecondMethodAmount());
      } else {
        // A secondary type other than empty, CARD or CASH throws, which extract turns into a
        // skipped item.
        throw new RuntimeException("unexpected getSecondaryPaymentType [" + this.tripInfo.getSecondaryPaymentType() + "] [" + this.tripInfo + "]");
      }
    } else {
      throw new RuntimeException("unexpected getPaymentType [" + this.tripInfo.getPaymentType() + "] [" + this.tripInfo + "]");
    }

    // Non-completed trips get a zero total to match their zero parts, so the sum check below
    // passes for them.
    if (!this.isCompleted) {
      this.moneyPayedTotal = 0;
    } else {
      this.moneyPayedTotal = getMoneyFromLong(this.tripInfo.getTotalPaid());
    }
    // the parts must add up to the total
    if (this.moneyPayedTotal != this.moneyPayedFromTaxistarsAccount + this.moneyPayedFromDefPaymentInstrument + this.moneyPayedWithCardTerminal + this.moneyPayedCash) {
      // Passes the mismatch to L.warn with the full bean, then throws with only the amounts;
      // getMoneyFromLong has already turned null or negative values into 0, so the parts compared
      // are never negative.
      L.warn(" diff moneyPayed [" + this.moneyPayedTotal + " / " + this.moneyPayedFromTaxistarsAccount + " / " + this.moneyPayedFromDefPaymentInstrument + " / " + this.moneyPayedWithCardTerminal + " / " + this.moneyPayedCash + "] [" + this.tripInfo + "]");
      throw new RuntimeException(" diff moneyPayed [" + this.moneyPayedTotal + " / " + this.moneyPayedFromTaxistarsAccount + " / " + this.moneyPayedFromDefPaymentInstrument + " / " + this.moneyPayedWithCardTerminal + " / " + this.moneyPayedCash + "]");
    }

    // Distance and duration are read only for completed trips; a missing value stays 0 and is
    // passed to L.warn.
    int tripDistanceInMeters = 0;
    int tripDurationInSec = 0;
    if (this.isCompleted) {
      if (this.tripInfo.getTripDistanceInMeters() != null) {
        tripDistanceInMeters = this.tripInfo.getTripDistanceInMeters();
      } else {
        L.warn("(tripInfo.getTripDistanceInMeters() == null)  [" + this.tripInfo + "]");
      }
      if (this.tripInfo.getTripDuraionInSec() != null) {
        tripDurationInSec = this.tripInfo.getTripDuraionInSec();
      } else {
        L.warn("(tripInfo.getTripDuraionInSec() == null)  [" + this.tripInfo + "]");
      }
    }
    this.tripDistanceInMeters = tripDistanceInMeters;
    this.tripDurationInSec = tripDurationInSec;
  }

  /**
   * Clamps to zero: null gives 0, -50 gives 0, 120 gives 120.
   */
  private static long getMoneyFromLong(Long in) {
    return in != null && in > 0 ? in : 0;
  }

  public long getCreateTimeGMT() {
    return orderTimeGMT;
  }

  public String getOrderID() {
    return orderId;
  }

  public int getOrderIdAsInt() {
    return orderIdAsInt;
  }

  public String getOrderStatus() {
    return orderStatus;
  }

  public String getDateTime() {
    return UC.formatDateTimeInAppTz(orderTimeGMT, "dd.MM.yyyy HH:mm");
  }

  public String getStartAddress() {
    return tripInfo.getStartAddress();
  }

  public String getDestAddress() {
    return tripInfo.getDestAddress();
  }

  public String getDriverAlias() {
    return tripInfo.getDriverAlias();
  }

  public String getTaxiCompanyName() {
    return tripInfo.getTaxiCompanyName();
  }

  public String getCarNumber() {
    return tripInfo.getCarNumber();
  }

  /**
   * A null payment type on a completed trip is returned as CASH, with L.warn called only for trips
   * created after the stamp in the condition; other nulls are returned as null.
   */
  public String getPaymentType() {
    String paymentType = tripInfo.getPaymentType();
    if (paymentType == null && "COMPLETED".equals(getOrderStatus())) {
      if (orderTimeGMT > 1420070400000L) { // Jan 1, 2015 GMT
        L.warn("tripInfo.getPaymentType === null for tripInfo [" + tripInfo + "] orderTimeGMT [" + orderTimeGMT + "]");
      }
      paymentType = "CASH";
    }
    return paymentType;
  }

  public String getPrice() {
    return tripInfo.getPrice();
  }

  public float getOrderRating() {
    return orderRating;
  }

  public void setOrderRating(float orderRating) {
    this.orderRating = orderRating;
  }

  public LocalDriverInfo getDriverInfoBean() {
    return driverInfo;
  }

  public void setDriverInfoBean(LocalDriverInfo driverInfoBean) {
    this.driverInfo = driverInfoBean;
  }

  public boolean isCanceledByUser() {
    return isCanceledByUser;
  }

  public boolean isNoClient() {
    return isNoClient;
  }

  @Override
  public String toString() {
    return "[LocalTripHistoryInfo id: " + getOrderID() + ", status: " + orderStatus + ", moneyPayedTotal: " + moneyPayedTotal + "]";
  }

  /**
   * Negates the time difference so later trips come first: this at 2000 and o at 1000 give -1000,
   * so this sorts before o; equal stamps give 0.
   */
  @Override
  public int compareTo(LocalTripHistoryInfo o) {
    long diff = -(this.orderTimeGMT - o.orderTimeGMT);
    if (diff < 0) {
      return -1;
    } else if (diff > 0) {
      return 1;
    }
    return 0;
  }

  /**
   * A null array becomes an empty list; otherwise Arrays.asList gives a fixed-size list view of
   * the array.
   */
  private static List<TripHistoryBean> toList(TripHistoryBean[] input) {
    return input != null ? Arrays.asList(input) : new ArrayList<TripHistoryBean>();
  }

  /**
   * Does not fix a null status, so each null status is passed to L.warn along with a new
   * Throwable.
   */
  public static List<LocalTripHistoryInfo> extract(TripHistoryBean[] input) {
    return extract(toList(input), false);
  }

  public static List<LocalTripHistoryInfo> extractWithFixNullStatus(TripHistoryBean[] input) {
    return extract(toList(input), true);
  }

  public static List<LocalTripHistoryInfo> extractWithFixNullStatus(List<TripHistoryBean> input) {
    return extract(input, true);
  }

  /**
   * Catches Throwable per bean, so one bad bean, such as one with a null order id or a mismatched
   * payment sum, is skipped rather than failing the list; the survivors are sorted newest first.
   */
  private static List<LocalTripHistoryInfo> extract(List<TripHistoryBean> input, boolean fixNullStatus) {
    List<LocalTripHistoryInfo> list = new ArrayList<LocalTripHistoryInfo>();
    for (int i = 0; i < input.size(); i++) {
      try {
        list.add(new LocalTripHistoryInfo(input.get(i), fixNullStatus));
      } catch (Throwable t) {
        L.warn("   x in new LocalTripHistoryInfo", t);
      }
    }
    Collections.sort(list);
    return list;
  }

}
