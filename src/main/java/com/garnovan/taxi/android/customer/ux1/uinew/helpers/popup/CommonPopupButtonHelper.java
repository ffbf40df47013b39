package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

import android.content.Context;
import android.view.View;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

// helper class for managing a button that triggers common popup for selecting an action
// and stores its state as a result of the action selection
public class CommonPopupButtonHelper implements CommonPopupActionListener<CommonPopupActionUIInfo> {

	// my references
	private SingletonsHolder singletonsHolder;
	private Context ctx;

	// keep references to controls i have
	private View viewPopupClickTrigger;

	// my helpers
	private CommonPopup<CommonPopupActionUIInfo> popupp;
	private CommonPopupListAdapter adapter;

	// my data
	private CommonPopupActionUIInfo[] actions;
	private CommonPopupActionUIInfo selectedAction;

	// external listeners
	private CommonPopupActionSelectedListener<CommonPopupActionUIInfo> selectionListener;

	// popup can be aligned not on the trigger, but on some other view
	private View viewPopupAlign;

	/**
	 * A null align view falls back to the trigger, and the trigger gets its click listener here,
	 * so clicks open the popup as soon as the helper is built.
	 */
	public CommonPopupButtonHelper(SingletonsHolder singletonsHolder, View viewPopupClickTrigger, View viewPopupAlign, CommonPopupActionSelectedListener<CommonPopupActionUIInfo> selectionListener) {
		this.singletonsHolder = singletonsHolder;
		this.viewPopupClickTrigger = viewPopupClickTrigger;
		this.viewPopupAlign = viewPopupAlign;
		this.selectionListener = selectionListener;
		ctx = this.singletonsHolder.activityContext;
		adapter = new CommonPopupListAdapter(R.layout.popup_common_action_list_item);
		// This fallback guarantees showPopup always gets a non-null anchor view.
		if (this.viewPopupAlign == null) {
			this.viewPopupAlign = this.viewPopupClickTrigger;
		}
		this.viewPopupClickTrigger.setOnClickListener(onClickListener);
	}

	public CommonPopupButtonHelper(SingletonsHolder singletonsHolder, View viewPopupClickTrigger, CommonPopupActionSelectedListener<CommonPopupActionUIInfo> selectionListener) {
		this(singletonsHolder, viewPopupClickTrigger, null, selectionListener);
	}

	// sync the possible actions list
	public void syncActions(CommonPopupActionUIInfo[] actions, CommonPopupActionUIInfo selectedAction) {
		// Only stores the values. The adapter receives them on the next click, so a popup that is
		// already open keeps its old list until it is reopened.
		this.actions = actions;
		this.selectedAction = selectedAction;
	}

	// get the selected action
	public CommonPopupActionUIInfo getSelected() {
		return this.selectedAction;
	}

	//
	// UI startup initialization
	//
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			implonClick(v);
		}
	};

	// button clicked - need to show popup
	private void implonClick(View v) {
		showPopup(viewPopupAlign);
	}

	// show popup
	private void showPopup(View viewAlign) {
		// create popup on demand
		if (popupp == null) {
			// Built lazily on the first click, then reused for every later show.
			popupp = new CommonPopup<CommonPopupActionUIInfo>(ctx, adapter, this);
		}
		// sync actions - whole adapter
		adapter.syncActions(actions, selectedAction);
		// show at the position - use trigger view as anchor if no align view is specified
		popupp.showPopup(viewAlign);
	}

	// select an option
	private void setSelected(CommonPopupActionUIInfo considered) {
		// Stored before notifying, so a listener that calls getSelected sees the new value. A null
		// listener is allowed and only updates the state.
		this.selectedAction = considered;
		if (selectionListener == null) {
			return;
		}
		selectionListener.onPopupActionSelected(this.selectedAction);
	}

	//
	// listen for popup actions
	//

	@Override
	public void onPopupShown() {
		// The trigger's selected state mirrors popup visibility, so it stays highlighted while the
		// popup is open.
		viewPopupClickTrigger.setSelected(true);
	}

	@Override
	public void onPopupDismissed() {
		viewPopupClickTrigger.setSelected(false);
	}

	@Override
	public void onPopupItemSelected(CommonPopupActionUIInfo action) {
		setSelected(action);
	}

}
