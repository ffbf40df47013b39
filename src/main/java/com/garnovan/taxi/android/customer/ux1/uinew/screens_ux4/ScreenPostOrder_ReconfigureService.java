/*
 * Screen for changing the tariff of an order saved for retry and then resubmitting it. createView
 * builds a tariff info pack from the saved order, raises its fare coefficient to the allowed
 * maximum and lets HelperServiceTariffInfo show the estimate. The helper calls back so the submit
 * button is enabled only while it can continue. On submit, the new tariff parameters are written
 * into the saved order, cached estimations are dropped, the screen goes back two steps and the
 * parent InOrderScreen resubmits.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.easytaxi.services.mappmodel.ServiceTariffParametersBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestWrapper;
import com.garnovan.taxi.android.customer.ux1.model.LocalPriceEstimationParams;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class ScreenPostOrder_ReconfigureService extends AbstractUXScreen {

	private HelperServiceTariffInfo helperServiceTariffInfo;
	private final InOrderScreen parent;

	private HelperServiceTariffInfo.Parent helperServiceTariffInfoParent = new HelperServiceTariffInfo.Parent() {

		@Override
		public void syncWithHelperServiceTariffInfo() {
			syncActionButton();
		}
	};

	public ScreenPostOrder_ReconfigureService(SingletonsHolder singletonsHolder, Object parent1) {
		super(singletonsHolder, R.layout.screen_post_order__reconfigure_service);
		// The parent arrives as Object and must be an InOrderScreen, otherwise the cast throws
		// ClassCastException.
		parent = (InOrderScreen) parent1;

		screenDebugPrefix = "screen_post_order_reconfigure_service";
		logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();

		installActionButton(R.string.screen_post_order__reconfigure_service__button_submit_all_caps);

		setScreenTitle(R.string.screen_in_order_service_tariff_info__title_allcaps);

		LocalOrderRequestWrapper orderRequestWrapper = model.getSavedOrderForRetry();

		LocalAreaServiceInfo areaServiceInfo = new LocalAreaServiceInfo(orderRequestWrapper.areaServiceMBean);
		LocalPriceEstimationParams availabilityParams = LocalPriceEstimationParams
				.createForOrderRequestBean(orderRequestWrapper.order);

		LocalServiceTarrifInfoPack pack = LocalServiceTarrifInfoPack.createForPostOrder(model, areaServiceInfo,
				availabilityParams, orderRequestWrapper.infoHolderForPostOrderScreen);

		int minValueInPromiles = pack.facOptions().minValueInPromiles;
		int maxValueInPromiles = pack.facOptions().maxValueInPromiles;

		int oldvalueInPromiles = pack.getEffectiveFareAlterCoeffInPromiles();

		// The coefficient starts at the maximum the options allow; the effective value is read
		// before and after so both can be logged together with the bounds.
		pack.setFareAlterCoeffInPromiles(maxValueInPromiles);

		int valueInPromiles = pack.getEffectiveFareAlterCoeffInPromiles();

		helperServiceTariffInfo = new HelperServiceTariffInfo(singletonsHolder, view, pack,
				helperServiceTariffInfoParent);

		helperServiceTariffInfo.syncEstimationNumbersDuringReconfigureOrder();

		syncActionButton();

		logScreenEvent("init");
		logScreenEvent("valueInPromiles: " + valueInPromiles + ", oldvalueInPromiles: " + oldvalueInPromiles
				+ ", minValueInPromiles: " + minValueInPromiles + ", maxValueInPromiles: " + maxValueInPromiles);
	}

	@Override
	protected void doOnAction() {
		if (!helperServiceTariffInfo.canContinue()) {
			U.warnUnexpectedCase(" * (!helperServiceTariffInfo.canContinue())");
			return;
		}

		LocalOrderRequestWrapper orderRequestWrapper = model.getSavedOrderForRetry();

		ServiceTariffParametersBean serviceTariffParameters = createServiceTariffParameters();

		orderRequestWrapper.order.setServiceTariffParameters(serviceTariffParameters);

		// Clears every cached estimation, so later lookups request fresh prices under the changed
		// tariff instead of reusing old entries.
		PriceEstimationCache.reset();


		int steps = 2;
		doOnBack(steps);

		parent.onScreenPostOrder_resubmit();
	}

	private ServiceTariffParametersBean createServiceTariffParameters() {
		// The stored factor is in promiles, so 1250 becomes 1.25f.
		float priceMultiplicationFactor = model.getSavedOrderForRetry().infoHolderForPostOrderScreen.priceMultiplicationFactorInPromiles / 1000f;

		HelperServiceTariffInfoData tariffInfoData = helperServiceTariffInfo.getLastTariffInfoData();

		// With fixed price on and an available estimation, the parameters come from that
		// estimation's first price bean. If the estimation is missing or unavailable, a warning is
		// logged and the multiplication factor version below is returned instead.
		if (tariffInfoData.isFixedPriceOn) {
			if (tariffInfoData.priceEstimation != null && tariffInfoData.priceEstimation.isEstimationAvailable()) {
				ServiceTariffParametersBean params = ServiceTariffParametersBean
						.from(tariffInfoData.priceEstimation.getFirstPriceBean());
				return params;
			} else {
				U.warnUnexpectedCase(" ScreenPostOrder_ReconfigureService - !isEstimationAvailable when (tariffInfoData.isFixedPriceOn)");
			}
		}

		// default version
		ServiceTariffParametersBean tariffParameters = new ServiceTariffParametersBean();

		tariffParameters.setPriceMultiplicationFactor(priceMultiplicationFactor);

		return tariffParameters;
	}

	private void syncActionButton() {
		// Also serves as the helper's callback, so the button follows every change the helper
		// reports, not only refreshes.
		buttonAction_setEnabled(helperServiceTariffInfo.canContinue());
	}

	@Override
	public void refresh() {
		super.refresh();

		helperServiceTariffInfo.syncEstimationNumbersDuringReconfigureOrder();

		syncActionButton();
	}

	@Override
	public void onLostScreenOwnership() {
		super.onLostScreenOwnership();

		helperServiceTariffInfo.dumpInfo("exit");
	}

}
