/*
 * Wraps a single LocAddressBean in a final field set once by the constructor.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.LocAddressBean;

public class LocalServerSuggestionsRequest {

  public final LocAddressBean startLocation;

  public LocalServerSuggestionsRequest(LocAddressBean startLocation) {
    this.startLocation = startLocation;
  }

}
