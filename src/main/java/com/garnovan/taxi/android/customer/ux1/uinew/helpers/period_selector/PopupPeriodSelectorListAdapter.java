/*
 * List adapter for the period popup. It holds the periods array and the selected entry set by
 * syncPeriods. Each entry is drawn as its label text plus an icon: the selected drawable when its
 * type equals the selected type, the normal one otherwise. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;

class PopupPeriodSelectorListAdapter extends BaseAdapter
{
	private ActivityMenuItemInfo[] periods;
	private ActivityMenuItemInfo selectedPeriod;


	void syncPeriods(ActivityMenuItemInfo[] periods, ActivityMenuItemInfo selectedPeriod)
	{
		this.periods = periods;
		this.selectedPeriod = selectedPeriod;

		//	update list asap
		notifyDataSetInvalidated();
	}


	@Override
	public int getCount()
	{
		// A null array gives an empty list instead of a crash, so the popup can be measured and
		// shown before any periods arrive.
		return periods == null ? 0 : periods.length;
	}


	@Override
	public ActivityMenuItemInfo getItem(int position)
	{
		return periods[position];
	}


	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids change whenever syncPeriods supplies a different
		// array.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;

		if(convertView == null)
		{
			// Inflated from the application context with no parent, so layout params on the item
			// layout's root are not applied; calculateListSize measures these rows with
			// unspecified sizes.
			LayoutInflater li = LayoutInflater.from(TaxiCustomerApplication00.getApplication());
			convertView = li.inflate(R.layout.popup_period_selector_list_item, null);

			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder) convertView.getTag();

		ActivityMenuItemInfo amiiViewedInThisIterartion = periods[position];

		vh.textViewPeriodType.setText(amiiViewedInThisIterartion.textId);

		// With selected type PERIOD_PREV_MONTH only the previous-month row gets iconSelectedId; a
		// null selection leaves every row on iconNormalId.
		if(selectedPeriod != null && periods[position].type == selectedPeriod.type)
			vh.imageViewSelectedIcon.setImageResource(amiiViewedInThisIterartion.iconSelectedId);
		else
			vh.imageViewSelectedIcon.setImageResource(amiiViewedInThisIterartion.iconNormalId);

		return convertView;
	}


	/**
	 * Caches both child lookups so a recycled row skips findViewById.
	 */
	static class ViewHolder
	{
		TextView textViewPeriodType;
		ImageView imageViewSelectedIcon;

		public ViewHolder(View cv)
		{
			textViewPeriodType = (TextView) cv.findViewById(R.id.textViewPeriodType);
			imageViewSelectedIcon = (ImageView) cv.findViewById(R.id.imageViewSelectedIcon);
		}
	}
}
