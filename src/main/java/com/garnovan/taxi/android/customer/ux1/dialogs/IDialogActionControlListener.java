package com.garnovan.taxi.android.customer.ux1.dialogs;

/**
 * A listener that may veto the confirm action; false keeps the dialog open.
 */
public interface IDialogActionControlListener extends IDialogActionListener {

	boolean canSubmitDialogAction(Object... params);
}
