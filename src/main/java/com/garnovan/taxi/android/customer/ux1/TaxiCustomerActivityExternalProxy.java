/*
 * Adds nothing; all behaviour comes from TaxiCustomerActivityExternalProxy00.
 */
package com.garnovan.taxi.android.customer.ux1;

public class TaxiCustomerActivityExternalProxy extends TaxiCustomerActivityExternalProxy00 {

}
