/*
 * Concrete messaging service class; its behaviour comes from TaxiFirebaseMessagingService00.
 */
package com.garnovan.taxi.android.customer.ux1;

public class TaxiFirebaseMessagingService extends TaxiFirebaseMessagingService00 {
}
