/*
 * Builds an order pack for a venue code by running two lookups in parallel: an asynchronous
 * reverse resolve of the device's position and a network fetch of the venue's details. After the
 * venue arrives, runTask polls a flag that the resolve listener sets, and blocks until the resolve
 * reports done. The venue's coordinates and name become a fixed address, which is combined with
 * the code, the venue info, the device location and the resolver's immediate return value into a
 * LocalOrderForVenuePack.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocAddressBeanFixed;
import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.services.mappmodel.client.VenueClientBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderForVenuePack;
import com.garnovan.taxi.android.customer.ux1.model.LocalVenueInfo;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveListener;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;
import com.garnovan.taxi.customer.core_impl.model.LocAddressBeanExternalData;

class Task_info_for_venue_code extends Task_abstract_base<Object> {

	private String venueCode;
	
	private LocSourceBean deviceLsb;
	private IAddressLocResolveProvider addressLocResolveProvider;

	public Task_info_for_venue_code(SingletonsHolder holder, String venueCode,
									IFinishTaskCallback<Object> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
		
		this.venueCode = venueCode;
		
		// The device location is captured at construction, so the resolve uses where the device
		// was when the task was created.
		this.deviceLsb = holder.model.getDeviceLocationLsb();
		this.addressLocResolveProvider = holder.addressLocResolveProvider;
	}

	/**
	 * Written by the resolve listener and read by the polling loop; both access it only inside
	 * synchronized (this), which makes the write visible to the worker thread.
	 */
	private boolean gotResolveDone;
	
	private IAddressLocResolveListener resolveListener = new IAddressLocResolveListener() {
		@Override
		public void onResolveDone(ResolveLocAddressRequest request,
				LocAddressBean result) {
			implonResolveDone(request, result);
		}
	};
	
	@Override
	protected Object runTask() throws Exception {

		ResolveLocAddressRequest request = new ResolveLocAddressRequest(singletonsHolder.taxistartsSolrResolver, 
				deviceLsb.getLatitude(), deviceLsb.getLongitude(),
				singletonsHolder.application, singletonsHolder.communicator);
		// The resolve starts before the venue request so both run at once. The value returned here
		// is what goes into the pack; the listener only flips the done flag.
		LocAddressBean resolvedBean = addressLocResolveProvider.asyncResolve(request, resolveListener);

// network
		VenueClientBean bi = proxy.proxiLoadVenueInfo(this.venueCode);
		if (bi == null) {
			// When the venue lookup returns nothing, the task returns null at once and does not
			// wait for the pending resolve.
			return null;
		}
		LocalVenueInfo __venue = new LocalVenueInfo(bi);
		
		// wait until the device location resolve has finished
		while (true) {
			synchronized (this) {
				if (this.gotResolveDone) {
					break;
				}
			}
			
			// Polls about every 131 ms. The lock is released between checks, so the listener can
			// acquire it and set the flag.
			UC.sleep(131L);
		}
		
		// The venue address gets empty external data, made by createNullExternalData.
		LocAddressBeanFixed res1Fixed = new LocAddressBeanFixed(
				__venue.getLatitude(),
				__venue.getLongitude(),
				__venue.getVenueName(),
				LocAddressBeanExternalData.createNullExternalData()); 
		
		LocalOrderForVenuePack _locInfo
			= new LocalOrderForVenuePack(this.venueCode,
					__venue,
					res1Fixed,
					this.deviceLsb,
					resolvedBean);

		return _locInfo;
	}

	private void implonResolveDone(ResolveLocAddressRequest request,
                                   LocAddressBean result) {

		synchronized (this) {
			this.gotResolveDone = true;
		}
	}
	
	
	
	
}
