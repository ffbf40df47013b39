/*
 * Shows the order-preferences screen. Here the customer turns two switches on or off, e-payment
 * and extra cargo space. In some cases the customer also picks one service of the selected
 * meta-service from a list. Each time the screen gains ownership, the switch values are copied
 * from the order request model into the UI, and they are written back when it loses ownership. A
 * snapshot string taken in createView is compared on exit to report either an update or a cancel
 * event. Each switch change re-syncs the selected state of its panel, and a list click changes the
 * current service and requests driver info for it.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux4.R;

//
//
//	ux4
//
//
public class ConfigureOrderPreferencesScreen_ux4 extends AbstractUXScreen {

	/**
	 * determined when the instance is created: true when the screen is opened with non-null params (from the order
	 * confirmation), false otherwise
	 */
	private final boolean isCalledFromConfirmOrder;

	public ConfigureOrderPreferencesScreen_ux4(SingletonsHolder singletonsHolder, Object params) {
		super(singletonsHolder, R.layout.screen_ux4_configure_order_preferences);

		screenDebugPrefix = "screen_configure_order_preferences";
		logScreenExit = true;

		// Any non-null params count as coming from order confirmation, whatever their type; only
		// null does not.
		isCalledFromConfirmOrder = (params != null);
	}

	@Override
	protected void createView() {
		super.createView();

		aa_reportScreenInit();

		debugStringOnCreate = getDebugString();

		setScreenTitle(R.string.screen_ux4_configure_order_preferences__title_allcaps);

		panelOrderMessage1 = findById(R.id.panelOrderMessage1);
		panelOrderMessage1.setOnClickListener(protectedonClickListener);
		textViewOrderMessage1 = (TextView) findById(R.id.textViewOrderMessage1);

		panelPreferencesEPayment = findById(R.id.panelPreferencesEPayment);
		panelPreferencesMoreLuggage = findById(R.id.panelPreferencesMoreLuggage);
		panelPreferencesServiceSelector = findById(R.id.panelPreferencesServiceSelector);

		textViewPreferencesServiceSelectorDesc = (TextView) findById(R.id.textViewPreferencesServiceSelectorDesc);

		switchPreferencesEPayment = (Switch) findById(R.id.switchPreferencesEPayment);
		switchPreferencesEPayment.setOnCheckedChangeListener(onCheckedChangeListener);

		switchPreferencesMoreLuggage = (Switch) findById(R.id.switchPreferencesMoreLuggage);
		switchPreferencesMoreLuggage.setOnCheckedChangeListener(onCheckedChangeListener);

		//
		//
		//
		selectedMetaServiceInfo = (LocalUX4MetaService) model.getLocalOrderRequestInfo().getSelectedUX4MetaService();

		// This short-circuits: when the screen is not opened from confirmation, the fixed-price
		// scan is skipped and the flag stays false.
		boolean isOneOfTheServicesSupportFixedPriceOptions = isCalledFromConfirmOrder
				&& isOneOfTheServicesSupportFixedPrices();

		//
		// panel is on/off (visibility) happens here
		//
		if ((selectedMetaServiceInfo.getServicesCount() > 1) && isOneOfTheServicesSupportFixedPriceOptions == false) {
			// This branch runs only when there is more than one service and no fixed-price service
			// applies. Example: three services opened from confirmation, one of them fixed-price,
			// leave the selector at its layout visibility; the same three opened with null params
			// show it. Outside this branch listMain and adapter stay null and no item listener is
			// set.
			panelPreferencesServiceSelector.setVisibility(View.VISIBLE);

			adapter = new ConfigureOrderPreferencesScreen_ServicesListAdapter(singletonsHolder, selectedMetaServiceInfo);
			listMain = (ListView) findById(R.id.listMain);
			listMain.setAdapter(adapter);
			listMain.setOnItemClickListener(onItemClickListener);

			// When the meta-service gives no title, the description keeps its layout text.
			if (selectedMetaServiceInfo.getTitleForPreferencesScreen() != null) {
				textViewPreferencesServiceSelectorDesc.setText(selectedMetaServiceInfo.getTitleForPreferencesScreen());
			}
		}
	}

	/**
	 * is used to hide the services picker when called from the order confirmation
	 */
	private boolean isOneOfTheServicesSupportFixedPrices() {
		// Returns true at the first service whose area info supports a fixed price, and false when
		// there are zero services.
		for (int i = 0; i < selectedMetaServiceInfo.getServicesCount(); i++) {
			if (selectedMetaServiceInfo.getService(i).getLocalAreaServiceInfo().supportsFixedPrice) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs for user toggles and for programmatic setChecked calls alike. isInitLogged keeps
	 * changes made before the first init log from being logged as clicks.
	 */
	public void implonCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		syncPanelsFromCheckboxes();

		if (isInitLogged) {
			logScreenEvent("click [" + getCheckboxesDebugInfo() + "]");
		}
	}

	@Override
	public void onPreGotScreenOwnership() {
		String message = model.getLocalOrderRequestInfo().getOrderMessage();
		textViewOrderMessage1.setText(message);

		// touch UI elements
		modelToUICheckboxes();
		// Runs after modelToUICheckboxes so the panel highlight matches the freshly loaded switch
		// values.
		syncPanelsFromCheckboxes();

		logScreenEvent("init [" + getCheckboxesDebugInfo() + "]");

		isInitLogged = true;
	}

	@Override
	public void onLostScreenOwnership() {
		// This must run before the comparison below. The model is written from the switches first,
		// so getDebugString reflects the user's choices when checked against the snapshot taken in
		// createView.
		uICheckboxesToModel();

		if (!debugStringOnCreate.equals(getDebugString())) {
			aa_reportEvent("action", "configure_order_preferences_updated");
		} else {
			aa_reportEvent("action", "configure_order_preferences_canceled");
		}
	}

	private void modelToUICheckboxes() {
		LocalOrderRequestInfo orderRequestInfo = model.getLocalOrderRequestInfo();
		switchPreferencesEPayment.setChecked(orderRequestInfo.get_pref_epayment());
		switchPreferencesMoreLuggage.setChecked(orderRequestInfo.get_pref_cargo_space());
	}

	private void uICheckboxesToModel() {
		LocalOrderRequestInfo orderRequestInfo = model.getLocalOrderRequestInfo();
		orderRequestInfo.set_pref_epayment(switchPreferencesEPayment.isChecked());
		orderRequestInfo.set_pref_cargo_space(switchPreferencesMoreLuggage.isChecked());
	}

	/**
	 * syncs the selection states of the panels with the states of the switches
	 */
	private void syncPanelsFromCheckboxes() {
		panelPreferencesEPayment.setSelected(switchPreferencesEPayment.isChecked());
		panelPreferencesMoreLuggage.setSelected(switchPreferencesMoreLuggage.isChecked());
	}

	/**
	 * Builds a yes/no summary of both preferences from the model, not from the switches; equal
	 * strings on exit mean neither preference changed.
	 */
	private String getDebugString() {
		LocalOrderRequestInfo orderRequestInfo = model.getLocalOrderRequestInfo();

		String out = "";
		// extras crap
		out += " get_pref_epayment: " + (orderRequestInfo.get_pref_epayment() ? "yes" : "no");
		out += " get_pref_cargo_space: " + (orderRequestInfo.get_pref_cargo_space() ? "yes" : "no");

		return out;
	}

	private String getCheckboxesDebugInfo() {
		return "epay: " + switchPreferencesEPayment.isChecked() + ", more_luggage: "
				+ switchPreferencesMoreLuggage.isChecked();
	}

	// common crap

	private boolean isInitLogged;

	// service selector
	private ListView listMain;
	private ConfigureOrderPreferencesScreen_ServicesListAdapter adapter;

	// order
	private View panelOrderMessage1;
	private TextView textViewOrderMessage1;
	private View panelPreferencesEPayment;
	private View panelPreferencesMoreLuggage;
	private View panelPreferencesServiceSelector;

	// switches
	private Switch switchPreferencesEPayment; // epayment
	private Switch switchPreferencesMoreLuggage; // cargo space (more luggage)

	// panel service
	private TextView textViewPreferencesServiceSelectorDesc;

	// model
	private LocalUX4MetaService selectedMetaServiceInfo;
	/**
	 * Snapshot of getDebugString taken in createView and compared when ownership is lost.
	 */
	private String debugStringOnCreate;

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			implonCheckedChanged(buttonView, isChecked);
		}
	};

	// on-item click listener
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			implonItemClick(parent, view, position, id);
		}
	};

	/**
	 * The list position is used directly as the service index, so list rows must follow the
	 * meta-service's service order. notifyDataSetChanged redraws the rows so the new selection
	 * shows before driver info is requested for that service.
	 */
	private void implonItemClick(AdapterView<?> parent, final View view, int position, long id) {
		selectedMetaServiceInfo.setCurrentServiceIndex(position);

		// UI
		adapter.notifyDataSetChanged();

		singletonsHolder.tasksHelper.update_drivers_info(selectedMetaServiceInfo.getCurrentService().getServiceId());
	}

	@Override
	protected void protectedimplonClick(View v) {
		if (v == panelOrderMessage1) {
			singletonsHolder.viewActionExecutor.executeAction("SHOW_CONFIGURE_ORDER_MESSAGE");
		}
	}

	@Override
	protected void logScreenExit(String from) {
		if (logScreenExit) {
			// Appends the current switch states to the exit log line, but only while logScreenExit
			// is set, as the constructor does.
			L.warn("[" + screenDebugPrefix + "] " + from + " [" + getCheckboxesDebugInfo() + "]");
		}
	}

}
