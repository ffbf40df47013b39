/*
 * Turns a click on the trigger view into a period picker. The first click builds a
 * PopupPeriodSelector and anchors it to the align view. Each time it opens, it shows the periods
 * and selection last passed to syncPeriods. The popup reports back through
 * PopupPeriodSelectorListener: shown and dismissed toggle the trigger's selected state, and a
 * picked item is recorded. For the from-to item a range dialog is opened and its LocalReportPeriod
 * is forwarded later; for any other item the period is computed by TimeUtils and sent to the
 * selection listener at once.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector;

import android.content.Context;
import android.view.View;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;
import com.garnovan.taxi.customer.lib.DialogType;

public class AccountPeriodSelector implements PopupPeriodSelectorListener
{
	private SingletonsHolder singletonsHolder;
	private View viewPopupClickTrigger;
	private View viewPopupAlign;

	private IPeriodSelectionListener selectionListener;

	private Context ctx;

	private ActivityMenuItemInfo[] periods;
	private ActivityMenuItemInfo selectedPeriod;

	private PopupPeriodSelector popupp;
	private PopupPeriodSelectorListAdapter adapter;


	public AccountPeriodSelector(SingletonsHolder singletonsHolder, View viewPopupClickTrigger, View viewPopupAlign, IPeriodSelectionListener selectionListener)
	{
		this.singletonsHolder = singletonsHolder;
		this.viewPopupClickTrigger = viewPopupClickTrigger;
		this.viewPopupAlign = viewPopupAlign;
		this.selectionListener = selectionListener;

		// The context is read from the holder once, here, and kept for building the popup.
		ctx = this.singletonsHolder.activityContext;
		adapter = new PopupPeriodSelectorListAdapter();

		// With no separate align view the popup anchors to the trigger itself; the three-argument
		// constructor relies on this by passing null.
		if(this.viewPopupAlign == null)
			this.viewPopupAlign = this.viewPopupClickTrigger;

		// onClickListener is a field initializer, so it is already assigned when the constructor
		// body runs and never registers null here.
		this.viewPopupClickTrigger.setOnClickListener(onClickListener);
	}


	public AccountPeriodSelector(SingletonsHolder singletonsHolder, View viewPopupClickTrigger, IPeriodSelectionListener selectionListener)
	{
		this(singletonsHolder, viewPopupClickTrigger, null, selectionListener);
	}


	//
	//	public
	//

	public void syncPeriods(ActivityMenuItemInfo[] periods, ActivityMenuItemInfo selected)
	{
		// Only stores the references; the adapter receives them on the next showPopup, so a list
		// that is already open is not refreshed by this call.
		this.periods = periods;
		this.selectedPeriod = selected;
	}


	/**
	 * Returns the item last picked in the popup or passed to syncPeriods, which may be null.
	 */
	public ActivityMenuItemInfo getSelected()
	{
		return selectedPeriod;
	}


	private void implonClick(View v)
	{
		showPopup(viewPopupAlign);
	}


	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			implonClick(v);
		}
	};


	private void showPopup(View v)
	{
		// Built on the first click and reused for every later one.
		if(popupp == null)	//	don't init popup explicitly
			popupp = new PopupPeriodSelector(ctx, adapter, this);

		// Pushed again on every show so that changes made through syncPeriods or a previous pick
		// appear with the right highlighted icon.
		adapter.syncPeriods(periods, selectedPeriod);

		popupp.showPopup(v);
	}


	@Override
	public void onPopupShown()
	{
		viewPopupClickTrigger.setSelected(true);
	}


	@Override
	public void onPopupDismissed()
	{
		viewPopupClickTrigger.setSelected(false);
	}


	@Override
	public void onPopupItemSelected(ActivityMenuItemInfo amiiSelected)
	{
		setSelected(amiiSelected);
	}


	private void setSelected(ActivityMenuItemInfo amiiSelected)
	{
		// Stored before the listener check, so getSelected and the next popup highlight reflect
		// the pick even when nothing listens.
		selectedPeriod = amiiSelected;

		if(selectionListener == null)
			return;

		// For the from-to type nothing is forwarded yet; the result arrives later through
		// selectFromTo_dialogActionListener.
		if(selectedPeriod.type == LocalReportPeriod.PERIOD_FROM_TO)										//	PERIOD SELECT FROM-TO
		{
			singletonsHolder.dialogManager.showDialog(selectFromTo_dialogActionListener, DialogType.SELECT_FROM_TO_PERIOD);
			return;
		}

		LocalReportPeriod period = TimeUtils.calcPeriodInfo(selectedPeriod.type);	//	DEFAULT PERIOD SELECTION
		selectionListener.periodSelected(period);
	}


	private IDialogActionListener selectFromTo_dialogActionListener = new IDialogActionListener()		//	listener is not unregistered
	{
		@Override
		public void onDialogAction(IDialogActionListener.ActionType aType, Object... params)
		{
			selectFromTo_implonDialogAction(aType, params);
		}
	};


	/**
	 * Reached only after setSelected found selectionListener non-null, and that field is never
	 * reassigned after construction.
	 */
	private void selectFromTo_implonDialogAction(IDialogActionListener.ActionType aType, Object... params)
	{
		// Backing out of the dialog forwards nothing, while selectedPeriod still holds the from-to
		// item.
		if(aType == IDialogActionListener.ActionType.ACTION_BACK)
			return;

		// Any other action is expected to carry the chosen range as a LocalReportPeriod in
		// params[0].
		LocalReportPeriod period = (LocalReportPeriod) params[0];
		selectionListener.periodSelected(period);
	}
}
