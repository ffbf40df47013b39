/*
 * Bundles the service, tariff and fare-coefficient data that a tariff info screen needs in one of
 * three contexts, and routes reads and writes of shared settings to that context's own store. Each
 * factory fixes the mode and fills only the fields its context uses, passing null or -1 for the
 * rest. The constructor enforces that orderRequestInfo is present in mode 1 and absent otherwise.
 * Fare-coefficient and fixed-price-flag accessors then branch on the mode to reach the order
 * request, the post-order holder, the in-order snapshot or the model.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.model.InfoHolderForPostOrderScreen;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalFACOptions;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderFixedPriceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalPriceEstimationParams;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class LocalServiceTarrifInfoPack {
    // 1 = home configure order, 2 = in order, 3 = post order
    private final int mode;

    public boolean is_mode_ConfigureOrder() {
        return mode == 1;
    }

    public boolean is_mode_InOrder() {
        return mode == 2;
    }

    public boolean is_mode_PostOrder() {
        return mode == 3;
    }

    private final Model model;
    private final LocalAreaServiceInfo areaServiceInfo;
    private final LocalFACOptions facOptions;
    private final LocalUX4MetaService ux4metaServiceInfo;
    private final LocalUX4Service ux4serviceInfo;
    private final LocalOrderFixedPriceInfo orderFixedPriceInfo;
    private final LocalPriceEstimationParams originalPriceEstimationParams;
    // used only in configure order mode (1)
    private final LocalOrderRequestInfo orderRequestInfo;
    // used only in post order mode (3)
    private final InfoHolderForPostOrderScreen infoHolderForPostOrderScreen;
    /**
     * Read only in mode 2. The other factories pass -1 here, and their coefficient comes from
     * orderRequestInfo or the post-order holder.
     */
    private final int priceMultiplicationFactorInPromilesForInOrder;

    public LocalAreaServiceInfo areaServiceInfo() {
        return areaServiceInfo;
    }

    public LocalUX4MetaService ux4metaServiceInfo() {
        return ux4metaServiceInfo;
    }

    public LocalUX4Service ux4serviceInfo() {
        return ux4serviceInfo;
    }

    public LocalFACOptions facOptions() {
        return facOptions;
    }

    public LocalOrderFixedPriceInfo orderFixedPriceInfo() {
        return orderFixedPriceInfo;
    }

    public LocalPriceEstimationParams originalPriceEstimationParams() {
        return originalPriceEstimationParams;
    }

    public LocalOrderRequestInfo orderRequestInfo() {
        return orderRequestInfo;
    }

    public InfoHolderForPostOrderScreen infoHolderForPostOrderScreen() {
        return infoHolderForPostOrderScreen;
    }

    private LocalServiceTarrifInfoPack(int mode, Model model,
                                       LocalAreaServiceInfo areaServiceInfo,
                                       LocalUX4MetaService ux4metaServiceInfo,
                                       LocalUX4Service ux4serviceInfo,
                                       LocalOrderFixedPriceInfo orderFixedPriceInfo,
                                       LocalPriceEstimationParams originalPriceEstimationParams,
                                       LocalOrderRequestInfo orderRequestInfo,
                                       InfoHolderForPostOrderScreen infoHolderForPostOrderScreen,
                                       int priceMultiplicationFactorInPromilesForInOrder) {
        this.mode = mode;
        this.model = model;
        this.areaServiceInfo = areaServiceInfo;
        // Taken from the area service at construction, so areaServiceInfo must be non-null in
        // every mode.
        this.facOptions = this.areaServiceInfo.getFACOptions();
        this.ux4metaServiceInfo = ux4metaServiceInfo;
        this.ux4serviceInfo = ux4serviceInfo;
        this.orderFixedPriceInfo = orderFixedPriceInfo;
        this.originalPriceEstimationParams = originalPriceEstimationParams;
        this.orderRequestInfo = orderRequestInfo;
        this.infoHolderForPostOrderScreen = infoHolderForPostOrderScreen;
        this.priceMultiplicationFactorInPromilesForInOrder = priceMultiplicationFactorInPromilesForInOrder;
        // Ties orderRequestInfo to mode 1 in both directions, so setFareAlterCoeffInPromiles and
        // getEffectiveFareAlterCoeffInPromiles can rely on it being non-null there.
        if (this.mode == 1 && this.orderRequestInfo == null) {
            throw new RuntimeException("(mode == 1 && orderRequestInfo == null)");
        }
        if (this.mode != 1 && this.orderRequestInfo != null) {
            throw new RuntimeException("(mode != 1 && orderRequestInfo != null)");
        }
    }

    /**
     * Configure-order context: the caller supplies the meta service and service, and there is no
     * fixed-price info or in-order coefficient.
     */
    public static LocalServiceTarrifInfoPack createForHomeConfigureOrder(Model model,
                                                                         LocalAreaServiceInfo areaServiceInfo,
                                                                         LocalUX4MetaService ux4metaServiceInfo,
                                                                         LocalUX4Service ux4serviceInfo,
                                                                         LocalPriceEstimationParams originalPriceEstimationParams,
                                                                         LocalOrderRequestInfo orderRequestInfo) {
        return new LocalServiceTarrifInfoPack(1, model,
                areaServiceInfo, ux4metaServiceInfo, ux4serviceInfo,
                null, originalPriceEstimationParams, orderRequestInfo,
                null, -1);
    }

    /**
     * Wraps the single area service in a one-element array, uses the first meta service built from
     * it and that meta service's current service. The fixed-price info comes from the order's
     * server info.
     */
    public static LocalServiceTarrifInfoPack createForInOrder(Model model, LocalAreaServiceInfo areaServiceInfo) {
        LocalServerConfig localServerConfig = model.getLocalServerConfig();
        LocalUX4MetaService ux4metaServiceInfo = (new LocalUX4MetaServicePack(new LocalAreaServiceInfo[]{areaServiceInfo},
                localServerConfig)).metaservices.get(0);
        LocalUX4Service ux4serviceInfo = ux4metaServiceInfo.getCurrentService();
        LocalOrderFixedPriceInfo localOrderFixedPriceInfo = model.getLocalOrderServerInfo().getOrderFixedPriceInfo();
        // Default when there is no saved order with tariff parameters. The factor is rounded,
        // not truncated. For example, 1.25 gives 1250, and 1.15 as a float is 1.14999997…, which
        // gives 1150.
        int fareAlterCoeffInPromiles = -1;
        // Only a saved retry order carrying tariff parameters supplies the in-order coefficient;
        // if the order or its parameters are null, the value stays -1.
        if (model.getSavedOrderForRetry() != null &&
                model.getSavedOrderForRetry().order != null &&
                model.getSavedOrderForRetry().order.getServiceTariffParameters() != null) {
            fareAlterCoeffInPromiles = U.fareAlterCoeffToPromiles(model.getSavedOrderForRetry().order.getServiceTariffParameters().getPriceMultiplicationFactor().floatValue());
        }
        return new LocalServiceTarrifInfoPack(2, model,
                areaServiceInfo, ux4metaServiceInfo, ux4serviceInfo,
                localOrderFixedPriceInfo, null, null,
                null, fareAlterCoeffInPromiles);
    }

    /**
     * Post-order context builds the meta service the same way as in-order, but keeps its
     * coefficient and fixed-price flag in the post-order holder.
     */
    public static LocalServiceTarrifInfoPack createForPostOrder(Model model,
                                                                LocalAreaServiceInfo areaServiceInfo,
                                                                LocalPriceEstimationParams originalPriceEstimationParams,
                                                                InfoHolderForPostOrderScreen infoHolderForPostOrderScreen) {
        LocalServerConfig localServerConfig = model.getLocalServerConfig();
        LocalUX4MetaService ux4metaServiceInfo = (new LocalUX4MetaServicePack(new LocalAreaServiceInfo[]{areaServiceInfo},
                localServerConfig)).metaservices.get(0);
        LocalUX4Service ux4serviceInfo = ux4metaServiceInfo.getCurrentService();
        return new LocalServiceTarrifInfoPack(3, model,
                areaServiceInfo, ux4metaServiceInfo, ux4serviceInfo,
                null, originalPriceEstimationParams, null,
                infoHolderForPostOrderScreen, -1);
    }

    /**
     * In-order mode only warns and ignores the write, so its coefficient stays as captured at
     * creation. Mode 1 writes to the order request and mode 3 to the post-order holder.
     */
    public void setFareAlterCoeffInPromiles(int coeffInPromiles) {
        if (mode == 2) {
            U.warnUnexpectedCase("  * (mode == 2) in setFareAlterCoeffInPromiles");
            return;
        }
        if (mode == 1) {
            orderRequestInfo.setFareAlterCoeffInPromiles(coeffInPromiles);
        } else {
            infoHolderForPostOrderScreen.priceMultiplicationFactorInPromiles = coeffInPromiles;
        }
    }

    /**
     * Reads from the same place the setter writes, except in mode 2, which returns the value fixed
     * by createForInOrder (possibly -1).
     */
    public int getEffectiveFareAlterCoeffInPromiles() {
        if (mode == 2) {
            return priceMultiplicationFactorInPromilesForInOrder;
        }
        if (mode == 1) {
            return orderRequestInfo.getEffectiveFareAlterCoeffInPromiles();
        } else {
            return infoHolderForPostOrderScreen.priceMultiplicationFactorInPromiles;
        }
    }

    /**
     * Post-order mode reads only its holder's flag and ignores the model; the other modes read the
     * model.
     */
    public boolean isGlobalFixedPriceMode() {
        if (mode == 3) {
            return infoHolderForPostOrderScreen.isFixedPriceMode;
        }
        return model.isGlobalFixedPriceMode();
    }

    /**
     * The model is updated in every mode. In mode 3 the holder is updated too, since the getter
     * reads the holder there.
     */
    public void setGlobalFixedPriceMode(boolean fixedPriceMode) {
        if (mode == 3) {
            infoHolderForPostOrderScreen.isFixedPriceMode = fixedPriceMode;
        }
        model.setGlobalFixedPriceMode(fixedPriceMode);
    }
}
