/*
 * Looks up server-side pickup suggestions around the order's start location and attaches them to
 * the request pack it was given. First it makes sure the last-trips data is downloaded through
 * Helper_last_trips. Then it queries points around the start coordinates. Each returned item
 * becomes a LocalPOI marked as a server suggestion. The list is stored on
 * reqdata.serverSuggestions, and that same pack object is what the task returns.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.ServerResponse_AroundMe;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

import java.util.ArrayList;
import java.util.List;

class Task_get_suggestions_for_start_point extends Task_abstract_base<Object> {

	private final InternalManagePOIPack reqdata;
	private final LocAddressBean startLocation;
	
	private final Helper_last_trips helper;

	public Task_get_suggestions_for_start_point(SingletonsHolder holder, InternalManagePOIPack reqdata,
                                                IFinishTaskCallback<Object> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
		this.reqdata = reqdata;
		// The start location is read once, when the task is built, so later changes to the pack's
		// start location do not affect this run.
		this.startLocation = this.reqdata.reqdata.startLocation;
		
		this.helper = new Helper_last_trips(holder, "from start_point");
	}

	@Override
	protected Object runTask() throws Exception {

		// This runs before the suggestions request, in the same worker thread, so the server call
		// waits until any needed trip download has finished.
		helper.download_last_trips_if_needed();

		// the server only knows "bg"; everything else falls back to "en"
		String lang_to_server = DevConstants.env_app_lang;
		if (!"bg".equals(lang_to_server)) {
			lang_to_server = "en";
		}
		ServerResponse_AroundMe._Item[] resp = proxy.getPointsAroundMe(
				this.startLocation.getLatitude(), this.startLocation.getLongitude(),
				lang_to_server);
		List<LocalPOI> localResp = new ArrayList<LocalPOI>();
		if (resp!=null) {
            for (int i = 0; i < resp.length; i++) {
                ServerResponse_AroundMe._Item item = resp[i];
                POIBean rb = new POIBean();
                // Suggestions have no real POI id, so -1 is used, and the name only encodes the
                // item's position: the third item becomes "[2] suggestion".
                rb.setPoiID(-1);
                rb.setName("[" + i + "] suggestion");
                rb.setAddress(item.getDisplayText(lang_to_server));
                // LocationBean is built with longitude first and latitude second.
                rb.setLocation(new LocationBean(item.longitide, item.latitude));
                localResp.add(new LocalPOI(rb, LocalPOI.TYPE_SERVER_SUGGESTION));
            }
        }
		// A null server response still produces an empty list here, never null.
		reqdata.serverSuggestions = localResp;
		
		return reqdata;
	}
	
	
}
