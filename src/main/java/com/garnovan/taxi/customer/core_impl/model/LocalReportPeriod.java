/*
 * Describes a report period as a type code plus either a name and a from/to stamp pair or an
 * object id, and turns it into day counts, load decisions and a short label. The stamps come from
 * an optional LocalPeriodInfo, which the first constructor copies or replaces with zeros when it
 * is null. The mutable filterMode decides, through shouldLoadTrips and shouldLoadTransactions,
 * which data a caller loads; with the default value both return true.
 */
package com.garnovan.taxi.customer.core_impl.model;

/**
 * Everything we need to know about report period
 * E.g. report for last 10 trips
 */
public class LocalReportPeriod {

  public static final int PERIOD_LAST_10 = 80190;
  public static final int PERIOD_LAST_50 = 80191;
  public static final int PERIOD_LAST_100 = 80192;
  public static final int PERIOD_CURRENT_MONTH = 80193;
  public static final int PERIOD_PREV_MONTH = 80194;
  public static final int PERIOD_FROM_TO = 80195;
  public static final int PERIOD_LAST_10_TRIPS_ONLY = 80196;

  public static final int FILTER_MODE_TRIPS_PLUS_TRANSACTIONS = 81001;
  public static final int FILTER_MODE_TRIPS_ONLY = 81002;
  public static final int FILTER_MODE_TRANSACTIONS_ONLY = 81003;


  public final int type;
  public final String reportName;
  public final int objId;
  public final long fromStampGMT;
  public final long toStampGMT;
  /**
   * Marked transient and the only non-final field, so callers may change the filter after
   * construction without building a new period.
   */
  public transient int filterMode = FILTER_MODE_TRIPS_PLUS_TRANSACTIONS;

  public LocalReportPeriod(int type, String reportName, LocalReportPeriod.LocalPeriodInfo periodInfo) {
    this.type = type;
    this.reportName = reportName;
    // -1 marks that no object id applies to periods built from a name and stamps.
    this.objId = -1;
    if (periodInfo != null) {
      this.fromStampGMT = periodInfo.fromStamp;
      this.toStampGMT = periodInfo.toStamp;
    } else {
      this.fromStampGMT = 0;
      this.toStampGMT = 0;
    }
  }

  /**
   * This c-tor can be used for period given by type and object id, without time stamps
   */
  public LocalReportPeriod(int type, int objId) {
    this.type = type;
    this.reportName = null;
    this.objId = objId;
    this.fromStampGMT = 0;
    this.toStampGMT = 0;
  }

  /**
   * Only a PERIOD_FROM_TO period yields days; the absolute difference makes reversed stamps count
   * the same, and integer division truncates: a 129,600,000 ms gap gives 129600 s, then 36 h, then
   * 1 day.
   */
  public int calcNumberOfDaysForFromToPeriod() {
    if (type != PERIOD_FROM_TO) {
      return 0;
    }
    long diff = (toStampGMT - fromStampGMT);
    diff = diff < 0 ? -diff : diff;
    diff = diff / 1000 / 3600 / 24;
    return (int) diff;
  }


  @Override
  public String toString() {
    return "LocalReportPeriod [" + type + "]";
  }

  public boolean shouldLoadTrips() {
    return filterMode != FILTER_MODE_TRANSACTIONS_ONLY;
  }

  public boolean shouldLoadTransactions() {
    return filterMode != FILTER_MODE_TRIPS_ONLY;
  }

  /**
   * Only four period types have labels; PERIOD_LAST_50, PERIOD_LAST_100 and
   * PERIOD_LAST_10_TRIPS_ONLY fall through to "unknown".
   */
  public String periodVisualInfo() {
    switch (type) {
      case LocalReportPeriod.PERIOD_LAST_10:
        return "last_10";
      case LocalReportPeriod.PERIOD_CURRENT_MONTH:
        return "current_month";
      case LocalReportPeriod.PERIOD_PREV_MONTH:
        return "prev_month";
      case LocalReportPeriod.PERIOD_FROM_TO:
        return "from_to";
      default:
        return "unknown";
    }
  }


  public static class LocalPeriodInfo {

    public final long fromStamp;
    public final long toStamp;

    public LocalPeriodInfo(long fromStamp, long toStamp) {
      this.fromStamp = fromStamp;
      this.toStamp = toStamp;
    }

    @Override
    public String toString() {
      return "LocalPeriodInfo [" + fromStamp + " / " + toStamp + "]";
    }
  }

}
