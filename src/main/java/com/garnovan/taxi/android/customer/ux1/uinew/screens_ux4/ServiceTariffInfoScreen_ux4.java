/*
 * Shows the tariff details of the service chosen in the current order request. The constructor
 * reads the selected area service, the selected meta service and that meta service's current
 * service from the shared model, passing to U.throwUnexpectedCase when any of the three is null,
 * plus temporary estimation parameters that are not checked. createView packs these into a tariff
 * info pack and gives it to HelperServiceTariffInfo. Later calls only ask that helper to resync
 * its estimation numbers or to dump its state.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalPriceEstimationParams;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;

public class ServiceTariffInfoScreen_ux4 extends AbstractUXScreen {

	private final LocalAreaServiceInfo areaServiceInfo;
	private final LocalUX4MetaService ux4metaServiceInfo;
	private final LocalUX4Service ux4serviceInfo;
	private final LocalPriceEstimationParams estimationParams;

	/**
	 * Assigned only in createView, so refresh and onLostScreenOwnership depend on createView
	 * having run first.
	 */
	private HelperServiceTariffInfo helperServiceTariffInfo;

	public ServiceTariffInfoScreen_ux4(SingletonsHolder singletonsHolder, Object screenCreationParams) {
		super(singletonsHolder, R.layout.screen_ux4_service_tariff_info);

		screenDebugPrefix = "screen_tariff_info";
		logScreenExit = true;

		areaServiceInfo = model.getLocalOrderRequestInfo().getSelectedService();
		ux4metaServiceInfo = (LocalUX4MetaService) model.getLocalOrderRequestInfo().getSelectedUX4MetaService();
		// Not null-checked here, so it reaches the info pack as it is.
		estimationParams = model.getLocalOrderRequestInfo().getTempPriceEstimationParamsForTariffInfoScreen();

		if (areaServiceInfo == null) {
			U.throwUnexpectedCase("(areaServiceInfo == null)");
		}
		if (ux4metaServiceInfo == null) {
			U.throwUnexpectedCase("(ux4metaServiceInfo == null)");
		}

		// The screen describes the service currently chosen inside the meta service, not the meta
		// service as a whole.
		ux4serviceInfo = ux4metaServiceInfo.getCurrentService();
		if (ux4serviceInfo == null) {
			U.throwUnexpectedCase("(ux4serviceInfo == null)");
		}

	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_ux4_service_tariff_info__title_allcaps);

		LocalServiceTarrifInfoPack servicePack = LocalServiceTarrifInfoPack.createForHomeConfigureOrder(model,
				areaServiceInfo, ux4metaServiceInfo, ux4serviceInfo, estimationParams, model.getLocalOrderRequestInfo());

		helperServiceTariffInfo = new HelperServiceTariffInfo(singletonsHolder, view, servicePack, null);
	}

	@Override
	public void refresh() {
		super.refresh();
		// Reuses the pack built in createView and only updates the estimation figures shown by the
		// helper.
		helperServiceTariffInfo.syncEstimationNumbersDuringReconfigureOrder();
	}
	
    @Override
    public void onLostScreenOwnership() {
        super.onLostScreenOwnership();
		// Records the helper's state under the tag "exit" each time another screen takes
		// ownership.
		helperServiceTariffInfo.dumpInfo("exit");
    }

}
