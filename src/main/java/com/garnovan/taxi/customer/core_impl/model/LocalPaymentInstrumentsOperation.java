package com.garnovan.taxi.customer.core_impl.model;

/**
 * Operation request on PaymentInstruments
 */
public class LocalPaymentInstrumentsOperation {

  /**
   * Operation type codes. The no-argument constructor always yields TYPE_LIST_ALL.
   */
  public static final int TYPE_LIST_ALL = 1035;
  public static final int TYPE_SELECT_DEFAULT = 1036;
  public static final int TYPE_REMOVE = 1037;
  public static final int TYPE_TOPUP = 1038;
  public static final int TYPE_TOPUP_OK = 1039;

  public final int type;
  public final String instrumentId;
  public final LocalPaymentInstrumentInfo instrument;
  public final long amount;

  /**
   * Listing needs no target, so the instrument fields stay null and amount is 0.
   */
  public LocalPaymentInstrumentsOperation() {
    type = TYPE_LIST_ALL;
    this.instrumentId = null;
    this.instrument = null;
    this.amount = 0;
  }

  /**
   * Use this c-tor when you want to select new default payment instrument or
   * remove payment instrument
   */
  public LocalPaymentInstrumentsOperation(int type, String instrumentId, LocalPaymentInstrumentInfo instrument) {
    // amount is always 0 here; only the four-argument constructor carries a top-up amount.
    this.type = type;
    this.instrumentId = instrumentId;
    this.instrument = instrument;
    this.amount = 0;
  }

  /**
   * Use this c-tor when you want to  top-up payment instrument
   */
  public LocalPaymentInstrumentsOperation(int type, String instrumentId, LocalPaymentInstrumentInfo instrument, long amount) {
    this.type = type;
    this.instrumentId = instrumentId;
    this.instrument = instrument;
    this.amount = amount;
  }

}
