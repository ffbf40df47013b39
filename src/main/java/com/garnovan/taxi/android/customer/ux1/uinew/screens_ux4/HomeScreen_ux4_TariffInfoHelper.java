/*
 * Works out which tariff or price state applies to the currently selected service and renders it
 * into the home screen's service info panel. syncServiceInfoPanel calls calculateTariff, which
 * reads the parent's current service, its area service info and the two map address points. It
 * then either returns early with a state that needs no estimation, or looks the estimation up in
 * PriceEstimationCache. The result is wrapped in an immutable TariffInfoHolder whose mode drives
 * two switches: one sets the title and the other sets the message, progress bar or amount rows.
 * The same pass also publishes the estimation to the order request info and swaps the parent's
 * round buttons.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.View;
import android.widget.TextView;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;
import com.garnovan.taxi.android.customer.ux1.model.LocalPriceEstimationParams;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;

public class HomeScreen_ux4_TariffInfoHelper {
    final private HomeScreen_ux4 parent;
    final private View view;
    final private SingletonsHolder singletonsHolder;
    /**
     * The group views show or hide whole rows of the panel, and every sync first hides them all.
     */
    final private View group_amount_1;
    final private View group_amount_2;
    final private View group_amount_3;
    final private View group_banner;
    private View progressBarLoadingEstimation;
    private TextView textView_error_message;
    private TextView textView_title;
    private TextView textView_amount_1_data;
    private TextView textView_amount_1_suffix;
    private TextView textView_banner;
    private TextView textView_amount_2_data;
    private TextView textView_amount_3_data;

    private TextView textView_amount_2_suffix;

    /**
     * One value per panel layout, chosen only by calculateTariff; the four
     * SERVICE_ESTIMATED_PRICE_* values share the fixed or approximate title, while the other three
     * differ in title and body.
     */
    private enum SERVICE_PANEL_INFO_MODE {
        OUT_OF_SERVICE,
        SERVICE_WITHOUT_TARIFF,
        SERVICE_WITHOUT_PRICE_ESTIMATION,
        SERVICE_ESTIMATED_PRICE_NO_END_POINT,
        SERVICE_ESTIMATED_PRICE_REQUESTING_ESTIMATION,
        SERVICE_ESTIMATED_PRICE_CANT_CALCULATE_PRICE,
        SERVICE_ESTIMATED_PRICE_GOT_ESTIMATION,
        ;
    }


    /**
     * Every child of the panel is looked up once here, and each sync reuses the same references
     * instead of searching the view again.
     */
    HomeScreen_ux4_TariffInfoHelper(SingletonsHolder singletonsHolder, HomeScreen_ux4 parent, View view) {
        this.singletonsHolder = singletonsHolder;
        this.parent = parent;
        this.view = view;
        group_amount_1 = V.findById(this.view, R.id.group_amount_1);
        group_amount_2 = V.findById(this.view, R.id.group_amount_2);
        group_amount_3 = V.findById(this.view, R.id.group_amount_3);
        group_banner = V.findById(this.view, R.id.group_banner);
        progressBarLoadingEstimation = V.findById(this.view, R.id.progressBarLoadingEstimation);
        textView_error_message = (TextView) V.findById(this.view, R.id.textView_error_message);
        textView_title = (TextView) V.findById(this.view, R.id.textView_title);
        textView_amount_1_data = (TextView) V.findById(this.view, R.id.textView_amount_1_data);
        textView_amount_1_suffix = (TextView) V.findById(this.view, R.id.textView_amount_1_suffix);
        textView_banner = (TextView) V.findById(this.view, R.id.textView_banner);
        textView_amount_2_data = (TextView) V.findById(this.view, R.id.textView_amount_2_data);
        textView_amount_3_data = (TextView) V.findById(this.view, R.id.textView_amount_3_data);
        textView_amount_2_suffix = (TextView) V.findById(this.view, R.id.textView_amount_2_suffix);
    }

    /**
     * Builds configure-order estimation params from the parent's current service and both address
     * points, taking each point only when its connector returns it. The result is stored on the
     * order request info as the temporary params for the tariff info screen.
     */
    void recalcEstimationBeforeOpeningServiceTariffInfoScreen(LocalUX4Service uxService, String requestParams) {
        LocalPriceEstimationParams priceEstimationParams = LocalPriceEstimationParams.createForConfigureOrder(parent.getCurrentServiceInfo(),
                parent.mapAddressConnectorPointA.getCurrentLabIfOk(),
                parent.mapAddressConnectorPointB.getCurrentLabIfOk());
        singletonsHolder.model.getLocalOrderRequestInfo().setTempPriceEstimationParamsForTariffInfoScreen(priceEstimationParams);
    }

    /**
     * Rebuilds the whole panel from scratch on each call: compute the holder, publish its
     * estimation, choose the buttons, hide everything, then turn on only what the mode needs.
     */
    void syncServiceInfoPanel(LocalUX4Service uxService, String requestParams) {
        TariffInfoHolder tariffInfoHolder = calculateTariff(requestParams);
        // This runs on every sync. The value is null for OUT_OF_SERVICE, both WITHOUT_* modes and
        // NO_END_POINT, because only createForPriceEstimation sets priceEstimation.
        singletonsHolder.model.getLocalOrderRequestInfo().setTempPriceEstimationForRenderRoute(tariffInfoHolder.priceEstimation);
        // When a fixed price is requested but a point is missing, button type 4 replaces type 2.
        // For example, with a fixed-price service and only point A set, type 4 becomes visible and
        // type 2 is GONE. In every other case type 2 is shown.
        boolean showRegularPriceAgain = tariffInfoHolder.isRequestForFixedPrice &&
                tariffInfoHolder.mode == SERVICE_PANEL_INFO_MODE.SERVICE_ESTIMATED_PRICE_NO_END_POINT;
        if (showRegularPriceAgain) {
            parent.buttonRoundButtonType2.setVisibility(View.GONE);
            parent.buttonRoundButtonType4.setVisibility(View.VISIBLE);
        } else {
            parent.buttonRoundButtonType2.setVisibility(View.VISIBLE);
            parent.buttonRoundButtonType4.setVisibility(View.GONE);
        }
        // Without this reset, rows, messages or the progress bar left from the previous mode would
        // stay visible, since the switches below only make views VISIBLE.
        group_amount_1.setVisibility(View.GONE);
        group_amount_2.setVisibility(View.GONE);
        group_amount_3.setVisibility(View.GONE);
        group_banner.setVisibility(View.GONE);
        textView_title.setVisibility(View.GONE);
        progressBarLoadingEstimation.setVisibility(View.GONE);
        textView_error_message.setVisibility(View.GONE);
        // First pass picks the title. Out of service shows no title, both no-estimation modes
        // share one prefix, and the estimation modes pick fixed or approximate by the fixed-price
        // flag.
        switch (tariffInfoHolder.mode) {
            case OUT_OF_SERVICE:
                break;
            case SERVICE_WITHOUT_TARIFF:
            case SERVICE_WITHOUT_PRICE_ESTIMATION:
                textView_title.setVisibility(View.VISIBLE);
                textView_title.setText(R.string.screen_ux4_home_service_info__no_tariff_prefix);
                break;
            case SERVICE_ESTIMATED_PRICE_NO_END_POINT:
            case SERVICE_ESTIMATED_PRICE_REQUESTING_ESTIMATION:
            case SERVICE_ESTIMATED_PRICE_CANT_CALCULATE_PRICE:
            case SERVICE_ESTIMATED_PRICE_GOT_ESTIMATION:
                textView_title.setVisibility(View.VISIBLE);
                if (tariffInfoHolder.isRequestForFixedPrice) {
                    textView_title.setText(R.string.screen_ux4_home_service_info__fixed_price_prefix);
                } else {
                    textView_title.setText(R.string.screen_ux4_home_service_info__approximate_price_prefix);
                }
                break;
            default:
                throw new RuntimeException("unexpected holder.mode [" + tariffInfoHolder.mode + "]");
        }
        // Default suffix for amount row 1. The no-estimation mode overwrites it with a per-km
        // unit, and the estimation result mode sets it again.
        textView_amount_1_suffix.setText(U.getCurrencyAsString());
        // Second pass picks the body: an error text, the per-km and per-minute rates, the progress
        // bar while waiting, or the three estimated amounts.
        switch (tariffInfoHolder.mode) {
            case OUT_OF_SERVICE:
                textView_error_message.setVisibility(View.VISIBLE);
                textView_error_message.setText(R.string.screen_ux4_home_service_info__out_of_service);
                break;
            case SERVICE_WITHOUT_TARIFF:
                textView_error_message.setVisibility(View.VISIBLE);
                textView_error_message.setText(R.string.screen_ux4_home_service_info__no_tariff_for_service);
                break;
            case SERVICE_WITHOUT_PRICE_ESTIMATION:
                group_amount_1.setVisibility(View.VISIBLE);
                group_amount_2.setVisibility(View.VISIBLE);
                textView_amount_1_data.setText(tariffInfoHolder.serviceInfo.getPricePerKmAsString());
                textView_amount_1_suffix.setText(U.getCurrencyPerKmAsString());
                textView_amount_2_data.setText(tariffInfoHolder.serviceInfo.getPricePerMinInStayAsString());
                textView_amount_2_suffix.setText(U.getCurrencyPerMinuteAsString());
                break;
            case SERVICE_ESTIMATED_PRICE_NO_END_POINT:
                textView_error_message.setVisibility(View.VISIBLE);
                textView_error_message.setText(R.string.screen_ux4_home_service_info__missing_destination_label);
                if (tariffInfoHolder.isRequestForFixedPrice) {
                    // can't continue further
                    parent.buttonRoundButtonType2.setEnabled(false);
                }
                break;
            case SERVICE_ESTIMATED_PRICE_REQUESTING_ESTIMATION:
                progressBarLoadingEstimation.setVisibility(View.VISIBLE);
                if (tariffInfoHolder.isRequestForFixedPrice) {
                    // can't continue further
                    parent.buttonRoundButtonType2.setEnabled(false);
                }
                break;
            case SERVICE_ESTIMATED_PRICE_CANT_CALCULATE_PRICE:
                textView_error_message.setVisibility(View.VISIBLE);
                textView_error_message.setText(R.string.screen_ux4_home_service_info__cant_calculate_estimation_label);
                if (tariffInfoHolder.isRequestForFixedPrice) {
                    // can't continue further
                    parent.buttonRoundButtonType2.setEnabled(false);
                }
                break;
            // Row 1 shows the estimated price, row 2 the distance in kilometres and row 3 the
            // duration in minutes, all as strings formatted by the estimation.
            case SERVICE_ESTIMATED_PRICE_GOT_ESTIMATION:
                group_amount_1.setVisibility(View.VISIBLE);
                group_amount_2.setVisibility(View.VISIBLE);
                group_amount_3.setVisibility(View.VISIBLE);
                textView_amount_1_data.setText(tariffInfoHolder.priceEstimation.strEstimatedPrice());
                textView_amount_1_suffix.setText(U.getCurrencyAsString());
                textView_amount_2_data.setText(tariffInfoHolder.priceEstimation.strEstimatedDistanceInKm());
                textView_amount_2_suffix.setText(R.string.common_abbreviation_distance_kilometers);
                textView_amount_3_data.setText(tariffInfoHolder.priceEstimation.strEstimatedDurationInMin());
                break;
            default:
                throw new RuntimeException("unexpected holder.mode [" + tariffInfoHolder.mode + "]");
        }
        // The banner can appear in any mode except out of service, and only when the passed
        // service has banner text.
        boolean outOfService = tariffInfoHolder.mode == SERVICE_PANEL_INFO_MODE.OUT_OF_SERVICE;
        String serviceTarrifBanner = getServiceTarrifType(uxService);
        if (!outOfService && serviceTarrifBanner != null) {
            group_banner.setVisibility(View.VISIBLE);
            textView_banner.setText(serviceTarrifBanner);
        }
    }

    /**
     * Checks run in a fixed order. No area service gives OUT_OF_SERVICE. Next, no fixed price
     * requested and no estimation support gives rates only. Next, either point missing gives
     * NO_END_POINT. Otherwise the estimation is looked up. Example: the area supports fixed price,
     * global fixed mode is on and point B is unset, so the result is NO_END_POINT with
     * isRequestForFixedPrice true.
     */
    private TariffInfoHolder calculateTariff(String requestParams) {
        LocalUX4Service uxService = parent.getCurrentLocalUX4Service();
        LocalAreaServiceInfo areaServiceInfo = parent.getCurrentServiceInfo();
        if (areaServiceInfo == null) {
            return TariffInfoHolder.createForNoService();
        }
        // Fixed price is requested only when the area supports it and either the service enforces
        // it or the model's global fixed mode is on. Example: enforced but unsupported gives
        // false, so estimation support alone then decides the path.
        boolean enforcedFixedPrice = uxService.enforce_fixed_price() || singletonsHolder.model.isGlobalFixedPriceMode();
        boolean isRequestForFixedPrice = areaServiceInfo.supportsFixedPrice && enforcedFixedPrice;
        // check if we don't need price estimation
        if (!isRequestForFixedPrice && !areaServiceInfo.supportsPriceEstimation) {
            return TariffInfoHolder.createForNoEstimation(areaServiceInfo, areaServiceInfo.getCurrentTariffPrices());
        }
        LocAddressBean labA = parent.mapAddressConnectorPointA.getCurrentLabIfOk();
        LocAddressBean labB = parent.mapAddressConnectorPointB.getCurrentLabIfOk();
        // check if we missing end point - impossible to do price estimation
        if (labA == null || labB == null) {
            return TariffInfoHolder.createForNoEndPoint(areaServiceInfo, isRequestForFixedPrice);
        }
        // The params combine both addresses, the current fare coefficient in promiles and the
        // fixed-price flag, so a change in any of them gives different params for the cache
        // lookup.
        LocalPriceEstimationParams priceEstimationParams = LocalPriceEstimationParams.createForHomeScreen(areaServiceInfo,
                labA, labB, singletonsHolder.model.getLocalOrderRequestInfo().getEffectiveFareAlterCoeffInPromiles(), isRequestForFixedPrice);
        LocalOrderPriceEstimation priceEstimation = PriceEstimationCache.getPriceEstimation(priceEstimationParams);
        return TariffInfoHolder.createForPriceEstimation(areaServiceInfo, priceEstimationParams, priceEstimation, isRequestForFixedPrice);
    }

    /**
     * Returns null for a null service or a missing banner text, and a null return keeps the banner
     * hidden.
     */
    private static String getServiceTarrifType(LocalUX4Service uxService) {
        if (uxService != null && uxService.panel_5_home_tarrif_type__text() != null) {
            return uxService.panel_5_home_tarrif_type__text();
        }
        return null;
    }

    /**
     * Immutable result of one calculateTariff call. serviceInfo is null only for OUT_OF_SERVICE.
     * estimationParams and priceEstimation are set only by createForPriceEstimation, and the
     * fixed-price flag is false in the no-service and no-estimation cases.
     */
    private static class TariffInfoHolder {
        private final SERVICE_PANEL_INFO_MODE mode;
        private final LocalAreaServiceInfo serviceInfo;
        private final LocalPriceEstimationParams estimationParams;
        private final LocalOrderPriceEstimation priceEstimation;
        private final boolean isRequestForFixedPrice;

        private TariffInfoHolder(SERVICE_PANEL_INFO_MODE mode, LocalAreaServiceInfo serviceInfo,
                                 LocalPriceEstimationParams estimationParams,
                                 LocalOrderPriceEstimation priceEstimation, boolean isRequestForFixedPrice) {
            this.mode = mode;
            this.serviceInfo = serviceInfo;
            this.estimationParams = estimationParams;
            this.priceEstimation = priceEstimation;
            this.isRequestForFixedPrice = isRequestForFixedPrice;
        }

        private static TariffInfoHolder createForNoService() {
            return new TariffInfoHolder(SERVICE_PANEL_INFO_MODE.OUT_OF_SERVICE, null, null, null, false);
        }

        /**
         * Rates can be shown only when tariff prices exist and the per-km price is not -1.
         * Example: pricePerKmInCents 1500 gives SERVICE_WITHOUT_PRICE_ESTIMATION, while -1 or null
         * prices give SERVICE_WITHOUT_TARIFF.
         */
        private static TariffInfoHolder createForNoEstimation(LocalAreaServiceInfo areaServiceInfo, LocalAreaServiceInfo.TarrifPrices currentTariffPrices) {
            SERVICE_PANEL_INFO_MODE mode = currentTariffPrices != null &&
                    currentTariffPrices.pricePerKmInCents != -1L ?
                    SERVICE_PANEL_INFO_MODE.SERVICE_WITHOUT_PRICE_ESTIMATION :
                    SERVICE_PANEL_INFO_MODE.SERVICE_WITHOUT_TARIFF;
            return new TariffInfoHolder(mode, areaServiceInfo, null, null, false);
        }

        private static TariffInfoHolder createForNoEndPoint(LocalAreaServiceInfo areaServiceInfo, boolean isRequestForFixedPrice) {
            return new TariffInfoHolder(SERVICE_PANEL_INFO_MODE.SERVICE_ESTIMATED_PRICE_NO_END_POINT,
                    areaServiceInfo, null, null, isRequestForFixedPrice);
        }

        /**
         * The cannot-calculate status is tested before availability, so it wins over the waiting
         * state. An unavailable estimation without that status shows the progress bar, and only an
         * available one shows amounts.
         */
        private static TariffInfoHolder createForPriceEstimation(LocalAreaServiceInfo areaServiceInfo, LocalPriceEstimationParams priceEstimationParams, LocalOrderPriceEstimation priceEstimation, boolean isRequestForFixedPrice) {
            SERVICE_PANEL_INFO_MODE mode;
            if (priceEstimation.isStatusCantCalculatePrice()) {
                mode = SERVICE_PANEL_INFO_MODE.SERVICE_ESTIMATED_PRICE_CANT_CALCULATE_PRICE;
            } else if (!priceEstimation.isEstimationAvailable()) {
                mode = SERVICE_PANEL_INFO_MODE.SERVICE_ESTIMATED_PRICE_REQUESTING_ESTIMATION;
            } else {
                mode = SERVICE_PANEL_INFO_MODE.SERVICE_ESTIMATED_PRICE_GOT_ESTIMATION;
            }
            return new TariffInfoHolder(mode, areaServiceInfo, priceEstimationParams, priceEstimation, isRequestForFixedPrice);
        }
    }
}
