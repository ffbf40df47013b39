package com.garnovan.taxi.android.customer.ux1.uinew.screens.favorites;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Custom address list adapter - it deletes unwanted compound POI-s - see
 * {@link #filterPois()} for description details.
 * 
 * <p>All actual list data are created in {@link #reloadPois()} method</p>
 * 
 */
public class AddressListAdapter extends BaseAdapter {
	private SingletonsHolder singletonsHolder;
	private AdapterListener listener; // to notify owner for popup click
	/**
	 * -1 means no row is highlighted as having its popup open.
	 */
	private int popupPos = -1;
	private List<POIWrapper> data;

	public AddressListAdapter(SingletonsHolder singletonsHolder, AdapterListener listener) {
		this.singletonsHolder = singletonsHolder;
		this.listener = listener;
		reload();
	}

	/**
	 * To indicate current popup item
	 */
	public void setPopupPos(int popupPos) {
		this.popupPos = popupPos;
		notifyDataSetChanged();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handlePopupClick(v);
		}
	};

	private void handlePopupClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		// pos and lpoi are those from the latest bind of this recycled row.
		listener.popupButtonPressed(holder.pos, holder.lpoi, holder.wholeListItemView);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public boolean isEmpty() {
		return data.size() == 0;
	}

	@Override
	public POIWrapper getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item across reloads or filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// create and prepare it
			convertView = LayoutInflater.from(singletonsHolder.activityContext).inflate(R.layout.screen_address_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			// The button carries the holder too, so the shared click listener can find its row.
			// Both are set once per inflated row.
			holder.panelPopupButton.setTag(holder);
			holder.panelPopupButton.setOnClickListener(onClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled and the search-result branch hides the button, so it is made visible
		// again on every bind.
		holder.panelPopupButton.setVisibility(View.VISIBLE);

		POIWrapper wrapper = data.get(position);
		LocalPOI lpoi = wrapper.lpoi;
		holder.lpoi = lpoi;
		holder.pos = position;
		// The background is set in both branches so a recycled row does not keep a stale
		// highlight.
		if (position == popupPos) {
			convertView.setBackgroundResource(R.drawable.common_open_list_popup_button_bg1);
		} else {
			convertView.setBackgroundResource(R.drawable.common_list_item_row_bgr);
		}
		holder.textViewPOIName.setText(lpoi.getServerPOIName());
		holder.textViewPOIName2.setText(lpoi.getServerPOIName());
		holder.textViewPOIAddress.setText(lpoi.getResolvedAddress());
		holder.textViewDistance.setText(wrapper.distanceToDeviceLocationst);
		if (wrapper.lpoi.type == LocalPOI.TYPE_SEARCH_RESULT) {
			holder.textViewPOIName.setVisibility(View.GONE);
			holder.textViewPOIName2.setVisibility(View.VISIBLE);
			holder.panelPopupButton.setVisibility(View.GONE);
			holder.textViewPOIName2.setTextColor(Color.parseColor("#ff0000"));
			holder.textViewPOIName2.setText("[search result]");
		} else {
			if (wrapper.lpoi.type == LocalPOI.TYPE_USER_POI) {
				holder.textViewPOIName.setVisibility(View.VISIBLE);
				holder.textViewPOIName2.setVisibility(View.GONE);
			} else {
				holder.textViewPOIName.setVisibility(View.GONE);
				holder.textViewPOIName2.setVisibility(View.VISIBLE);
				holder.textViewPOIName2.setTextColor(Color.parseColor("#b00059b1"));
				if (wrapper.lpoi.type == LocalPOI.TYPE_USER_TRIP_END) {
					holder.textViewPOIName2.setText("[past trip end]");
				} else {
					holder.textViewPOIName2.setText("[past trip start]");
				}
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public View wholeListItemView;
		public LocalPOI lpoi;
		public int pos;
		public TextView textViewPOIName;
		public TextView textViewPOIName2;
		public TextView textViewPOIAddress;
		public TextView textViewDistance;
		public View panelPopupButton;

		public ViewHolder(View wholeListItemView) {
			super();
			this.wholeListItemView = wholeListItemView;
			textViewPOIName = (TextView) V.findById(wholeListItemView, R.id.textViewPOIName);
			textViewPOIName2 = (TextView) V.findById(wholeListItemView, R.id.textViewPOIName2);
			textViewPOIAddress = (TextView) V.findById(wholeListItemView, R.id.textViewPOIAddress);
			textViewDistance = (TextView) V.findById(wholeListItemView, R.id.textViewDistance);
			panelPopupButton = V.findById(wholeListItemView, R.id.panelPopupButton);
		}
	}

	/**
	 * Order matters: filtering compares neighbours, so it needs the list already sorted by
	 * distance.
	 */
	public void reload() {
		reloadPois();
		filterPois();
		notifyDataSetInvalidated();
	}

	/**
	 * If neighbouring POI-s are closer to each other than 20 m, we treat them
	 * as the same compound POI: favs are kept, while a POI which is not a fav
	 * from the same interval is removed.
	 */
	private void filterPois() {
		// The bound is re-read on every pass because removals shrink the list. After a removal,
		// i-- makes the next pass compare the same index again.
		for (int i = 0; i < data.size() - 1; i++) {
			POIWrapper w2 = data.get(i);
			POIWrapper w3 = data.get(i + 1);
			// Neighbours within 20 m are merged unless the second one is a search result.
			if (U.distanceBetween(w2.lpoi.getLatitude(), w2.lpoi.getLongitude(), w3.lpoi.getLatitude(), w3.lpoi.getLongitude()) > 20
 || w3.lpoi.type == LocalPOI.TYPE_SEARCH_RESULT) {
				// if POIs is far enough to each other or if detail is general
				// address search result, well its OK
			} else {
				if (w3.lpoi.type != LocalPOI.TYPE_USER_POI) {
					// next POI is not a fav - remove it
					data.remove(i + 1);
					i--;
				}
				else if (w3.lpoi.type == LocalPOI.TYPE_USER_POI && w2.lpoi.type != LocalPOI.TYPE_USER_POI) {
					// next POI is a fav - keep it instead of the current one
					data.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * It will transform user fav pois from the model to our list data -
	 * including resolving distance to the current device location - and put
	 * them, sorted by that distance, in the data field.
	 */
	private void reloadPois() {
		LocSourceBean currentLoc = singletonsHolder.model.getDeviceLocationLsb();
		List<LocalPOI> localpois_user = singletonsHolder.model.getLocalPOIPack().localpois_user;

		ArrayList<POIWrapper> list = new ArrayList<POIWrapper>();
		for (int i = 0; i < localpois_user.size(); i++) {
			LocalPOI lpoi = localpois_user.get(i);
			if (lpoi.type == LocalPOI.TYPE_USER_POI)
			{
				// This needs a device location whenever the model holds at least one fav.
				float distanceToDeviceLocation = U.distanceBetween(currentLoc.getLatitude(), currentLoc.getLongitude(), lpoi.getLatitude(), lpoi.getLongitude());
				POIWrapper e = new POIWrapper(lpoi, distanceToDeviceLocation);
				list.add(e);
			}
		}
		// Sorted nearest first. The sort is stable, so equal distances keep model order.
		Collections.sort(list);

		data = list;
	}

	/**
	 * Used to resolve distance to the current device location - and sort by
	 * this value
	 */
	public static class POIWrapper implements Comparable<POIWrapper> {
		public final LocalPOI lpoi;
		public final float distanceToDeviceLocation;
		public final String distanceToDeviceLocationst;

		public POIWrapper(LocalPOI lpoi, float distanceToDeviceLocation) {
			this.lpoi = lpoi;
			this.distanceToDeviceLocation = distanceToDeviceLocation;
			// The label is fixed at construction from whole metres, e.g. 12.9 becomes "12"-based
			// text.
			this.distanceToDeviceLocationst = U.formatDistanceInMeters((int) this.distanceToDeviceLocation);
		}

		@Override
		public int compareTo(POIWrapper another) {
			// The sign of the difference is used instead of an int cast, so a 0.4 m gap still
			// orders the items.
			float diff = this.distanceToDeviceLocation - another.distanceToDeviceLocation;
			if (diff < 0) {
				return -1;
			} else if (diff > 0) {
				return 1;
			}
			return 0;
		}
	}

	public interface AdapterListener {
		void popupButtonPressed(int pos, LocalPOI lpoi, View wholeListItemView);
	}

}
