package com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector;

/**
 * Callbacks from PopupPeriodSelector. Item selection arrives before the dismissal callback.
 */
public interface PopupPeriodSelectorListener
{
	public void onPopupShown();							//	status change listener
	public void onPopupItemSelected(ActivityMenuItemInfo mi);
	public void onPopupDismissed();						//	status change listener
}
