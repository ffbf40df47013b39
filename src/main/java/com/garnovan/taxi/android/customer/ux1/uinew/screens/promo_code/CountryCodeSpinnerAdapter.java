/*
 * Backs a spinner of country dialing codes taken from KnownCountryCodes.KNOWN_COUNTRY_CODES, whose
 * rows hold a name at index 0 and a code at index 1. reload puts the default country's entries
 * first and then every row in table order, so the default country appears twice and sits at
 * position 0. getView reuses or inflates a row layout and shows "name (code)". Item ids are the
 * positions.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.Model;

import java.util.ArrayList;

public class CountryCodeSpinnerAdapter extends BaseAdapter {

	private SingletonsHolder singletonsHolder;

	private ArrayList<CountryCodeOption> options;

	public CountryCodeSpinnerAdapter(SingletonsHolder singletonsHolder, Model model) {
		this.singletonsHolder = singletonsHolder;
		reload();
	}
	
	/**
	 * Rebuilds the options: the default country first, then all known countries.
	 */
	public void reload() {
		String[][] codes = KnownCountryCodes.KNOWN_COUNTRY_CODES;  
		
		this.options = new ArrayList<CountryCodeOption>();
		
		for(int i=0; i<codes.length; i++) {
			// Matching is on the code column. If no row matches, nothing is put in front and the
			// list is just the table order. If several rows share the code, each one is added.
			if(KnownCountryCodes.DEFAULT_COUNTRY__CODE().equals(codes[i][1])) {
				
				String localName = codes[i][0];
				// The native name replaces the table name only when the app language equals the
				// default country's language.
				if(KnownCountryCodes.DEFAULT_COUNTRY__LANG().equals(DevConstants.env_app_lang)) {
					localName = KnownCountryCodes.DEFAULT_COUNTRY__NATIVE_NAME();
				} 
				
				options.add(new CountryCodeOption(codes[i][1], localName));
			}
		}

		// This second pass appends every row, including the default country again, under its table
		// name.
		for(int i=0; i<codes.length; i++) {
			options.add(new CountryCodeOption(codes[i][1], codes[i][0]));
		}
	}

	@Override
	public int getCount() {
		return this.options.size();
	}

	@Override
	public CountryCodeOption getItem(int position) {
		return this.options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused so that a new row is inflated only when none is offered; it is
		// inflated without a parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(singletonsHolder.activityContext).inflate(R.layout.country_code_list_item, null);
		}

		TextView textView1 = (TextView) convertView.findViewById(R.id.listItemTextView1);
		
		CountryCodeOption option = getItem(position);
		textView1.setText(option.countryName + " (" + option.countryCode + ")");

		return convertView;
	}
}
