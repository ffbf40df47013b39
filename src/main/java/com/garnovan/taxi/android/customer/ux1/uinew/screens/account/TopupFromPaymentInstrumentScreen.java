/*
 * Lets the user top up from one payment instrument: the constructor takes the instrument and a
 * one-shot extra amount, and createView shows the instrument with a spinner of amounts. The action
 * button starts a confirm, request, notify sequence. doTopup stores a TYPE_TOPUP operation in
 * lastopdata and shows it in a confirmation dialog, and confirming sends the topup request with
 * that amount. Success replaces lastopdata with a TYPE_TOPUP_OK copy shown in a notice, and any
 * action on that notice closes the screen. Errors show a dedicated dialog for HTTP 401 and the
 * standard error dialog otherwise, leaving the screen open.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.BaseDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentTopupParams;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.lib.DialogType;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopupFromPaymentInstrumentScreen extends AbstractUXScreen {
    /**
     * Static hand-off for an extra amount to offer; read and reset to 0 by the next constructed
     * screen, so it applies to one screen only.
     */
    public static long hack_topupExtraAmount;

    private final LocalPaymentInstrumentInfo data;
    private final long topupExtraAmount;
    /**
     * Operation shown in the dialogs; the amount set in doTopup is what the confirmed request
     * sends and what the success notice repeats.
     */
    private LocalPaymentInstrumentsOperation lastopdata;

    private TextView textViewPanelHeader2;
    private ImageView imageViewTopupFromIcon;
    private TextView textViewTopupFromName;
    private Spinner spinnerAmount;
    private ArrayAdapter<TopupAmountHolder> spinnerAmountAdapter;

    public TopupFromPaymentInstrumentScreen(SingletonsHolder singletonsHolder, Object data1) {
        super(singletonsHolder, R.layout.screen_payment_instruments_topup);
        this.data = (LocalPaymentInstrumentInfo) data1;
        // Read then zeroed so a later screen opened without setting it again does not inherit the
        // amount.
        this.topupExtraAmount = hack_topupExtraAmount;
        hack_topupExtraAmount = 0;
        this.screenDebugPrefix = "screen_payment_instruments_topup";
        this.logScreenExit = true;
    }

    @Override
    protected void createView() {
        super.createView();

        setScreenTitle(R.string.screen_topup_from_payment_instrument__title_allcaps);

        textViewPanelHeader2 = (TextView) findById(R.id.textViewPanelHeader2);
        textViewPanelHeader2.setVisibility(View.VISIBLE);
        textViewPanelHeader2.setText(model.getLoggedUserInfo().getEmail());

        imageViewTopupFromIcon = (ImageView) findById(R.id.imageViewTopupFromIcon);
        textViewTopupFromName = (TextView) findById(R.id.textViewTopupFromName);

        final int iconResId = ViewHelperCommon.getIconForPaymentInstrument(data);
        imageViewTopupFromIcon.setImageResource(iconResId);
        final String name = data.name;
        textViewTopupFromName.setText(name);
        adjustSpinner();

        installActionButton(R.string.screen_topup_from_payment_instrument__button_topup_label_allcaps);

        logScreenEvent("init");
    }

    private void adjustSpinner() {
        spinnerAmount = (Spinner) findById(R.id.spinnerAmount);
        // Returns the sorted amount list and the index to preselect, built by buildAmountsList.
        Pair<List<TopupAmountHolder>,Integer> result_pair = TopupAmountHolder.buildAmountsList(model, topupExtraAmount);
        List<TopupAmountHolder> topupAmountsAmounts = result_pair.first;
        int selectedIndex = result_pair.second;

        spinnerAmountAdapter = new ArrayAdapter<>(singletonsHolder.activityContext, R.layout.popup_topup_amount_list_item_base, topupAmountsAmounts);
        spinnerAmountAdapter.setDropDownViewResource(R.layout.popup_topup_amount_list_item);
        spinnerAmount.setAdapter(spinnerAmountAdapter);
        spinnerAmount.setSelection(selectedIndex);
    }

    @Override
    protected void doOnAction() {
        doTopup();
    }

    private void doTopup() {
        // The spinner's current position picks the amount, so whatever is showing when the action
        // button is pressed is what gets confirmed.
        final TopupAmountHolder selectedAmount = spinnerAmountAdapter.getItem(spinnerAmount.getSelectedItemPosition());
        final long amountInCents = selectedAmount.amountInCents;

        final int oper = LocalPaymentInstrumentsOperation.TYPE_TOPUP;
        lastopdata = new LocalPaymentInstrumentsOperation(oper, data.id, data, amountInCents);

        logScreenEvent("doTopup - request 'topup of " + amountInCents + "'");
        BaseDialogActionListener lin = new BaseDialogActionListener() {
            @Override
            public void onDialogActionConfirm(Object... params) {
                operation_onDialogActionConfirm();
            }
        };
        // Nothing is sent yet; only this dialog's confirm callback goes on to the server request.
        singletonsHolder.dialogManager.showDialog(lin, DialogType.PAYMENT_INSTRUMENT_DIALOG, lastopdata);
    }

    private void operation_onDialogActionConfirm() {
        logScreenEvent("doTopup - request confirmed - send to server");

        // Uses the amount captured in lastopdata rather than re-reading the spinner, so the
        // request matches what the dialog showed.
        LocalPaymentInstrumentTopupParams params = new LocalPaymentInstrumentTopupParams(lastopdata.amount, data.id);
        singletonsHolder.tasksHelper.topup_from_payment_instrument(params, new IFinishTaskCallback<Object>() {
            @Override
            public void onTaskComplete(boolean hasError, Throwable x, Object data) {
                // Inside this callback, data names the result parameter, not the instrument field;
                // it is passed on as result.
                topup_from_payment_instrument_implonTaskComplete(hasError, x, data);
            }
        });
    }

    private void topup_from_payment_instrument_implonTaskComplete(boolean hasError, Throwable x, Object result) {
        if (hasError) {
            // Only an AppServiceRequestFailed carrying HTTP 401 gets the dedicated dialog; any
            // other throwable, including null, takes the standard error dialog.
            if ((x instanceof AppServiceRequestFailed) && (((AppServiceRequestFailed) x).getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                logScreenEvent("topup error - error 401");
                DialogContentV3Utils.showError_topup_401(x, singletonsHolder.dialogManager);
            }else {
                logScreenEvent("topup error - other error: " + x);
                singletonsHolder.dialogManager.showStandardErrorDialog(x);
            }
            return;
        }

        logScreenEvent("topup done");
        final int oper = LocalPaymentInstrumentsOperation.TYPE_TOPUP_OK;
        // A new operation of the success type with the same instrument and amount, so the notice
        // dialog shows what was charged.
        lastopdata = new LocalPaymentInstrumentsOperation(oper, data.id, data, lastopdata.amount);
        IDialogActionListener listener = new IDialogActionListener() {
            @Override
            public void onDialogAction(ActionType actionType, Object... params) {
                topup_notificatio_onDialogAction(actionType);
            }
        };
        singletonsHolder.dialogManager.showDialog(listener, DialogType.PAYMENT_INSTRUMENT_DIALOG, lastopdata);
    }

    private void topup_notificatio_onDialogAction(IDialogActionListener.ActionType actionType) {
        // Every action on the success notice closes the screen, whatever its type.
        doOnBack("auto close");
    }

    /**
     * Spinner item holding an amount in cents and its formatted text, which toString returns for
     * display; equality and order use only the cents value.
     */
    private static class TopupAmountHolder implements Comparable<TopupAmountHolder> {
        public final long amountInCents;
        public final String visualAmount;

        public TopupAmountHolder(long amountInCents) {
            this.amountInCents = amountInCents;
            this.visualAmount = U.formatCurrencyText(amountInCents);
        }

        @Override
        public String toString() {
            return visualAmount;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TopupAmountHolder)) return false;
            TopupAmountHolder other = (TopupAmountHolder) obj;
            return (amountInCents == other.amountInCents);
        }

        @Override
        public int compareTo(TopupAmountHolder another) {
            // Returns the sign of the difference rather than the difference itself, since a long
            // difference does not fit the int result.
            final long d = amountInCents - another.amountInCents;
            if (d < 0) return -1;
            if (d > 0) return 1;
            return 0;
        }

        private static Pair<List<TopupAmountHolder>,Integer> buildAmountsList(Model model, long topupExtraAmount) {
            long topupAmounts[] = model.getLocalServerConfig().card_topup_amounts;
            List<TopupAmountHolder> topupAmountsAmounts = new ArrayList<>();

            int selectedIndex = 0;

            // Amounts are taken from the server config in their given order; sorting happens only
            // after the extra amount is merged.
            for (int n = 0; n < topupAmounts.length; n++) {
                long amountInCents = topupAmounts[n];
                topupAmountsAmounts.add(new TopupAmountHolder(amountInCents));
            }

            TopupAmountHolder topupExtra = null;

            if (topupExtraAmount > 0) {
                topupExtra = new TopupAmountHolder(topupExtraAmount);
                // Added only when no equal amount exists, so the list never holds the extra value
                // twice.
                if (topupAmountsAmounts.indexOf(topupExtra) == -1) {
                    topupAmountsAmounts.add(topupExtra);
                }
            }

            // Sorted ascending, so with no extra amount the preselected index 0 is the smallest
            // amount.
            Collections.sort(topupAmountsAmounts);

            if (topupExtra != null) {
                // The index is looked up after sorting. With config amounts 500, 1000, 2000 and an
                // extra of 1500, the list becomes 500, 1000, 1500, 2000 and index 2 is selected;
                // an extra of 1000 is not added and selects index 1.
                selectedIndex = topupAmountsAmounts.indexOf(topupExtra);
            }

            return new Pair<List<TopupAmountHolder>,Integer>(topupAmountsAmounts, selectedIndex);
        }
    }
}
