/*
 * Lists the payment instrument vendors carried in the screen's init data and starts registration
 * for the one the user taps. A tap opens the registration intro screen, passing it init data built
 * from that vendor and this screen's helper. When the screen later gets ownership back, it asks
 * the same helper to finish registration. Depending on the result, the screen closes itself,
 * either with an error or after handing the new instrument's summary to the instruments screen.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorSummary;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;

/**
 * Payment instrument vendors list.
 */
public class PaymentInstrumentVendorsScreen extends
		AbstractUXScreen {

	//
	// Internals
	//
	private PaymentInstrumentsListAdapter adapter;
	/**
	 * Stays false until the first onGotScreenOwnership call. That first call only sets it, so
	 * registration completion runs only when the user comes back to this screen.
	 */
	private boolean gotonGotScreenOwnership;
	private LocalPaymentInstrumentVendorSummary data;
	/**
	 * This same instance goes to the intro screen inside RegisterInstrumentInitData, so the
	 * registration started there is completed here by the helper that started it.
	 */
	private RegisterPaymentInstrumentHelper helper;
	
	/**
	 * Constructor
	 */
	public PaymentInstrumentVendorsScreen(SingletonsHolder singletonsHolder, Object initData) {
		// initData must be a LocalPaymentInstrumentVendorSummary. Any other type fails the cast
		// below, and null fails when data.vendors is read for the adapter.
		super(singletonsHolder, R.layout.screen_payment_instruments_vendor_list);
		
		// Remember
		this.data = (LocalPaymentInstrumentVendorSummary) initData;
		
		// Helper
		this.helper = new RegisterPaymentInstrumentHelper(singletonsHolder, this, false);
		
		// Adapter
		this.adapter = new PaymentInstrumentsListAdapter(data.vendors);
		
		// Trace
		this.screenDebugPrefix = "screen_payment_instrument_vendors";
		this.logScreenExit = true;		
	}
	
	//
	// Protected API
	//
	
	@Override
	protected void createView() {
		super.createView();

		// Setup panel status bottom
		findById(R.id.panelBottomStatusNew).setVisibility(View.VISIBLE);

		
		// Component
		ListView listMain = (ListView) findById(R.id.listMain);
		// A null vendors array gives the adapter a count of 0 rather than an exception, and the
		// init trace logs that count.
		listMain.setAdapter(adapter);
		listMain.setOnItemClickListener(onItemClickListener);
		setListEmptyMessage(R.string.info_common_list_no_data);
		
		// Caption
		setScreenTitle(R.string.screen_register_payment_instrument__title_allcaps);

		// Trace
		logScreenEvent("init ["+adapter.getCount()+"] ["+UIConfigData.global__feature_unlock_mode_debugst+"]");
	}
	
	@Override
	public void onGotScreenOwnership() {
		super.onGotScreenOwnership();
		
		// Skip very first call as it's too early added
		if (gotonGotScreenOwnership==false) {
			gotonGotScreenOwnership = true;
			return;
			
		}

		// Trace
		logScreenEvent("re-display");
		
		// Complete registration processing in helper.
		RegisterPaymentInstrumentHelper.OnReloadResultListener onReloadResultListener = new RegisterPaymentInstrumentHelper.OnReloadResultListener() {

			@Override
			public void onReloadResult(int stateCode, LocalPaymentInstrumentsSummary lastAddedInstrumentExternalSummary) {
				
				// Trace
				logScreenEvent("onReloadResult: "+stateCode);
				
				// A negative code closes the screen with the error variant of doOnBack. A positive
				// code closes it only if a summary came back. Zero, or a positive code with a null
				// summary, leaves the screen open so the user can pick again.
				if (stateCode<0) {
					// Auto-close screen with error message
					doOnBack(2, "auto close screen (on error)");
				}
				else {
					
					// Auto-close if all fine
					if (stateCode>0 && lastAddedInstrumentExternalSummary!=null) {
						
						// Hack: transfer instrument summary data to next screen
						PaymentInstrumentsScreen.hack_external_data = lastAddedInstrumentExternalSummary;
						
						// The summary is stored in PaymentInstrumentsScreen's static field just
						// before closing. That field is the only way this code hands the summary
						// to the next screen.
						doOnBack("auto close screen");
					}
					
				}
				
			}
		};
		// Runs on every re-display after the first, so each return from the intro screen triggers
		// a fresh completion attempt.
		helper.complete_registration_process(onReloadResultListener);		

	}
	
	@Override
	public void teardown() {
		super.teardown();
		
	}

	/**
	 * Click handler (no action).
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			implonClick(view);
		}

	};

	/**
	 * User selects vendor.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			implonItemClick(parent, view, position, id);

		}

	};

	private void implonItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// getItem returns null only when the array is null, but then getCount is 0, so no row
		// exists to be clicked.
		LocalPaymentInstrumentVendorInfo item = adapter.getItem(position);
		
		// Trace
		logScreenEvent("implonItemClick [pos: "+position+", vendor: "+LocalPaymentInstrumentVendorInfo.typeToString(item)+"] - display intro screen");
		
		// Go to 'intro' screen for payment instrument registration and setup
		RegisterInstrumentInitData initData = RegisterInstrumentInitData.forStandardRegister(item, helper);
		singletonsHolder.viewActionExecutor.executeAction(new ViewAction(RegisterInstrumentViaExternalViewIntro.class), 
				initData, 0);
		
	}

	private void implonClick(View view) {
	}
	
	//
	// Internals
	//
	
	/**
	 * View holder.
	 */
	private static class ViewHolder {

		//
		// Fields
		//

		private ImageView imageViewVendorLogo;
		private TextView textViewVendorName;

		//
		// Creation
		//

		/**
		 * Constructor
		 */
		public ViewHolder(View view) {
			imageViewVendorLogo = (ImageView) V.findById(view, R.id.imageViewVendorLogo);
			textViewVendorName = (TextView) V.findById(view, R.id.textViewVendorName);
		}

	}
	
	/**
	 * Adapter: for vendors
	 */
	private static class PaymentInstrumentsListAdapter extends
			BaseAdapter {

		//
		// Data
		//
		private LocalPaymentInstrumentVendorInfo[] data;

		/**
		 * Constructor.
		 */
		PaymentInstrumentsListAdapter(LocalPaymentInstrumentVendorInfo[] data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null array is treated as an empty list rather than throwing.
			return data == null ? 0 : data.length;
		}

		@Override
		public LocalPaymentInstrumentVendorInfo getItem(int position) {
			return data == null ? null : data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuse if required
			ViewHolder holder;
			// A newly inflated row gets its ViewHolder stored in its tag. The findById lookups
			// then run once per inflated row, and recycled rows just read the holder back.
			if (convertView == null) {

				// Inflate
				convertView = LayoutInflater.from(TaxiCustomerApplication00.getApplication())
						.inflate(R.layout.screen_payment_instruments_vendor_list_item, null);
				holder = new ViewHolder(convertView);

				// Set holder and return view
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Fill-in data
			fillinView(holder, data[position]);

			return convertView;
		}

		private void fillinView(ViewHolder holder, LocalPaymentInstrumentVendorInfo vendor) {
			
			// Logo and name
			holder.imageViewVendorLogo.setImageResource										(vendor.logoResourceId);
			// setText with an int treats vendorNameResourceId as a string resource id, and
			// logoResourceId is likewise a drawable id, so each vendor must carry valid resource
			// ids.
			holder.textViewVendorName.setText												(vendor.vendorNameResourceId);
		}

	}

}
