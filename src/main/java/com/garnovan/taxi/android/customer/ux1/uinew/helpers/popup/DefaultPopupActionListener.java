package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

/**
 * Listener of a DefaultPopup, whose items are CommonPopupActionUIInfo.
 */
public interface DefaultPopupActionListener extends CommonPopupActionListener<CommonPopupActionUIInfo>
{
}
