/*
 * Lists distributors for the user to pick one for registration. It preselects the distributor that
 * step 6.1 left in hack_selectedDistributor, and a tap moves the adapter's selection. The Select
 * button writes the adapter's selected item back into that static field and goes back, so that 6.1
 * can read it when it regains ownership.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalDistributorInfo;

public class YLoginWizard_Step_6_2_SelectDistributorForRegistrationFromList extends YLoginWizard_AbstractScreen {

	public YLoginWizard_Step_6_2_SelectDistributorForRegistrationFromList(SingletonsHolder singletonsHolder, Object navigationOptionsAsIs) {
		super(singletonsHolder, R.layout.screen_login_step_6_2_select_distributor_for_registration);
		this.screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_6_2_select_distributor");
		this.logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_detect_distributor_select__title_allcaps);

		adapter = new CommonDistributorsListAdapter(singletonsHolder);
		// hack_selectedDistributor is read only here, so step 6.1 must set it before opening this
		// screen.
		adapter.setSelectedItem(hack_selectedDistributor);

		listMain = (ListView) findById(R.id.listMain);
		listMain.setAdapter(adapter);
		listMain.setOnItemClickListener(onItemClickListener);

		installAltActionButton(R.string.common_button_label__select_allcaps);
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		logScreenEvent("view");
	}

	private CommonDistributorsListAdapter adapter;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClick(parent, view, position, id);
		}
	};

	private ListView listMain;

	private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only moves the adapter's selection. Nothing leaves this screen until Select is
		// pressed.
		adapter.setSelectedItem(adapter.getItem(position));
	}

	/**
	 * Static, so it is shared by all instances and outlives this screen. Step 6.1 writes it before
	 * opening this screen and sets it back to null after reading it.
	 */
	public static LocalDistributorInfo hack_selectedDistributor;

	@Override
	protected void doOnAltAction() {
		// If no row was tapped, this is the item preselected from step 6.1's value, so going back
		// returns that same distributor.
		hack_selectedDistributor = adapter.getSelectedItem();
		doOnBack("doOnAction - select");
	}
}
