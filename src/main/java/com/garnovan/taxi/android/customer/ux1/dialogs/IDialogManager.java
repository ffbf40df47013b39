/*
 * Contract for the component that shows and dismisses dialogs. It covers general dialogs with an
 * optional z-order and listener, standard error dialogs, server-state dialogs, progress dialogs
 * keyed by an id, and a separate S2DM progress indicator.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs;

import android.view.ViewGroup;

import com.garnovan.taxi.customer.lib.DialogType;

public interface IDialogManager {
	public boolean onKeyboardBackKey();
	
	public void init(Object parameter);

	public void refresh();

	/**
	 * DialogContentV3Utils calls this with a DialogType and a built DialogContentV3 as the only
	 * extra parameter. It hands the returned object back to its own callers.
	 */
	public Object showDialog(int zOrder, IDialogActionListener listener, DialogType dialogType, Object... parameters);
	
	/**
	 * The z-order-less form, used in DialogContentV3Utils for pushed external messages.
	 */
	public Object showDialog(IDialogActionListener listener, DialogType dialogType, Object... parameters);

	public boolean hasVisibleDialog();

	public String getDebugInfoForTopVisibleDialog();


	public void showStandardErrorDialog(Throwable e);
	
	public void showStandardErrorDialog(int defaultVisualErrorTextId, Throwable e);

	
	public void showServerStateChangeDialog(DialogType type);
	
	public void dismissOldServerStateChangeDialog();


	public void installPanelHosts(ViewGroup root);
	

	/**
	 * The dialogId ties a shown progress dialog to later message updates and to hiding it.
	 */
	public void showProgressDialog(int dialogId, int titleAllCapsResId);
	
	public void showProgressDialog(int dialogId, int titleAllCapsResId, boolean iconApplication);
	
	public void updateProgressDialogMessage(int dialogId, String message);
	
	public void hideProgressDialog(int dialogId);
	

	public Object getDialogAtInjectedLayer();


	public void showS2DMProgress(String message);

	public void dismissS2DMProgress();

	public boolean isS2DMProgressShowing();
}
