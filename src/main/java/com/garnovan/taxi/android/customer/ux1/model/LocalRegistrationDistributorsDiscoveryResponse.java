/*
 * Empty class with no fields or methods beyond the default constructor.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class LocalRegistrationDistributorsDiscoveryResponse {
}
