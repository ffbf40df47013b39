/*
 * Callback through which a dialog reports back or confirm actions with optional parameters.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs;

public interface IDialogActionListener {

	enum ActionType {
		ACTION_BACK,
		ACTION_CONFIRM,
		ACTION_X_CONFIRM
	}

	void onDialogAction(ActionType actionType, Object... params);
}
