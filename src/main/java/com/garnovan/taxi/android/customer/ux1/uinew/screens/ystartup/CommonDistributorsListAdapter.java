/*
 * Feeds a list view with distributor rows, each showing a flag, a formatted country name, a
 * currency label and a check mark for the one selected entry. The constructor picks between two
 * modes: with a preselected distributor the list holds only that entry, otherwise it holds every
 * distributor from the local server config. Rows are recycled through a ViewHolder stored as the
 * view tag, and setSelectedItem redraws the list so the check mark moves.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.LocalDistributorInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.ArrayList;
import java.util.List;

public class CommonDistributorsListAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views, looked up once when a row is inflated so that recycled rows
	 * skip the lookups.
	 */
	public static class ViewHolder {

		public ImageView imageViewFlag;
		public TextView textViewCountryName;
		public TextView textViewCurrency;
		public ImageView imageViewCheckbox;
		public View panelListItem;

		public ViewHolder(View root) {
			panelListItem = V.findById(root, R.id.panelListItem);
			textViewCountryName = V.findById(root, R.id.textViewCountryName);
			textViewCurrency = V.findById(root, R.id.textViewCurrency);
			imageViewFlag = V.findById(root, R.id.imageViewFlag);
			imageViewCheckbox = V.findById(root, R.id.imageViewCheckbox);
		}

	}

	private final SingletonsHolder singletonsHolder;

	private List<LocalDistributorInfo> distributors;

	private LocalDistributorInfo selectedItem;

	/**
	 * True only when the constructor got a non-null selected item; the single row then always
	 * shows the select-service icon in place of a check mark.
	 */
	private final boolean singleItemMode;

	public CommonDistributorsListAdapter(SingletonsHolder singletonsHolder) {
		this(singletonsHolder, null);
	}

	public CommonDistributorsListAdapter(SingletonsHolder singletonsHolder, LocalDistributorInfo selectedItem) {
		this.singletonsHolder = singletonsHolder;
		// Passing null, as the one-argument constructor does, gives the full list with nothing
		// selected.
		this.singleItemMode = selectedItem != null;
		if (singleItemMode == true) {
			distributors = new ArrayList<LocalDistributorInfo>();
			distributors.add(selectedItem);
			this.selectedItem = selectedItem;
		} else {
			// The adapter stores the returned list itself rather than copying it.
			distributors = this.singletonsHolder.model.getLocalServerConfig().getAllDistributorsInfo();
		}
	}

	public void setSelectedItem(LocalDistributorInfo selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	public LocalDistributorInfo getSelectedItem() {
		return selectedItem;
	}

	@Override
	public int getCount() {
		return distributors.size();
	}

	@Override
	public LocalDistributorInfo getItem(int position) {
		return distributors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(singletonsHolder.activityContext).inflate(R.layout.common_distributor_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LocalDistributorInfo item = distributors.get(position);

		int flagResId = U.getResourceIdForFlagIcon(item.language_code);
		holder.imageViewFlag.setImageResource(flagResId);

		String country = U.formatCountryName(item.country_code, item.country_name);
		holder.textViewCountryName.setText(country);

		String currencyString = U.formatCurrencyName(item.currency_code);
		holder.textViewCurrency.setText(currencyString);

		// Selection is compared by reference, not by equals, so a distributor with equal content
		// but a different instance is not shown as selected.
		final boolean isItemSelected = item == selectedItem;
		if (isItemSelected == true) {
			holder.panelListItem.setSelected(true);
			holder.imageViewCheckbox.setImageResource(R.drawable.icon_order_check_yes);
		} else {
			holder.panelListItem.setSelected(false);
			// Resource id 0 clears the check image, so a recycled row that was selected before
			// does not keep its mark.
			holder.imageViewCheckbox.setImageResource(0);
		}
		// This runs after the selection branch and overrides its icon, so in single-item mode even
		// a row deselected through setSelectedItem(null) shows this icon.
		if (singleItemMode == true) {
			holder.imageViewCheckbox.setImageResource(R.drawable.icon_order_select_service);
		}

		return convertView;
	}
}
