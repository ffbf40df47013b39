/*
 * A period-list popup on the popup_period_selector layout. It passes show, dismiss and item-click
 * events on to its PopupPeriodSelectorListener. For show and dismiss, the base class dims or
 * undims the screen first.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector;

import android.content.Context;
import android.widget.BaseAdapter;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AbstractPopup;

public class PopupPeriodSelector extends AbstractPopup
{
	private PopupPeriodSelectorListener parent;

	public PopupPeriodSelector(Context ctx, BaseAdapter listAdapter, PopupPeriodSelectorListener parent)
	{
		super(ctx, R.layout.popup_period_selector, listAdapter);
		this.parent = parent;
	}


	@Override
	protected void implonShown()
	{
		super.implonShown();
		parent.onPopupShown();
	}


	@Override
	protected void implonDismiss()
	{
		super.implonDismiss();
		parent.onPopupDismissed();
	}


	@Override
	protected void implonItemSelected(Object itemData)
	{
		// The cast holds because PopupPeriodSelectorListAdapter.getItem returns
		// ActivityMenuItemInfo entries.
		ActivityMenuItemInfo amiiSelected = (ActivityMenuItemInfo) itemData;
		parent.onPopupItemSelected(amiiSelected);
	}
}
