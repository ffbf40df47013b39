package com.garnovan.taxi.android.customer.ux1;

/**
 * Concrete application class. All of its behaviour comes from TaxiCustomerApplication00.
 */
public class TaxiCustomerApplication extends TaxiCustomerApplication00 {
}
