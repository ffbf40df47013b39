/*
 * Binds a tariff-information screen to a shared LocalServiceTarrifInfoPack. It looks up its views
 * once and fills in the service name, logo, tariff rates and a fare-adjustment coefficient. It
 * then shows either a price estimation or the fixed price of an active order. The coefficient is
 * kept in promiles on the data pack and shown on a 0–1000 seek bar, and facModelToVisual and
 * facVisualToModel convert between the two scales. Input from the fixed-price switch and the seek
 * bar is written back into the pack, after which syncEstimationNumbers rebuilds the estimation
 * panel and notifies the Parent. Each reconfigure-mode sync stores a HelperServiceTariffInfoData
 * snapshot that canContinue, getLastTariffInfoData and dumpInfo read later.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalFACOptions;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderFixedPriceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;

/**
 * Works on a single screen view. Every view reference is resolved in setupView during
 * construction, so the root view must already contain all the referenced ids.
 */
public class HelperServiceTariffInfo {
    /**
     * Sets the resolution of the seek bar. Seek bar positions 0..1000 map linearly onto the
     * coefficient range [minValueInPromiles, maxValueInPromiles].
     */
    private static final int MAX_SEEK_BAR_VALUE = 1000;
    private View groupEstimatedTripKilometersAndMinutes;
    private View groupRequestFixedPrice;
    private View groupSeekbarFareAlterCoeff;
    private ImageView imageViewSelectedServiceLogo;
    /**
     * Holds the last debug text passed on by dumpInfo. When duplicateFilter is set, it is used to
     * skip consecutive identical text.
     */
    private volatile String lastDebugInfo;
    /**
     * Holds the snapshot from the most recent reconfigure-mode estimation sync. It stays null
     * until one has run, for example in in-order mode or when areaServiceInfo is missing.
     */
    private HelperServiceTariffInfoData lastTariffInfoData;
    /**
     * Holds the shared state pack. It is mutated here through setGlobalFixedPriceMode and
     * setFareAlterCoeffInPromiles, and it is also read from every sync method.
     */
    private final LocalServiceTarrifInfoPack data;
    private View panelPriceEstimationData;
    private View panelPriceEstimationHeader;
    private View panelServiceLongDescriptionData;
    private View panelServiceLongDescriptionHeader;
    /**
     * Holds the optional callback, which may be null. It is only invoked from
     * syncEstimationNumbers.
     */
    private final Parent parent;
    private View progressBar_estimated_price_loading;
    private SeekBar seekBarFareAlterCoeff;
    private final SingletonsHolder singletonsHolder;
    private Switch switchFixedPrice;
    private TextView textViewEstimatedTripKilometers;
    private TextView textViewEstimatedTripMinutes;
    private TextView textViewFareAlterCoeffInfo1;
    private TextView textViewPriceEstimationAmount;
    private TextView textViewPriceEstimationAmountNA;
    private TextView textViewPriceEstimationCurrency;
    private TextView textViewPriceEstimationLabel;
    private TextView textViewPriceEstimationNotAvailableDescription;
    private TextView textViewPriceForBooking;
    private TextView textViewPriceForBookingSuffix;
    private TextView textViewPriceMinimalAmountPerTrip;
    private TextView textViewPriceMinimalAmountPerTripSuffix;
    private TextView textViewPriceOnStart;
    private TextView textViewPriceOnStartSuffix;
    private TextView textViewPricePerKm;
    private TextView textViewPricePerKmCurrency;
    private TextView textViewPricePerKmZZCurrency;
    private TextView textViewPricePerMinInStay;
    private TextView textViewPricePerMinInStayCurrency;
    private TextView textViewPricePerMinInStayPrefix;
    private TextView textViewRequestFixedPriceNote;
    private TextView textViewSelectedServiceGroupName;
    private TextView textViewSelectedServiceGroupNameSeparator;
    private TextView textViewSelectedServiceName;
    private TextView textViewServiceLongDescription;
    private TextView textViewTariffPremiumType;
    private TextView textViewTariffSystemCoeff;
    private final View view;
    /**
     * Forwards switch toggles to implonCheckedChanged. The listener is attached only after the
     * initial setChecked, so restoring the stored state does not count as a user change.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            HelperServiceTariffInfo.this.implonCheckedChanged(buttonView, isChecked);
        }
    };
    /**
     * Only progress text is refreshed while dragging. The coefficient is committed to the data
     * pack when the touch ends, so a drag triggers a single estimation refresh rather than one per
     * step.
     */
    private android.widget.SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new android.widget.SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HelperServiceTariffInfo.this.implonProgressChanged(fromUser);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            HelperServiceTariffInfo.this.implonStopTrackingTouch();
        }
    };

    /**
     * Is notified after every estimation sync that goes through syncEstimationNumbers, so the host
     * can react to changed fixed-price or estimation state.
     */
    public interface Parent {
        void syncWithHelperServiceTariffInfo();
    }

    /**
     * Returns null until the first reconfigure-mode estimation sync has run.
     */
    public HelperServiceTariffInfoData getLastTariffInfoData() {
        return this.lastTariffInfoData;
    }

    /**
     * Order matters here. setupView needs view and data. syncUI then fills the views. parent is
     * assigned only afterwards, so the initial sync sees a null parent and does not call back into
     * the host during construction.
     */
    public HelperServiceTariffInfo(SingletonsHolder singletonsHolder, View screenView, LocalServiceTarrifInfoPack data, Parent parent) {
        this.singletonsHolder = singletonsHolder;
        this.view = screenView;
        this.data = data;
        setupView();
        syncUI();
        this.parent = parent;
        dumpInfo("init");
    }

    /**
     * Resolves every view once and sets the fixed suffix texts from U. It then configures the seek
     * bar and finally hides the optional parts, so that syncUI only has to reveal what the data
     * supports.
     */
    private void setupView() {
        this.imageViewSelectedServiceLogo = (ImageView) findById(R.id.imageViewSelectedServiceLogo);
        this.textViewSelectedServiceGroupName = (TextView) findById(R.id.textViewSelectedServiceGroupName);
        this.textViewSelectedServiceGroupNameSeparator = (TextView) findById(R.id.textViewSelectedServiceGroupNameSeparator);
        this.textViewSelectedServiceName = (TextView) findById(R.id.textViewSelectedServiceName);
        this.textViewTariffPremiumType = (TextView) findById(R.id.textViewTariffPremiumType);
        this.textViewTariffSystemCoeff = (TextView) findById(R.id.textViewTariffSystemCoeff);
        this.textViewPricePerKm = (TextView) findById(R.id.textViewPricePerKm);
        this.textViewPricePerMinInStay = (TextView) findById(R.id.textViewPricePerMinInStay);
        this.textViewPriceOnStart = (TextView) findById(R.id.textViewPriceOnStart);
        this.textViewPriceForBooking = (TextView) findById(R.id.textViewPriceForBooking);
        this.textViewPriceMinimalAmountPerTrip = (TextView) findById(R.id.textViewPriceMinimalAmountPerTrip);
        this.panelPriceEstimationHeader = findById(R.id.panelPriceEstimationHeader);
        this.panelPriceEstimationData = findById(R.id.panelPriceEstimationData);
        this.textViewPriceEstimationLabel = (TextView) findById(R.id.textViewPriceEstimationLabel);
        this.textViewPriceEstimationAmountNA = (TextView) findById(R.id.textViewPriceEstimationAmountNA);
        this.textViewPriceEstimationAmount = (TextView) findById(R.id.textViewPriceEstimationAmount);
        this.textViewPriceEstimationCurrency = (TextView) findById(R.id.textViewPriceEstimationCurrency);
        this.textViewEstimatedTripKilometers = (TextView) findById(R.id.textViewEstimatedTripKilometers);
        this.textViewEstimatedTripMinutes = (TextView) findById(R.id.textViewEstimatedTripMinutes);
        this.textViewPriceEstimationNotAvailableDescription = (TextView) findById(R.id.textViewPriceEstimationNotAvailableDescription);
        this.groupEstimatedTripKilometersAndMinutes = findById(R.id.groupEstimatedTripKilometersAndMinutes);
        this.progressBar_estimated_price_loading = findById(R.id.progressBar_estimated_price_loading);
        this.panelServiceLongDescriptionHeader = findById(R.id.panelServiceLongDescriptionHeader);
        this.panelServiceLongDescriptionData = findById(R.id.panelServiceLongDescriptionData);
        this.textViewServiceLongDescription = (TextView) findById(R.id.textViewServiceLongDescription);
        this.seekBarFareAlterCoeff = (SeekBar) findById(R.id.seekBarFareAlterCoeff);
        this.textViewFareAlterCoeffInfo1 = (TextView) findById(R.id.textViewFareAlterCoeffInfo1);
        this.groupSeekbarFareAlterCoeff = findById(R.id.groupSeekbarFareAlterCoeff);
        this.groupRequestFixedPrice = findById(R.id.groupRequestFixedPrice);
        this.textViewRequestFixedPriceNote = (TextView) findById(R.id.textViewRequestFixedPriceNote);
        this.switchFixedPrice = (Switch) findById(R.id.switchFixedPrice);
        // The checked state is set before the listener is attached, which keeps this programmatic
        // change from writing back into data and triggering a sync.
        this.switchFixedPrice.setChecked(this.data.isGlobalFixedPriceMode());
        this.switchFixedPrice.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.textViewPriceMinimalAmountPerTripSuffix = (TextView) findById(R.id.textViewPriceMinimalAmountPerTripSuffix);
        this.textViewPriceOnStartSuffix = (TextView) findById(R.id.textViewPriceOnStartSuffix);
        this.textViewPriceForBookingSuffix = (TextView) findById(R.id.textViewPriceForBookingSuffix);
        this.textViewPricePerMinInStayCurrency = (TextView) findById(R.id.textViewPricePerMinInStayCurrency);
        this.textViewPricePerKmCurrency = (TextView) findById(R.id.textViewPricePerKmCurrency);
        this.textViewPricePerKmZZCurrency = (TextView) findById(R.id.textViewPricePerKmZZCurrency);
        this.textViewPricePerMinInStayPrefix = (TextView) findById(R.id.textViewPricePerMinInStayPrefix);
        this.textViewPriceMinimalAmountPerTripSuffix.setText(U.getCurrencyAsString());
        this.textViewPriceOnStartSuffix.setText(U.getCurrencyAsString());
        this.textViewPriceForBookingSuffix.setText(U.getCurrencyAsString());
        this.textViewPricePerMinInStayCurrency.setText(U.getCurrencyAsString());
        this.textViewPricePerKmCurrency.setText(U.getCurrencyAsString());
        this.textViewPricePerKmZZCurrency.setText(U.getCurrencyPerKmAsString());
        this.textViewPricePerMinInStayPrefix.setText(U.getCurrencyPerMinuteAsString());
        // The seek bar is initialised before defaultHideAll. defaultHideAll does not touch
        // groupSeekbarFareAlterCoeff, so the visibility chosen in initFACSeekBar survives.
        initFACSeekBar();
        defaultHideAll();
    }

    /**
     * Chooses one of three seek bar states. With an empty range (min equal to max) the bar is
     * hidden. In in-order mode it is shown disabled, or hidden when the effective coefficient is
     * negative. Otherwise it is shown as editable. Visibility 8 is View.GONE and 0 is
     * View.VISIBLE.
     */
    private void initFACSeekBar() {
        LocalFACOptions fac = this.data.facOptions();
        this.data.orderFixedPriceInfo();
        // This check keeps the divisions by (max - min) in the conversion methods from ever seeing
        // zero. Every call to those methods happens only in the branches below or through the
        // listener attached in the last branch.
        if (fac.minValueInPromiles == fac.maxValueInPromiles) {
            this.groupSeekbarFareAlterCoeff.setVisibility(8);
        } else if (this.data.is_mode_InOrder()) {
            if (this.data.getEffectiveFareAlterCoeffInPromiles() < 0) {
                this.groupSeekbarFareAlterCoeff.setVisibility(8);
                return;
            }
            this.groupSeekbarFareAlterCoeff.setVisibility(0);
            // In in-order mode no change listener is attached and the bar is disabled, so it only
            // displays the coefficient already applied to the order.
            this.seekBarFareAlterCoeff.setMax(MAX_SEEK_BAR_VALUE);
            this.seekBarFareAlterCoeff.setProgress(facModelToVisual(this.data.getEffectiveFareAlterCoeffInPromiles()));
            this.seekBarFareAlterCoeff.setEnabled(false);
            syncFACInfoFromProgress("init_disabled");
        } else {
            this.groupSeekbarFareAlterCoeff.setVisibility(0);
            this.seekBarFareAlterCoeff.setMax(MAX_SEEK_BAR_VALUE);
            // Progress is set before the listener is attached, so this call does not reach
            // implonProgressChanged. syncFACInfoFromProgress is therefore invoked explicitly on
            // the next line.
            this.seekBarFareAlterCoeff.setProgress(facModelToVisual(this.data.getEffectiveFareAlterCoeffInPromiles()));
            syncFACInfoFromProgress("init");
            this.seekBarFareAlterCoeff.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        }
    }

    /**
     * Maps a promile coefficient linearly onto 0..1000 seek bar units, using long arithmetic to
     * avoid int overflow in the product. It requires min and max to differ. Example with min 500
     * and max 1500: a model of 1200 gives (700*1000)/1000 = 700. Out-of-range results are clamped
     * to 0 or 1000 after warning.
     */
    private int facModelToVisual(int fareAlterCoeffModel) {
        LocalFACOptions facOptions = this.data.facOptions();
        int fareAlterCoeffVisual = (int) ((((long) (fareAlterCoeffModel - facOptions.minValueInPromiles)) * 1000) / ((long) (facOptions.maxValueInPromiles - facOptions.minValueInPromiles)));
        if (fareAlterCoeffVisual < 0) {
            U.warnUnexpectedCase("facModelToVisual - (fareAlterCoeffVisual < 0) - fareAlterCoeffVisual: " + fareAlterCoeffVisual + ", fareAlterCoeffModel: " + fareAlterCoeffModel + ", facOptions: " + facOptions);
            fareAlterCoeffVisual = 0;
        }
        if (fareAlterCoeffVisual <= MAX_SEEK_BAR_VALUE) {
            return fareAlterCoeffVisual;
        }
        U.warnUnexpectedCase("facModelToVisual - (fareAlterCoeffVisual > 1000) - fareAlterCoeffVisual: " + fareAlterCoeffVisual + ", fareAlterCoeffModel: " + fareAlterCoeffModel + ", facOptions: " + facOptions);
        return MAX_SEEK_BAR_VALUE;
    }

    /**
     * Converts a seek bar position to promiles, rounded half-up to a multiple of stepInPromiles
     * counted from zero. stepInPromiles must be non-zero. Example with min 500, max 1500 and step
     * 50: position 733 gives 1000*733/1000 = 733, then 733+500+25 = 1258, then 1258/50*50 = 1250.
     */
    private int facVisualToModel(int fareAlterCoeffVisual) {
        LocalFACOptions facOptions = this.data.facOptions();
        // Map the seek bar position onto the model range and round to the nearest step
        int fareAlterCoeffModel = (((int) ((((long) (facOptions.maxValueInPromiles - facOptions.minValueInPromiles)) * 1) * ((long) fareAlterCoeffVisual) / 1000)) + facOptions.minValueInPromiles + (facOptions.stepInPromiles / 2)) / facOptions.stepInPromiles * facOptions.stepInPromiles;
        // Results below zero are clamped to 0. Results above maxValueInPromiles, which rounding up
        // can produce, are clamped to the maximum.
        if (fareAlterCoeffModel < 0) {
            U.warnUnexpectedCase("facVisualToModel - (fareAlterCoeffModel < 0) - fareAlterCoeffModel: " + fareAlterCoeffModel + ", fareAlterCoeffVisual: " + fareAlterCoeffVisual + ", facOptions: " + facOptions);
            fareAlterCoeffModel = 0;
        }
        if (fareAlterCoeffModel <= facOptions.maxValueInPromiles) {
            return fareAlterCoeffModel;
        }
        U.warnUnexpectedCase("facVisualToModel - (fareAlterCoeffModel > facOptions.maxValueInPromiles) - fareAlterCoeffModel: " + fareAlterCoeffModel + ", fareAlterCoeffVisual: " + fareAlterCoeffVisual + ", facOptions: " + facOptions);
        return facOptions.maxValueInPromiles;
    }

    /**
     * Converts the current bar position to the rounded model value and writes its percent text
     * into textViewFareAlterCoeffInfo1. It does not change data. The from tag only goes into the
     * debug string, for example "1250 → 1.250, 733 (user)".
     */
    private void syncFACInfoFromProgress(String from) {
        LocalFACOptions facOptions = this.data.facOptions();
        int fareAlterCoeffVisual = this.seekBarFareAlterCoeff.getProgress();
        int fareAlterCoeffModel = facVisualToModel(fareAlterCoeffVisual);
        String strFareAlterCoeffModel = String.format("%d.%03d", new Object[]{Integer.valueOf(fareAlterCoeffModel / 1000), Integer.valueOf(fareAlterCoeffModel % 1000)});
        String textMain = calcVisualPercent(fareAlterCoeffModel, facOptions.stepInPromiles);
        String textDebug = new StringBuilder(String.valueOf(strFareAlterCoeffModel)).append(", ").append(fareAlterCoeffVisual).append(" (").append(from).append(")").toString();
        this.textViewFareAlterCoeffInfo1.setText(textMain);
    }

    /**
     * Treats 1000 promiles as the zero point, so each unit of the difference is a tenth of a
     * percent. Example: 1250 with step 50 gives "+25%". Example: 985 with step 5 gives "-1.5%".
     * The decimal is dropped only when the step is a multiple of 10 and the tenths digit is zero.
     */
    private static String calcVisualPercent(int fareAlterCoeffModel, int step) {
        int percent = fareAlterCoeffModel - 1000;
        String sign = "+";
        if (percent < 0) {
            percent = -percent;
            sign = "-";
        }
        int intPart = percent / 10;
        int fractPart = percent % 10;
        boolean shouldDisplayWithSpotPartPart = true;
        if (step % 10 == 0 && fractPart == 0) {
            shouldDisplayWithSpotPartPart = false;
        }
        if (shouldDisplayWithSpotPartPart) {
            return String.format("%s%d.%d%%", new Object[]{sign, Integer.valueOf(intPart), Integer.valueOf(fractPart)});
        }
        return String.format("%s%d%%", new Object[]{sign, Integer.valueOf(intPart)});
    }

    /**
     * Reads the switch itself rather than the isChecked argument, and stores the value as the
     * global fixed-price mode. It then re-syncs the estimation marked as user-invoked and notifies
     * the parent.
     */
    public void implonCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.data.setGlobalFixedPriceMode(this.switchFixedPrice.isChecked());
        syncEstimationNumbers(true);
        dumpInfo("onCheckedChanged");
    }

    private void implonProgressChanged(boolean fromUser) {
        syncFACInfoFromProgress(fromUser ? "user" : "code");
    }

    /**
     * Snaps the bar to the nearest allowed step. Example with min 500, max 1500 and step 50:
     * position 733 becomes model 1250, which becomes position 750. If the snapped position
     * differs, setProgress re-enters onProgressChanged with fromUser false. The rounded model
     * value, not the raw position, is then stored in data before the estimation is refreshed.
     */
    private void implonStopTrackingTouch() {
        syncFACInfoFromProgress("stop");
        int fareAlterCoeffVisual = this.seekBarFareAlterCoeff.getProgress();
        int fareAlterCoeffModel = facVisualToModel(fareAlterCoeffVisual);
        int fareAlterCoeffVisual2 = facModelToVisual(fareAlterCoeffModel);
        this.seekBarFareAlterCoeff.setProgress(fareAlterCoeffVisual2);
        this.data.setFareAlterCoeffInPromiles(fareAlterCoeffModel);
        syncEstimationNumbers(true);
        dumpInfo("onStopTrackingTouch");
    }

    /**
     * Hides the estimation and description panels and the service header parts. syncServiceInfoUI,
     * syncTarrifUI1 and the estimation sync re-show them as data allows.
     */
    private void defaultHideAll() {
        this.panelPriceEstimationHeader.setVisibility(8);
        this.panelPriceEstimationData.setVisibility(8);
        this.panelServiceLongDescriptionHeader.setVisibility(8);
        this.panelServiceLongDescriptionData.setVisibility(8);
        this.imageViewSelectedServiceLogo.setVisibility(8);
        this.textViewSelectedServiceGroupName.setVisibility(8);
        this.textViewSelectedServiceGroupNameSeparator.setVisibility(8);
        this.textViewSelectedServiceName.setVisibility(8);
        this.textViewTariffPremiumType.setVisibility(8);
        this.textViewTariffSystemCoeff.setVisibility(8);
    }

    /**
     * Without areaServiceInfo nothing is filled in, so the screen keeps the state from
     * defaultHideAll and lastTariffInfoData stays null. The final sync is not marked user-invoked.
     */
    private void syncUI() {
        if (this.data.areaServiceInfo() == null) {
            U.warnUnexpectedCase("(data.areaServiceInfo() == null)");
            return;
        }
        syncServiceInfoUI();
        syncTarrifUI1();
        syncTarrifUI2();
        syncEstimationNumbers(false);
    }

    /**
     * The logo is tinted with U.getPrimaryButtonSkinColor unless the service disables the filter.
     * The image is loaded from the service's absolute URL with a bundled default drawable. The
     * group name and its separator appear only when the meta service has a group service.
     */
    private void syncServiceInfoUI() {
        LocalUX4Service serviceInfo = this.data.ux4serviceInfo();
        if (serviceInfo.service_icon_disable_color_filter()) {
            this.imageViewSelectedServiceLogo.setColorFilter(null);
        } else {
            this.imageViewSelectedServiceLogo.setColorFilter(U.getPrimaryButtonSkinColor());
        }
        this.singletonsHolder.imageFetcher.loadSimpleImage(serviceInfo.get_service_icon_absolute_url(), this.imageViewSelectedServiceLogo, R.drawable.icon_ux4_default_service_logo);
        this.textViewSelectedServiceName.setText(serviceInfo.get_service_name());
        this.imageViewSelectedServiceLogo.setVisibility(0);
        this.textViewSelectedServiceName.setVisibility(0);
        LocalUX4Service groupServiceInfo = this.data.ux4metaServiceInfo().getGroupService();
        if (groupServiceInfo != null) {
            this.textViewSelectedServiceGroupName.setText(groupServiceInfo.get_service_name());
            this.textViewSelectedServiceGroupName.setVisibility(0);
            this.textViewSelectedServiceGroupNameSeparator.setVisibility(0);
            return;
        }
        this.textViewSelectedServiceGroupName.setVisibility(8);
        this.textViewSelectedServiceGroupNameSeparator.setVisibility(8);
    }

    /**
     * The long description panel is shown only for non-null text. The system coefficient is
     * rendered with an explicit sign: 15 gives "+15%" and -10 gives "-10%". Zero hides the label.
     */
    private void syncTarrifUI1() {
        LocalUX4Service serviceInfo = this.data.ux4serviceInfo();
        if (serviceInfo.panel_4_tariff_info__text() != null) {
            this.panelServiceLongDescriptionHeader.setVisibility(0);
            this.panelServiceLongDescriptionData.setVisibility(0);
            this.textViewServiceLongDescription.setText(serviceInfo.panel_4_tariff_info__text());
        } else {
            this.panelServiceLongDescriptionHeader.setVisibility(8);
            this.panelServiceLongDescriptionData.setVisibility(8);
        }
        this.textViewTariffPremiumType.setText(getServiceTarrifType(serviceInfo));
        int systemFACAsPercent = this.data.areaServiceInfo().systemFACAsPercent;
        if (systemFACAsPercent != 0) {
            this.textViewTariffSystemCoeff.setText(new StringBuilder(String.valueOf("")).append(systemFACAsPercent > 0 ? "+" : "-").append(Math.abs(systemFACAsPercent)).append("%").toString());
            this.textViewTariffSystemCoeff.setVisibility(0);
        } else {
            this.textViewTariffSystemCoeff.setVisibility(8);
        }
    }

    /**
     * Every rate uses the same prefix from areaServiceInfo. Any negative cent value is shown as
     * "N/A" by visualPriceInCentsOrNA.
     */
    private void syncTarrifUI2() {
        LocalAreaServiceInfo areaServiceInfo = this.data.areaServiceInfo();
        String prefix = areaServiceInfo.getTarrifEstimatedPrefix();
        this.textViewPricePerKm.setText(visualPriceInCentsOrNA(prefix, areaServiceInfo.pricePerKmInCents()));
        this.textViewPricePerMinInStay.setText(visualPriceInCentsOrNA(prefix, areaServiceInfo.pricePerMinInStayInCents()));
        this.textViewPriceOnStart.setText(visualPriceInCentsOrNA(prefix, areaServiceInfo.priceOnStartInCents()));
        this.textViewPriceForBooking.setText(visualPriceInCentsOrNA(prefix, areaServiceInfo.priceForBookingInCents()));
        this.textViewPriceMinimalAmountPerTrip.setText(visualPriceInCentsOrNA(prefix, areaServiceInfo.priceMinimalAmountPerTripInCents()));
    }

    /**
     * Resets the estimation panel to a blank state before each reconfigure-mode sync. This keeps
     * only the elements chosen by the current snapshot visible and clears any left over from an
     * earlier state.
     */
    private void hideAllComponentsInPriceEstimationData() {
        this.textViewPriceEstimationLabel.setVisibility(8);
        this.textViewPriceEstimationAmountNA.setVisibility(8);
        this.textViewPriceEstimationAmount.setVisibility(8);
        this.progressBar_estimated_price_loading.setVisibility(8);
        this.groupEstimatedTripKilometersAndMinutes.setVisibility(8);
        this.textViewPriceEstimationNotAvailableDescription.setVisibility(8);
        this.groupRequestFixedPrice.setVisibility(8);
        this.textViewRequestFixedPriceNote.setVisibility(8);
    }

    /**
     * Unlike syncEstimationNumbers, this entry point does not notify the parent. It passes
     * duplicateFilter true to dumpInfo, so repeated refreshes with unchanged state produce no new
     * output.
     */
    public void syncEstimationNumbersDuringReconfigureOrder() {
        syncEstimationNumbersDuringReconfigureOrder(false);
        dumpInfo("refresh", true);
    }

    /**
     * Builds a fresh snapshot from data and keeps it for canContinue, then walks its states in
     * order. NO_ESTIMATION hides the panel. The fixed-price toggle group is shown for either
     * optional state, with the note added when it is off. Unless the state is OFF__NO_ESTIMATION,
     * the panel ends in one of four cases: missing destination, cannot calculate, estimate shown,
     * or loading spinner.
     */
    public void syncEstimationNumbersDuringReconfigureOrder(boolean isEstimationActionInvokedByUser) {
        this.lastTariffInfoData = HelperServiceTariffInfoData.create(this.singletonsHolder, this.data, isEstimationActionInvokedByUser);
        HelperServiceTariffInfoData dataLocal = this.lastTariffInfoData;
        if (dataLocal.is__NO_ESTIMATION()) {
            this.panelPriceEstimationHeader.setVisibility(8);
            this.panelPriceEstimationData.setVisibility(8);
            return;
        }
        this.panelPriceEstimationHeader.setVisibility(0);
        this.panelPriceEstimationData.setVisibility(0);
        hideAllComponentsInPriceEstimationData();
        if (dataLocal.is__OPTIONAL_FIXED_PRICE_ON()) {
            this.groupRequestFixedPrice.setVisibility(0);
        }
        if (dataLocal.is__OPTIONAL_FIXED_PRICE_OFF()) {
            this.groupRequestFixedPrice.setVisibility(0);
            this.textViewRequestFixedPriceNote.setVisibility(0);
        }
        if (!dataLocal.is__OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION()) {
            this.textViewPriceEstimationLabel.setText(dataLocal.isFixedPriceOn ? R.string.screen_ux4_service_tariff_info_x__fixed_price_quote_prefix : R.string.screen_ux4_service_tariff_info_x__estimated_price_quote_prefix);
            this.textViewPriceEstimationLabel.setVisibility(0);
            // A null params value is treated as meaning no destination yet. In that case only the
            // label, an explanatory text and the N/A amount are shown.
            if (dataLocal.params == null) {
                this.textViewPriceEstimationNotAvailableDescription.setText(dataLocal.isFixedPriceOn ? R.string.screen_ux4_service_tariff_info__need_destination_point_for_fixed_price : R.string.screen_ux4_service_tariff_info__need_destination_point_for_estimated_price);
                this.textViewPriceEstimationNotAvailableDescription.setVisibility(0);
                this.textViewPriceEstimationAmountNA.setVisibility(0);
            } else if (dataLocal.priceEstimation.isStatusCantCalculatePrice()) {
                this.textViewPriceEstimationNotAvailableDescription.setText(dataLocal.isFixedPriceOn ? R.string.screen_ux4_service_tariff_info__cant_calculate_estimation_for_fixed_price : R.string.screen_ux4_service_tariff_info__cant_calculate_estimation_for_estimated_price);
                this.textViewPriceEstimationNotAvailableDescription.setVisibility(0);
                this.textViewPriceEstimationAmountNA.setVisibility(0);
            } else if (dataLocal.priceEstimation.isEstimationAvailable()) {
                // Cross-checks the estimation's own string against a locally computed one. The
                // text actually displayed comes from strExtendedEstimatedPrice on the next lines.
                buildPricesEstimationString(this.data.areaServiceInfo(), dataLocal.priceEstimation);
                this.textViewPriceEstimationCurrency.setText(U.getCurrencyAsString());
                this.textViewPriceEstimationAmount.setText(dataLocal.priceEstimation.strExtendedEstimatedPrice());
                this.textViewPriceEstimationAmount.setVisibility(0);
                this.textViewEstimatedTripKilometers.setText(dataLocal.priceEstimation.strEstimatedDistanceInKm());
                this.textViewEstimatedTripMinutes.setText(dataLocal.priceEstimation.strEstimatedDurationInMin());
                this.groupEstimatedTripKilometersAndMinutes.setVisibility(0);
                // Uses visibility 4 (View.INVISIBLE) rather than GONE, so the spinner keeps its
                // layout space and the row does not shift between the loading and loaded states.
                this.progressBar_estimated_price_loading.setVisibility(4);
            } else {
                // Reaching this branch means an estimation is neither available nor failed, so
                // only the spinner and the label are visible.
                this.progressBar_estimated_price_loading.setVisibility(0);
            }
        }
    }

    /**
     * Always returns the estimation's own string. When the local rebuild differs, both strings are
     * passed to L.warn in brackets.
     */
    private static String buildPricesEstimationString(LocalAreaServiceInfo areaServiceInfo, LocalOrderPriceEstimation priceEstimation) {
        String str1 = priceEstimation.strExtendedEstimatedPrice();
        String str2 = buildPricesEstimationStringImpl(areaServiceInfo, priceEstimation);
        if (!str1.equals(str2)) {
            L.warn("  ** buildPricesEstimationString [" + str1 + " / " + str2 + "]");
        }
        return str1;
    }

    /**
     * A fixed-price request shows the exact amount. Otherwise the price is spread by uncertainty
     * percent in each direction. Example: 2000 cents with uncertainty 10 gives 1800 and 2200,
     * shown as "~18.00 - 22.00". With uncertainty 0 the two ends match and a single "20.00" is
     * returned.
     */
    private static String buildPricesEstimationStringImpl(LocalAreaServiceInfo areaServiceInfo, LocalOrderPriceEstimation priceEstimation) {
        String result;
        if (priceEstimation.isRequestForFixedPrice()) {
            result = visualPriceInCentsOrNA(priceEstimation.getEstimationPriceInCents());
        } else {
            int uncertainty = priceEstimation.getEstimationUncertainty();
            long minPrice = (priceEstimation.getEstimationPriceInCents() * ((long) (100 - uncertainty))) / 100;
            long maxPrice = (priceEstimation.getEstimationPriceInCents() * ((long) (uncertainty + 100))) / 100;
            result = visualPriceInCentsOrNA(minPrice);
            String strMaxPrice = visualPriceInCentsOrNA(maxPrice);
            if (!result.equals(strMaxPrice)) {
                result = "~" + result + " - " + strMaxPrice;
            }
        }
        return result;
    }

    /**
     * Returns an empty string rather than null, so setText always receives a value even when the
     * service or its text is missing.
     */
    private static String getServiceTarrifType(LocalUX4Service serviceInfo) {
        if (serviceInfo == null || serviceInfo.panel_5_home_tarrif_type__text() == null) {
            return "";
        }
        return serviceInfo.panel_5_home_tarrif_type__text();
    }

    private static String visualPriceInCentsOrNA(long priceInCents) {
        return visualPriceInCentsOrNA("", priceInCents);
    }

    /**
     * Splits cents into whole and two-digit fractional parts. Example: 1234 gives "12.34" and 5
     * gives "0.05", each with the prefix in front. Any negative input gives "N/A" and the prefix
     * is not used.
     */
    private static String visualPriceInCentsOrNA(String prefix, long priceInCents) {
        if (priceInCents < 0) {
            return "N/A";
        }
        return String.format("%s%d.%02d", new Object[]{prefix, Long.valueOf(priceInCents / 100), Long.valueOf(priceInCents % 100)});
    }

    /**
     * Delegates to V.findById with this screen's root view. The result is cast to whatever type
     * the caller assigns it to.
     */
    public <T extends View> T findById(int resourceId) {
        return V.findById(this.view, resourceId);
    }

    /**
     * Chooses between in-order and reconfigure rendering from the mode in data, then notifies the
     * parent if one is set. During construction parent is still null.
     */
    private void syncEstimationNumbers(boolean isEstimationActionInvokedByUser) {
        if (this.data.is_mode_InOrder()) {
            syncEstimationNumbersWhenInOrder();
        } else {
            syncEstimationNumbersDuringReconfigureOrder(isEstimationActionInvokedByUser);
        }
        if (this.parent != null) {
            this.parent.syncWithHelperServiceTariffInfo();
        }
    }

    /**
     * Shows only the fixed price already attached to the order. A missing info object or a
     * non-positive price hides the whole panel. This path does not create a snapshot, so
     * lastTariffInfoData is left unchanged.
     */
    private void syncEstimationNumbersWhenInOrder() {
        LocalOrderFixedPriceInfo orderFixedPriceInfo = this.data.orderFixedPriceInfo();
        if (orderFixedPriceInfo == null || orderFixedPriceInfo.priceInCents <= 0) {
            this.panelPriceEstimationHeader.setVisibility(8);
            this.panelPriceEstimationData.setVisibility(8);
            return;
        }
        this.panelPriceEstimationHeader.setVisibility(0);
        this.panelPriceEstimationData.setVisibility(0);
        this.textViewPriceEstimationLabel.setText(R.string.screen_ux4_service_tariff_info__fixed_price_prefix);
        this.textViewPriceEstimationAmount.setText(visualPriceInCentsOrNA(orderFixedPriceInfo.priceInCents));
        this.textViewPriceEstimationCurrency.setText(U.getCurrencyAsString());
        this.textViewEstimatedTripKilometers.setText(orderFixedPriceInfo.strEstimatedDistanceInKm());
        this.textViewEstimatedTripMinutes.setText(orderFixedPriceInfo.strEstimatedDurationInMin());
        this.textViewPriceEstimationAmount.setVisibility(0);
        this.textViewPriceEstimationNotAvailableDescription.setVisibility(8);
        this.progressBar_estimated_price_loading.setVisibility(4);
    }

    /**
     * Returns false in one case only: fixed price is on, an estimation object exists, and it is
     * not yet available (still loading or not calculable). A missing snapshot or a missing
     * estimation falls through to true after U.warnUnexpectedCase.
     */
    boolean canContinue() {
        if (this.lastTariffInfoData == null) {
            U.warnUnexpectedCase("  * canContinue - (lastTariffInfoData == null)");
            return true;
        } else if (!this.lastTariffInfoData.isFixedPriceOn) {
            return true;
        } else {
            if (this.lastTariffInfoData.priceEstimation == null) {
                U.warnUnexpectedCase("  * canContinue - (lastTariffInfoData.priceEstimation == null)");
                return true;
            } else if (this.lastTariffInfoData.priceEstimation.isEstimationAvailable()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void dumpInfo(String src) {
        dumpInfo(src, false);
    }

    /**
     * Builds a text tagged with the mode and source and passes it to L.warn. In in-order mode only
     * the prefix is passed. Otherwise the snapshot's debug info is used, plus the coefficient text
     * when the seek bar group is visible. Any Throwable, such as a null snapshot, is handed to
     * U.warnUnexpectedCase instead of reaching the caller.
     */
    public void dumpInfo(String src, boolean duplicateFilter) {
        try {
            String sMode;
            if (this.data.is_mode_InOrder()) {
                sMode = "in_order";
            } else if (this.data.is_mode_PostOrder()) {
                sMode = "post_order";
            } else {
                sMode = "pre_order";
            }
            String logPrefix = " [xtariff_" + sMode + "] [" + src + "] ";
            if (this.data.is_mode_InOrder()) {
                L.warn(logPrefix + " (data.is_mode_InOrder())");
                return;
            }
            String curDebugInfo = this.lastTariffInfoData.getDebugInfo();
            if (this.groupSeekbarFareAlterCoeff.getVisibility() == 0) {
                curDebugInfo = new StringBuilder(String.valueOf(curDebugInfo)).append(", textCoeff:  ").append(this.textViewFareAlterCoeffInfo1.getText()).toString();
            }
            // Without duplicateFilter every call passes its text on. With it, text equal to the
            // previous one is skipped and lastDebugInfo is left as it was.
            if (!duplicateFilter || !curDebugInfo.equals(this.lastDebugInfo)) {
                this.lastDebugInfo = curDebugInfo;
                L.warn(logPrefix + curDebugInfo);
            }
        } catch (Throwable t) {
            U.warnUnexpectedCase(" * x in HelperServiceTariffInfo.dumpInfo", t);
        }
    }
}
