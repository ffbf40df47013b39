package com.garnovan.taxi.android.customer.ux1.uinew.flipper;

import android.view.View;

/**
 * Row of page dots; the setters return the indicator for chaining.
 */
public interface IFlipperIndicator {

	IFlipperIndicator setIndicatorsSettings(int indicatorsQtn, int unselectedResID, int selectedResID);

	IFlipperIndicator setActiveID(int id);

	View getView();
}
