package com.garnovan.taxi.android.lib.locator_v2;

/**
 * Gets the single result of an analyzeLocationSettings check.
 */
public interface ILocSourceSettingsListener {

	void onSettingsResolved(LocSourceSettingsResult result);
}
