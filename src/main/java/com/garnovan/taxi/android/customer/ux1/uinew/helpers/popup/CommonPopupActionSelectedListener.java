/*
 * Single callback receiving the selected popup action of type PopupActionType.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

public interface CommonPopupActionSelectedListener<PopupActionType>
{
	void onPopupActionSelected(PopupActionType action);
}
