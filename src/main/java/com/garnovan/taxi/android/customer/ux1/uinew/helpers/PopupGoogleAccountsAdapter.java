/*
 * Adapts a list of strings for a list widget, one row per string. Each row is inflated from a
 * layout the caller supplies, and that layout's listItemTextView1 shows the string.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;

import java.util.ArrayList;

public class PopupGoogleAccountsAdapter extends BaseAdapter  
{

	private Context ctx;
	private int listItemViewId;
	private ArrayList<String> list;

	public PopupGoogleAccountsAdapter(Context ctx, int listItemViewId, ArrayList<String> list) {
		this.ctx = ctx;
		this.listItemViewId = listItemViewId;
		this.list = list;
		reload();
	}

	/**
	 * Replaces a null list with an empty one, so getItem and getView never see null afterward,
	 * then tells attached views the data is invalid so they rebuild.
	 */
	public void reload() {
		if (list == null) {
			list = new ArrayList<String>();
		}
		notifyDataSetInvalidated();
	}

	public int getCount() {
		return (list == null) ? 0 : (list.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public String getItem(int position) {
		return list.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;

		// Reuses a recycled row when one is given. Otherwise it inflates a new row with no parent,
		// so the layout_* params on the row layout's root are ignored.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			rowView = inflater.inflate(listItemViewId, null);
		} else {
			rowView = convertView;
		}

		// The row layout must contain listItemTextView1, or the lookup below returns null and the
		// setText call fails.
		String item = list.get(position);

		((TextView) rowView.findViewById(R.id.listItemTextView1)).setText(item);

		return rowView;
	}

}
