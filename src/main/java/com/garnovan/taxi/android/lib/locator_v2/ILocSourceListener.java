package com.garnovan.taxi.android.lib.locator_v2;

import com.garnovan.core.lib.LocSourceBean;

/**
 * Receives each location accepted by an ILocSourceProvider and the provider on/off changes.
 */
public interface ILocSourceListener {

	void onNewLocSourceBean(LocSourceBean lsb);

	void onProviderEnabled(String provider);

	void onProviderDisabled(String provider);
}
