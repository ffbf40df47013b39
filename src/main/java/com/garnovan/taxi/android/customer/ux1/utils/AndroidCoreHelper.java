/*
 * Implements ICommonHelper for Android: elapsedRealtime comes from SystemClock, and
 * distanceBetween passes its four coordinates unchanged to U.distanceBetween and returns that
 * result.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.os.SystemClock;

import com.garnovan.taxi.customer.lib.ICommonHelper;

public class AndroidCoreHelper implements ICommonHelper {

  @Override
  public long elapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  @Override
  public float distanceBetween(double startLatitude, double startLongitude,
                               double endLatitude, double endLongitude) {

    return U.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude);
  }
}
