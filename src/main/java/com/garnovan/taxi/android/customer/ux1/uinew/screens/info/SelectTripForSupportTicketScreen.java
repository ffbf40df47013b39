/*
 * Lists the trips from the LocalHistoryPack it is given, so the user can pick one for a support
 * ticket. createView fills a HistoryScreenListAdapter from last10Trips. A tap hands the chosen
 * trip to SubmitSupportTicketScreen through its static field and then goes back; that screen reads
 * the field when it regains ownership.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.reports.HistoryScreenListAdapter;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryItem;

import java.util.List;

public class SelectTripForSupportTicketScreen extends AbstractUXScreen implements HistoryScreenListAdapter.HistoryScreenListAdapterListener {

	private ListView listMain;
	private HistoryScreenListAdapter adapter;
	
	private LocalHistoryPack screenData;
	
	public SelectTripForSupportTicketScreen(SingletonsHolder singletonsHolder, Object data) {
		super(singletonsHolder, R.layout.screen_support_ticket_select);
		// Any data that is not a LocalHistoryPack fails here with a ClassCastException.
		screenData = (LocalHistoryPack) data;
		
		screenDebugPrefix = "screen_ticket_select_trip";
		logScreenExit = true;
	}
			
	@Override
	protected void createView() {
		super.createView();
		
		setScreenTitle(R.string.screen_select_trip_for_support_ticket__title_allcaps);
		
		adapter = new HistoryScreenListAdapter(singletonsHolder, null);
				
		listMain = (ListView) findById(R.id.listMain);
		listMain.setAdapter(adapter);
		listMain.setOnItemClickListener(onItemClickListener);
		// The no-data text is shown in place of the list while the adapter is empty.
		listMain.setEmptyView( findById(R.id.textViewNoData) );
		
		updateData();
		
		logScreenEvent("init [" + adapter.getCount() + "]");
	}
	
	private void updateData() {
		// The trips are converted to unified history items and loaded once per createView.
		final List<LocalUnifiedHistoryItem> list = LocalUnifiedHistoryItem.extract(screenData.last10Trips);
		adapter.reload(list);
	}
			
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			implonItemClick(parent, view, position, id);
		}
	};		
	
	private void implonItemClick(AdapterView<?> parent, View view, int position, long id) {
		logScreenEvent("onItemClick [" + position + "]");
		final LocalUnifiedHistoryItem item = adapter.getItem(position);
		// Every selectable item must carry a trip history; an item without one throws instead of
		// handing on null.
		if(item.tripHistory == null) {
			throw new RuntimeException("unexpected case");
		}
		// Must be set before doOnBack, because the ticket screen reads and clears this field when
		// it becomes active again.
		SubmitSupportTicketScreen.hack_external_selected_tripInfo = item.tripHistory;
		doOnBack();
	}

	@Override
	public void onClickOnDriverPhoto(LocalDriverInfo driverInfo) {
		L.warn("   ** unexpected onClickOnDriverPhoto", new Throwable());
	}
}
