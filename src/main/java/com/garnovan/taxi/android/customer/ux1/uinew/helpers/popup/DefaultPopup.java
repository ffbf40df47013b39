package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

import android.content.Context;

// common popup with default mapping to a list of UI infos
public class DefaultPopup extends CommonPopup<CommonPopupActionUIInfo> {

	// create with descriptions and adapters taken from the client
	public DefaultPopup(Context context, CommonPopupActionListener<CommonPopupActionUIInfo> listener, CommonPopupActionUIInfo[] availableActions) {
		// Uses the CommonPopup constructor that takes an actions array instead of an adapter.
		super(context, listener, availableActions);
	}

}
