/*
 * Subclasses TaxiCustomerActivityMain without adding or overriding anything, so it behaves
 * identically.
 */
package com.garnovan.taxi.android.customer.ux1;

public class XTaxiCustomerActivityMain extends TaxiCustomerActivityMain {
}
