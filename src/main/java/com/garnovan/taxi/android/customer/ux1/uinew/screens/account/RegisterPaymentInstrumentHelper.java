/*
 * Drives adding a payment instrument through an external vendor page in two phases, split around a
 * browser hand-off. start_registration_process loads the current instruments and records their
 * count and a sorted copy. It then fetches a registration URL and opens it in the browser. When
 * complete_registration_process is called later, the instruments are loaded again and the exit
 * snapshot is compared with the entry one, and the listener gets 0 (count unchanged), 1 (count
 * changed) or -1 (load failed). Both loads share one completion method and tell the phases apart
 * by isExternalVendorScreenDisplayed, with all progress kept in this object's fields between
 * calls.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorInfo;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationRequestParams;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class RegisterPaymentInstrumentHelper {
    /**
     * Vendor of the registration in progress; cleared on init errors and when completion starts,
     * so openEpayPanel reads it only during the first phase.
     */
    private LocalPaymentInstrumentVendorInfo selectedVendor;
    /**
     * Copy of the last selected vendor that is never cleared, so log lines written after
     * selectedVendor is reset still name the vendor type.
     */
    private LocalPaymentInstrumentVendorInfo selectedVendorSavedForDebug;

    /**
     * Set once the registration URL has been opened; complete_registration_process acts only while
     * this or wasSafeChargeScreenOpened is true and clears the flag, so a second completion call
     * does nothing.
     */
    private boolean wasEpaybgBrowserOpened;
    private boolean wasSafeChargeScreenOpened;

    private int operationCounter;
    /**
     * Listener for the current load: null during the first-phase load, and the completion listener
     * during the second.
     */
    private OnReloadResultListener lastOnReloadResultListener;

    private SingletonsHolder singletonsHolder;
    private Object parent;
    private boolean isCalledFromStartup;
    private String prefix;

    /**
     * Instrument counts before and after the vendor page; -1 until the matching load succeeds, and
     * only their equality decides between result 0 and 1.
     */
    private int numberOfInstrumentsOnEnter;
    private int numberOfInstrumentsOnExit;

    private List<LocalPaymentInstrumentInfo> instrumentsOnEnter;
    private List<LocalPaymentInstrumentInfo> instrumentsOnExit;
    private LocalPaymentInstrumentsSummary operationData;

    /**
     * Phase switch for load_payment_instruments_implonTaskComplete: false means the load is the
     * entry snapshot, true means it is the exit snapshot.
     */
    private boolean isExternalVendorScreenDisplayed;

    RegisterPaymentInstrumentHelper(SingletonsHolder singletonsHolder, Object parent, boolean isCalledFromStartup) {
        this.singletonsHolder = singletonsHolder;
        this.parent = parent;
        this.isCalledFromStartup = isCalledFromStartup;
        // Suffix added to every account-monitor tag so logs from the startup flow and the in-app
        // flow can be told apart.
        prefix = this.isCalledFromStartup ? "_startup" : "_inside";
    }

    /* EPAY BG ****************************************************************************************************** */

    public void start_registration_process(LocalPaymentInstrumentVendorInfo pSelectedVendor) {
        // A vendor or open flag still set means an earlier registration never completed; it is
        // logged and overwritten rather than refused.
        if (selectedVendor != null) {
            L.warn("   ** (selectedVendor != null) in start_registration_process");
        }
        selectedVendor = pSelectedVendor;
        selectedVendorSavedForDebug = selectedVendor;

        if (wasEpaybgBrowserOpened) {
            L.warn("   ** (wasEpaybgBrowserOpened) in start_registration_process");
            wasEpaybgBrowserOpened = false;
        }

        if (wasSafeChargeScreenOpened) {
            L.warn("   ** (wasSafeChargeScreenOpened) in start_registration_process");
            wasSafeChargeScreenOpened = false;
        }

        // Per-run state is reset before the load so the exit comparison and the listener payload
        // never use values from an earlier run.
        operationCounter++;
        numberOfInstrumentsOnEnter = -1;
        numberOfInstrumentsOnExit = -1;
        operationData = null;

        isExternalVendorScreenDisplayed = false;
        // Null listener: this first load reports success by opening the vendor page, and failure
        // only through the error dialog.
        reload_payment_instruments(null);
    }

    private void on_start_registration_process_error() {
        selectedVendor = null;
    }

    /**
     * The reload runs with isExternalVendorScreenDisplayed already true, so its result goes to
     * on_vendor_registration_screen_closed and the given listener.
     */
    private void complete_registration_process_impl(final OnReloadResultListener onopdone) {
        selectedVendor = null;
        reload_payment_instruments(onopdone);
    }

    private void open_vendor_registration_screen() {
        // Marks the entry phase as done before the URL request; the next successful load is
        // handled as the exit snapshot.
        isExternalVendorScreenDisplayed = true;
        openEpayPanel();
    }

    private void openEpayPanel() {
        // The language sent is "bg" only when the app language is "bg", otherwise "en"; provider
        // is 2 for the direct card registration vendor type and 1 for every other type.
        final String lang = "bg".equals(DevConstants.env_app_lang) ? "bg" : "en";
        final int provider = selectedVendor.type == LocalPaymentInstrumentVendorInfo.VENDOR_DIRECT_CARD_REGISTRATION ? 2 : 1;
        final int providerId = selectedVendor.paymentInstanceID;

        LocalPaymentInstrumentRegistrationRequestParams params = new LocalPaymentInstrumentRegistrationRequestParams(lang, provider, providerId);
        singletonsHolder.tasksHelper.get_payment_instrument_registration_url(params, new IFinishTaskCallback<LocalPaymentInstrumentRegistrationInfo>() {
            @Override
            public void onTaskComplete(boolean hasError, Throwable x, LocalPaymentInstrumentRegistrationInfo data) {
                get_payment_instrument_registration_url_implonTaskComplete(hasError, x, data);
            }
        });
    }

    private void on_vendor_registration_screen_closed() {
        // Only counts are compared: replacing one card with another keeps 2 and 2 and yields
        // result 0, while 2 before and 3 after yields result 1.
        if (numberOfInstrumentsOnEnter == numberOfInstrumentsOnExit) {
            logAccountMonitorMessage("acc_card_add" + prefix + "__3_no_change", "[new: " + numberOfInstrumentsOnExit + ", old: " + numberOfInstrumentsOnEnter + "]");
            logAccountCardsDiff();
            lastOnReloadResultListener.onReloadResult(0, null);
        }else {
            logAccountMonitorMessage("acc_card_add" + prefix + "__2_done", "[new: " + numberOfInstrumentsOnExit + ", old: " + numberOfInstrumentsOnEnter + "]");
            logAccountCardsDiff();
            // When ProtectedScreensHelper returns true for the possible count change, the listener
            // gets a null summary; otherwise it gets the exit summary loaded just before.
            if (ProtectedScreensHelper.onPaymentInstrumentCountPossibleChange(singletonsHolder)) {
                lastOnReloadResultListener.onReloadResult(1, null);
            }else {
                lastOnReloadResultListener.onReloadResult(1, operationData);
            }
        }
    }

    public void complete_registration_process(final OnReloadResultListener onopdone) {
        // Only the first flag found set is cleared and handled; with neither set the call returns
        // without reloading or invoking onopdone.
        if (wasEpaybgBrowserOpened) {
            wasEpaybgBrowserOpened = false;
            complete_registration_process_impl(onopdone);
        }else if (wasSafeChargeScreenOpened) {
            wasSafeChargeScreenOpened = false;
            complete_registration_process_impl(onopdone);
        }
    }

    private void get_payment_instrument_registration_url_implonTaskComplete(boolean hasError, Throwable x, LocalPaymentInstrumentRegistrationInfo data) {
        if (hasError) {
            /* show error message and then finish operation */
            singletonsHolder.dialogManager.showStandardErrorDialog(x);
            logAccountMonitorMessage("acc_card_add" + prefix + "_init_error_2", "error_2 - x: " + x);
            on_start_registration_process_error();
            return;
        }

        // Cleared before the browser opens so the linkCode field in later log lines reflects only
        // this registration.
        DevConstants.last_external_link_code = null;

        // Set only after the URL arrives without error, so after a failed URL request
        // complete_registration_process does nothing.
        wasEpaybgBrowserOpened = true;

        logAccountMonitorMessage("acc_card_add" + prefix + "__1_enter", "[old: " + numberOfInstrumentsOnEnter + "]");
        logAccountCardsEnter();

        final String url = data.getUrl();
        final String realUrl;

        L.warn("[zepaybg] openUrlInBrowser - key: " + data.getKey() + ", url: " + url);
        realUrl = url;

        U.openUrlInBrowser(realUrl, Constants.request_code_register_payment_instrument);
    }

    /**
     * Receives -1 after a load error once its dialog is acted on, 0 when the instrument count is
     * unchanged, and 1 when it changed, together with the summary or null.
     */
    interface OnReloadResultListener {
        void onReloadResult(int result, LocalPaymentInstrumentsSummary data);
    }

    private void reload_payment_instruments(OnReloadResultListener pLastOnReloadResultListener) {
        // Stored before the request so both the async completion and the error dialog's listener
        // report to the listener for this load.
        lastOnReloadResultListener = pLastOnReloadResultListener;
        singletonsHolder.tasksHelper.load_payment_instruments(
                new LocalPaymentInstrumentsOperation(),
                new IFinishTaskCallback<LocalPaymentInstrumentsSummary>() {
                    @Override
                    public void onTaskComplete(boolean hasError, Throwable x, LocalPaymentInstrumentsSummary data) {
                        load_payment_instruments_implonTaskComplete(hasError, x, data);
                    }
                });
    }

    private void load_payment_instruments_implonTaskComplete(boolean hasError, Throwable x, LocalPaymentInstrumentsSummary op) {
        if (hasError) {
            // A failed first load aborts the registration by clearing the vendor; a failed exit
            // load keeps state and only logs it with the entry count.
            if (!isExternalVendorScreenDisplayed) {
                logAccountMonitorMessage("acc_card_add" + prefix + "_init_error_1", "error_1 - x: " + x);
                on_start_registration_process_error();
            }else {
                logAccountMonitorMessage("acc_card_add" + prefix + "__9_error", "[old: " + numberOfInstrumentsOnEnter + "] - error_3 - x: " + x);
            }

            IDialogActionListener listener = new IDialogActionListener() {
                @Override
                public void onDialogAction(ActionType actionType, Object... params) {
                    // Null during the first phase, so a failed entry load reports nothing to any
                    // listener.
                    if (lastOnReloadResultListener != null) {
                        lastOnReloadResultListener.onReloadResult(-1, null);
                    }
                }
            };

            DialogContentV3Utils.showSimpleDialogForException(
                    x, singletonsHolder.dialogManager, listener);

        }else {
            if (!isExternalVendorScreenDisplayed) {
                numberOfInstrumentsOnEnter = op.getNumberOfPaymentInstruments();
                // Copied and sorted by LocalPaymentInstrumentInfo's natural order, so the list can
                // be logged and diffed apart from the summary object.
                instrumentsOnEnter = new ArrayList<>(op.instruments);
                Collections.sort(instrumentsOnEnter);
                open_vendor_registration_screen();
            }else {
                numberOfInstrumentsOnExit = op.getNumberOfPaymentInstruments();
                instrumentsOnExit = new ArrayList<>(op.instruments);
                Collections.sort(instrumentsOnExit);
                // Kept so on_vendor_registration_screen_closed can hand the full exit summary to
                // the listener.
                operationData = op;
                on_vendor_registration_screen_closed();
            }
        }
    }

    private void logAccountMonitorMessage(String debugPrefix, String debugMsg) {
        String b = "";
        // One line per event: tag, device id and customer username, vendor type, link code only
        // when one is set, the unlock-mode debug value, then the message.
        L.warn("[" + debugPrefix + "] [" + U.getAndroidDeviceId() + " / " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "] [" + LocalPaymentInstrumentVendorInfo.typeToString(selectedVendorSavedForDebug) + "]" + (DevConstants.last_external_link_code != null ? " [linkCode: " + DevConstants.last_external_link_code + "]" : b) + " [from: " + UIConfigData.global__feature_unlock_mode_debugst + "] " + debugMsg);
    }

    private static void logAccountMonitorInstrument(String debugPrefix, String debugMsg) {
        L.warn("[" + debugPrefix + "] " + debugMsg);
    }

    private void logAccountCardsEnter() {
        // Runs only after the entry load succeeded, so instrumentsOnEnter is already filled.
        for (int i = 0; i < instrumentsOnEnter.size(); i++) {
            LocalPaymentInstrumentInfo data = instrumentsOnEnter.get(i);
            logAccountMonitorInstrument("acc_card_z_add__enter", "[" + i + "] " + data);
        }
    }

    private void logAccountCardsDiff() {
        logAccountCardsDiff("acc_card_z_add__exit", instrumentsOnEnter, instrumentsOnExit);
    }

    /**
     * Logs each old entry missing from the new list as removed, then each new entry missing from
     * the old list as added, using contains and so the instruments' equals. Entries in both lists
     * log nothing: old [A, B] and new [B, C] log A removed and C added.
     */
    public static void logAccountCardsDiff(String debugPrefix, List<LocalPaymentInstrumentInfo> oldData, List<LocalPaymentInstrumentInfo> newData) {
        for (int i = 0; i < oldData.size(); i++) {
            LocalPaymentInstrumentInfo data = oldData.get(i);
            if (!newData.contains(data)) logAccountMonitorInstrument(debugPrefix + "_removed", "" + data);
        }
        for (int i = 0; i < newData.size(); i++) {
            LocalPaymentInstrumentInfo data = newData.get(i);
            if (!oldData.contains(data)) logAccountMonitorInstrument(debugPrefix + "_added", "" + data);
        }
    }
}
