/*
 * Tariff info screen shown while an order is in progress. It reads the area service info from the
 * order's server info, builds an in-order LocalServiceTarrifInfoPack and hands it to
 * HelperServiceTariffInfo when the view is created. It asks that helper to dump its info when the
 * screen loses ownership.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;

public class InOrderServiceTariffInfoScreen_ux4 extends AbstractUXScreen {
    final private LocalAreaServiceInfo areaServiceInfo;

    public InOrderServiceTariffInfoScreen_ux4(SingletonsHolder singletonsHolder, Object initParams) {
        super(singletonsHolder, ScreenTemplate.TEMPLATE_TYPE_n1_2, R.layout.screen_in_order_service_tariff_info);
        // The pack built in createView reads getFACOptions from this object in its constructor, so
        // a null value is caught here, before any view exists.
        areaServiceInfo = model.getLocalOrderServerInfo().getLocalAreaServiceInfo();
        if (areaServiceInfo == null) {
            U.throwUnexpectedCase("(areaServiceInfo == null)");
        }
        screenDebugPrefix = "screen_in_order_service_details";
        logScreenExit = true;
    }

    /**
     * Set only in createView and dereferenced in onLostScreenOwnership, so createView must run
     * before ownership is lost.
     */
    private HelperServiceTariffInfo helperServiceTariffInfo;

    @Override
    protected void createView() {
        super.createView();
        setScreenTitle(R.string.screen_in_order_service_tariff_info__title_allcaps);
        LocalServiceTarrifInfoPack localServiceTarrifInfoPack = LocalServiceTarrifInfoPack.createForInOrder(model, areaServiceInfo);
        helperServiceTariffInfo = new HelperServiceTariffInfo(singletonsHolder, view, localServiceTarrifInfoPack, null);
        logScreenEvent("init");
    }

    @Override
    public void showView() {
        super.showView();
    }

    @Override
    public void onPreGotScreenOwnership() {
        super.onPreGotScreenOwnership();
    }

    @Override
    public void onLostScreenOwnership() {
        super.onLostScreenOwnership();
        helperServiceTariffInfo.dumpInfo("exit");
    }
}
