package com.garnovan.taxi.android.customer.ux1;

/**
 * Concrete install-referrer receiver. All of its behaviour comes from TaxiCustomerInstallRefererReceiver00.
 */
public class TaxiCustomerInstallRefererReceiver extends TaxiCustomerInstallRefererReceiver00 {
}
