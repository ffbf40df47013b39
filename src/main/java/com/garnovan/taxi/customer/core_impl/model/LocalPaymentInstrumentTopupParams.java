/*
 * Carries an amount and an id together as two final values, set once in the constructor.
 */
package com.garnovan.taxi.customer.core_impl.model;

public class LocalPaymentInstrumentTopupParams {

  public final long amount;
  public final String id;

  public LocalPaymentInstrumentTopupParams(long amount, String id) {
    this.amount = amount;
    this.id = id;
  }

}
