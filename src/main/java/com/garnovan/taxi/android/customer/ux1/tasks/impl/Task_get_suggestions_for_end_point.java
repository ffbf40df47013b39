/*
 * Fetches end-point suggestions for a start location and stores them as LocalPOI entries in the
 * request pack, which is then returned to the callback. The last-trips helper runs first. Then the
 * server is asked with the start coordinates, and each returned address becomes a POI of the
 * server-suggestion type.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.client.AddressLocationBean;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

import java.util.ArrayList;
import java.util.List;

class Task_get_suggestions_for_end_point extends Task_abstract_base<Object> {
    public Task_get_suggestions_for_end_point(SingletonsHolder singletonsHolder, InternalManagePOIPack reqdata, IFinishTaskCallback<Object> callback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.reqdata = reqdata;
        // Read once at construction, so a later change to the pack's start location is not used.
        this.startLocation = this.reqdata.reqdata.startLocation;
        this.helper = new Helper_last_trips(singletonsHolder, "from start_point");
    }

    @Override
    protected Object runTask() throws Exception {
        helper.download_last_trips_if_needed();
        // - call server
        AddressLocationBean[] suggestions = proxy.proxiGetSuggestionsForEndPoint(startLocation.getLatitude(), startLocation.getLongitude());
        // - wrap locally and return
        List<LocalPOI> lpois = new ArrayList<LocalPOI>();
        // A null array from the server gives an empty list, so serverSuggestions is never set to
        // null.
        if (suggestions != null) {
            for (int i = 0; i < suggestions.length; i++) {
                AddressLocationBean b = suggestions[i];
                POIBean pb = new POIBean();
                // Suggestions get id -1 and are named by position in server order, such as "[0]
                // suggestion" and "[1] suggestion".
                pb.setPoiID(-1);
                pb.setName("[" + i + "] suggestion");
                pb.setAddress(b.getAddress());
                pb.setLocation(b.getLocation());
                LocalPOI lpoi = new LocalPOI(pb, LocalPOI.TYPE_SERVER_SUGGESTION);
                lpois.add(lpoi);
            }
        }
        // Replaces any earlier suggestions on the shared pack. The same pack object is the result
        // passed to the callback.
        reqdata.serverSuggestions = lpois;
        return reqdata;
    }

    private final InternalManagePOIPack reqdata;
    private final LocAddressBean startLocation;
    private final Helper_last_trips helper;
}
