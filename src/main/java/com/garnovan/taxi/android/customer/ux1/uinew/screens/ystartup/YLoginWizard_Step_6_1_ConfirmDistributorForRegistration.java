/*
 * Shows the distributor chosen for registration, starting with the server config's default, and
 * opens step 6.2 when any row is tapped. The choice moves between the two screens through the
 * public static field hack_selectedDistributor on step 6.2. This screen writes its current choice
 * there before opening 6.2, and when it regains screen ownership it reads that field and sets it
 * back to null. syncInfo rebuilds the list adapter around selectedDistributor each time it is
 * called.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalDistributorInfo;

public class YLoginWizard_Step_6_1_ConfirmDistributorForRegistration extends YLoginWizard_AbstractScreen {

	public YLoginWizard_Step_6_1_ConfirmDistributorForRegistration(SingletonsHolder singletonsHolder, Object navigationOptionsAsIs) {
		super(singletonsHolder, R.layout.screen_login_step_6_1_confirm_distributor_for_registration);
		this.screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_6_1_confirm_distributor");
		this.logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_detect_distributor__title_allcaps);
		installAltActionButton(R.string.dialog_common_button_confirm_label);

		// Unlike the other steps, this screen logs "view" from createView and not from
		// onPreGotScreenOwnership.
		logScreenEvent("view");

		// The initial selection comes from the local server config's default distributor; it is
		// set before syncInfo builds the list.
		selectedDistributor = singletonsHolder.model.getLocalServerConfig().getDefaultDistributor();

		listMain = (ListView) findById(R.id.listMain);
		listMain.setOnItemClickListener(onItemClickListener);

		syncInfo();
	}

	private void syncInfo() {
		// A new adapter is built on every call rather than updating the old one, so the list
		// always shows the current selectedDistributor.
		adapter = new CommonDistributorsListAdapter(singletonsHolder, selectedDistributor);
		listMain.setAdapter(adapter);
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		// The static field is read and then set to null, so a later ownership gain does not apply
		// the same value again. If the user leaves 6.2 without pressing Select, the field still
		// holds the value written in handleItemClick, and the list is rebuilt with the same
		// distributor.
		LocalDistributorInfo hack_selectedDistributor = YLoginWizard_Step_6_2_SelectDistributorForRegistrationFromList.hack_selectedDistributor;
		YLoginWizard_Step_6_2_SelectDistributorForRegistrationFromList.hack_selectedDistributor = null;
		if (hack_selectedDistributor != null) {
			this.selectedDistributor = hack_selectedDistributor;
			syncInfo();
		}
	}

	private CommonDistributorsListAdapter adapter;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClick(parent, view, position, id);
		}
	};

	private ListView listMain;

	private LocalDistributorInfo selectedDistributor;

	private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is ignored: any tap preloads the current choice for 6.2 and opens that
		// screen.
		YLoginWizard_Step_6_2_SelectDistributorForRegistrationFromList.hack_selectedDistributor = this.selectedDistributor;
		HelperStartupAuth.openScreen(singletonsHolder, YLoginWizard_Step_6_2_SelectDistributorForRegistrationFromList.class);
	}

	private void handleClick(View view) {
	}

	@Override
	protected void doOnAltAction() {
		throw new RuntimeException("not fully implemented");
	}
}
