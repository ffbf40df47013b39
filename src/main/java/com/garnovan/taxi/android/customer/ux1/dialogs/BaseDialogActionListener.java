/*
 * Sends a dialog action to one of three empty hooks by comparing actionType with ==. Subclasses
 * override only the hooks they need, and params are passed on unchanged.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs;

public class BaseDialogActionListener implements IDialogActionListener {
	
	@Override
	public void onDialogAction(ActionType actionType, Object... params) {
		
		// Any other action type, including null, matches no branch and is silently ignored.
		if (actionType == ActionType.ACTION_BACK) {
			
			onDialogActionBack(params);
			
		} else if (actionType == ActionType.ACTION_CONFIRM) {
			
			onDialogActionConfirm(params);
				
		} else if (actionType == ActionType.ACTION_X_CONFIRM) {
				
			onDialogActionXConfirm(params);
			
		}
	}
	
	protected void onDialogActionBack(Object... params) {
		// need to be extended
	}

	protected void onDialogActionConfirm(Object... params) {
		// need to be extended
	}

	protected void onDialogActionXConfirm(Object... params) {
		// need to be extended
	}
	
}
