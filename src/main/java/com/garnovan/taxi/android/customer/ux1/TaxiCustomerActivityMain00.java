package com.garnovan.taxi.android.customer.ux1;

import android.os.Bundle;

import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;

/**
 * Base of the launcher activity; all behaviour comes from MainActivityTmp. It records the
 * activity creation for the start-up statistics.
 */
public class TaxiCustomerActivityMain00 extends MainActivityTmp {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    StartupEventsHelper.onActivityCreated();
    super.onCreate(savedInstanceState);
  }

}
