/*
 * Adds nothing; all behaviour comes from TaxiCustomerActivityMain00.
 */
package com.garnovan.taxi.android.customer.ux1;

public class TaxiCustomerActivityMain extends TaxiCustomerActivityMain00 {

}
