/*
 * Backs a popup's list of action rows: the caller passes the actions and the current choice
 * through syncActions, and the list then redraws. Each row is inflated once and later reused, with
 * its child views cached in a ViewHolder kept in the view's tag. Rows whose actionId matches the
 * chosen action show the selected icon.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.V;

public class CommonPopupListAdapter extends BaseAdapter {

	// adapter knows mappings
	private int listItemLayoutId;

	// can sync the possible actions list at any time
	private CommonPopupActionUIInfo[] actions;
	private CommonPopupActionUIInfo selectedAction;

	public CommonPopupListAdapter(int listItemLayoutId) {
		this.listItemLayoutId = listItemLayoutId;
	}

	public void syncActions(CommonPopupActionUIInfo[] actions, CommonPopupActionUIInfo selectedAction) {
		this.actions = actions;
		this.selectedAction = selectedAction;
		// Invalidating, rather than just notifying a change, makes the attached list rebuild every
		// row, so icons follow the new choice.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list of zero rows.
		return actions == null ? 0 : actions.length;
	}

	@Override
	public CommonPopupActionUIInfo getItem(int position) {
		return actions[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across syncs.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder;
		if (itemView == null) {
			itemView = LayoutInflater.from(TaxiCustomerApplication00.getApplication()).inflate(listItemLayoutId, null);
			holder = new ViewHolder(itemView);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		// fill in its data
		fillinView(holder, actions[position]);
		// ready
		return itemView;
	}

	// fill in one view
	private void fillinView(ViewHolder holder, CommonPopupActionUIInfo item) {
		holder.textViewActionName.setText(item.textId);
		// Matching is by actionId, not by reference: with a chosen actionId of 3, every row with
		// actionId 3 gets the selected icon.
		if (selectedAction != null && item.actionId == selectedAction.actionId) {
			holder.imageViewActionIcon.setImageResource(item.iconSelectedId);
		} else {
			holder.imageViewActionIcon.setImageResource(item.iconNormalId);
		}
	}

	//
	// list item holder
	//
	static class ViewHolder {
		ImageView imageViewActionIcon;
		TextView textViewActionName;

		public ViewHolder(View view) {
			textViewActionName = (TextView) V.findById(view, R.id.textViewActionName);
			imageViewActionIcon = (ImageView) V.findById(view, R.id.imageViewActionIcon);
		}
	}

}
