/*
 * Concrete service class; all of its behaviour comes from TaxiCustomerService00.
 */
package com.garnovan.taxi.android.customer.ux1;

public class TaxiCustomerService extends TaxiCustomerService00 {
}
