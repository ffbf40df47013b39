/*
 * Generic action popup that passes show, dismiss and item-click events to a
 * CommonPopupActionListener. Each clicked adapter item is cast to PopupActionType. One constructor
 * takes a caller's adapter with the popup_favourites layout. The others build a
 * CommonPopupListAdapter from an action array, with given or default layouts.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

import android.content.Context;
import android.widget.BaseAdapter;

import com.garnovan.taxi.android.customer.ux1.R;

public class CommonPopup<PopupActionType> extends AbstractPopup
{
	private CommonPopupActionListener<PopupActionType> listener;


	public CommonPopup(Context ctx, BaseAdapter listAdapter, CommonPopupActionListener<PopupActionType> listener)
	{
		super(ctx, R.layout.popup_favourites, listAdapter);
		this.listener = listener;
	}


	public CommonPopup(Context context, CommonPopupActionListener<PopupActionType> popupListener, CommonPopupActionUIInfo[] actionsArray)
	{
		this(context, popupListener, actionsArray, R.layout.popup_common_layout, R.layout.popup_common_action_list_item);
	}


	public CommonPopup(Context context, CommonPopupActionListener<PopupActionType> popupListener, CommonPopupActionUIInfo[] actionsArray, int popupLayoutId, int listItemLayoutId)
	{
		// Java forbids creating the adapter before super(), so null goes up here and the field is
		// filled below, before any showPopup reads it.
		super(context, popupLayoutId, null);
		this.listener = popupListener;

		CommonPopupListAdapter a = new CommonPopupListAdapter(listItemLayoutId);
		a.syncActions(actionsArray, null);

		adapter = a;																	//	 LAST CHANCE TO SET (!)
	}


	@Override
	protected void implonShown()
	{
		super.implonShown();
		listener.onPopupShown();
	}


	@Override
	protected void implonDismiss()
	{
		super.implonDismiss();
		listener.onPopupDismissed();
	}


	@Override
	protected void implonItemSelected(Object itemData)
	{
		@SuppressWarnings("unchecked")
		PopupActionType amiiSelected = (PopupActionType) itemData;		//	unchecked but no side effect
		listener.onPopupItemSelected(amiiSelected);
	}
}
