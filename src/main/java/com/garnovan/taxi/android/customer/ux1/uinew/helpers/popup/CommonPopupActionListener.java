package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

/**
 * Callbacks of a CommonPopup; PopupActionType is the type of the list items.
 */
public interface CommonPopupActionListener<PopupActionType>
{
	void onPopupShown();

	void onPopupDismissed();

	void onPopupItemSelected(PopupActionType action);
}
