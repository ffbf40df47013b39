/*
 * Shows the customer's payment instruments in a list and lets each row's popup ask to select an
 * instrument as default, remove it or top it up. Selecting a row records the item and its
 * position, and the popup callbacks read them from these fields. Select and remove build an
 * operation in actionForDialog, ask for confirmation, then send it through
 * tasksHelper.load_payment_instruments; the summary that comes back replaces screenData and
 * reloads the adapter. Top-up skips confirmation and runs a view action. For remove operations,
 * the list is copied before and after the request so account monitor lines can log the change.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import android.view.View;
import android.widget.ListView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.BaseDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.CommonPopupActionUIInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopup;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopupActionListener;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;
import com.garnovan.taxi.customer.lib.DialogType;

import java.util.ArrayList;
import java.util.List;

public class PaymentInstrumentsScreen extends AbstractUXScreen {

    /**
     * initData must be a LocalPaymentInstrumentsSummary, or the cast throws ClassCastException.
     * adapterListener is already set when the adapter is built, because instance field
     * initializers run after super() and before the rest of this body.
     */
    public PaymentInstrumentsScreen(SingletonsHolder singletonsHolder, Object initData)
    {
        super(singletonsHolder, R.layout.screen_payment_instruments_list);

        this.screenData = (LocalPaymentInstrumentsSummary) initData;
        this.adapter = new PaymentInstrumentsListAdapter(adapterListener);
        this.screenDebugPrefix = "screen_payment_instruments_list";
        this.logScreenExit = true;
    }

    protected void createView()
    {
        super.createView();

        this.listMain = (ListView) this.findById(R.id.listMain);
        this.listMain.setAdapter(this.adapter);

        setScreenTitle(R.string.screen_payment_instruments_list__title_allcaps);
        setListEmptyMessage(R.string.screen_register_payment_instrument__no_data_for_cards_list_default);
        installActionButton(R.string.screen_payment_instruments_list__button_add_card_allcaps);
        this.findById(R.id.panelBottomStatusNew).setVisibility(View.VISIBLE);

        logScreenEvent("init");
    }

    public void onPreGotScreenOwnership()
    {
        super.onPreGotScreenOwnership();

        // hack_external_data is a static, one-shot hand-off: it is cleared once copied, so a later
        // ownership change does not apply the same summary again.
        if (hack_external_data != null) {
            this.screenData = hack_external_data;
            hack_external_data = null;
            updateListData();
        }
    }

    public void teardown()
    {
        super.teardown();
    }

    public void showView()
    {
        super.showView();

        // Each showView rebuilds the list from screenData, so a summary stored by a finished
        // operation is what shows when the screen comes back.
        updateListData();
        logScreenEvent("install data [def: " + adapter.getDefaultInstrumentIndex() + "] [" + adapter.getCount() + "]");
    }

    protected void doOnAction()
    {
        logScreenEvent("onAction - add");
        ProtectedScreensHelper.onRegisterPaymentInstrumentFromList(singletonsHolder);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            implonClick(v);
        }
    };

    private void implonClick(View view) {
    }

    /**
     * The popup callbacks get no item or position of their own, so both are stored here before the
     * popup opens, for implonPopupShown and implonPopupItemSelected to read.
     */
    private void implpopupButtonPressed(int pos, LocalPaymentInstrumentInfo item, View anchor)
    {
        this.objectForPopup = item;
        this.objectForPopupPos = pos;

        final CommonPopupActionUIInfo actions[] = AllUIActions.DEF_ACTIONS_PAYMENT_INSTRUMENT_LIST;
        final DefaultPopup popup = new DefaultPopup(ctx, this.popupActionListener, actions);
        popup.showPopup(anchor);
    }

    private PaymentInstrumentsListAdapter.AdapterListener adapterListener = new PaymentInstrumentsListAdapter.AdapterListener() {
        
        @Override
        public void popupButtonPressed(int pos, LocalPaymentInstrumentInfo item, View anchor) {
            implpopupButtonPressed(pos, item, anchor);
        }
    };

    private DefaultPopupActionListener popupActionListener = new DefaultPopupActionListener() {

        @Override
        public void onPopupShown() {
            implonPopupShown();
        }

        @Override
        public void onPopupDismissed() {
            implonPopupDismissed();
        }

        @Override
        public void onPopupItemSelected(CommonPopupActionUIInfo action) {
            implonPopupItemSelected(action);
        }
    };

    public void implonPopupShown()
    {
        logScreenEvent("onPopupShown [pos: " + this.objectForPopupPos + "] [" + adapter.getCount() + "]");
        // The adapter gets the row whose popup is open; implonPopupDismissed resets it to -1.
        this.adapter.setPopupPos(this.objectForPopupPos);
    }

    public void implonPopupDismissed()
    {
        this.adapter.setPopupPos(-1);
    }

    public void implonPopupItemSelected(CommonPopupActionUIInfo action)
    {
        // Cleared first, so after a top-up choice actionForDialog stays null and getPrefix
        // silences the monitor lines.
        actionForDialog = null;

        // Only confirmation is handled: the operation is sent to the server solely from
        // onDialogActionConfirm.
        BaseDialogActionListener dialogListener = new BaseDialogActionListener() {
            public void onDialogActionConfirm(Object... params) {
                operation_onDialogActionConfirm();
            }
        };

        // popup action ids: 1741 - select as default, 1744 - remove, 1742 - topup
        if (action.actionId == AllUIActions.ACTION_PAYMENT_INSTRUMENT_SELECT) {
            logScreenEvent("onPopupAction - request 'select as default'");
            // The operation carries both the instrument id and the whole item, and it is kept in
            // actionForDialog so the confirm callback can send it later.
            actionForDialog = new LocalPaymentInstrumentsOperation(LocalPaymentInstrumentsOperation.TYPE_SELECT_DEFAULT,
                    this.objectForPopup.id,
                    this.objectForPopup);
            singletonsHolder.dialogManager.showDialog(dialogListener,
                    DialogType.PAYMENT_INSTRUMENT_DIALOG,
                    actionForDialog);
        } else if (action.actionId == AllUIActions.ACTION_PAYMENT_INSTRUMENT_REMOVE) {
            logScreenEvent("onPopupAction - request 'remove'");
            actionForDialog = new LocalPaymentInstrumentsOperation(LocalPaymentInstrumentsOperation.TYPE_REMOVE,
                    this.objectForPopup.id,
                    this.objectForPopup);
            singletonsHolder.dialogManager.showDialog(dialogListener,
                    DialogType.PAYMENT_INSTRUMENT_DIALOG,
                    actionForDialog);
        } else if (action.actionId == AllUIActions.ACTION_PAYMENT_INSTRUMENT_TOPUP) {
            logScreenEvent("onPopupAction - request 'topup'");
            // Top-up opens no confirmation dialog and sends no operation from this screen.
            singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_TOPUP_FROM_PAYINSTRUMENT,
                    this.objectForPopup);
        }
    }

    private void operation_onDialogActionConfirm()
    {
        logScreenEvent("onPopupAction - request confirmed - send to server");

        // The snapshot is taken before the request, so the diff at completion compares the list
        // from before and after. The copy keeps later adapter reloads from changing it.
        this.numberOfInstrumentsOnEnter = this.adapter.getCount();
        this.instrumentsOnEnter = new ArrayList<LocalPaymentInstrumentInfo>(this.adapter.getData());
        logAccountMonitorMessageWithSuffix("__1_enter", "[old: " + this.numberOfInstrumentsOnEnter + "]");

        final IFinishTaskCallback<LocalPaymentInstrumentsSummary> callback = new IFinishTaskCallback<LocalPaymentInstrumentsSummary>() {
            public void onTaskComplete(boolean isError, Throwable x, LocalPaymentInstrumentsSummary data) {
                load_payment_instruments_implonTaskComplete(isError, x, data);
            }
        };

        // The stored operation goes to the task. Its callback gets either an error or the new
        // summary for the whole list.
        singletonsHolder.tasksHelper.load_payment_instruments(this.actionForDialog, callback);
    }

    private void load_payment_instruments_implonTaskComplete(boolean isError,
                                                             Throwable x,
                                                             LocalPaymentInstrumentsSummary data)
    {
        // On error, screenData, the list and the exit snapshot stay as they were; only an error
        // dialog and a monitor line follow.
        if (isError) {
            singletonsHolder.dialogManager.showStandardErrorDialog(x);
            logAccountMonitorMessageWithSuffix("__9_error", "error_2 - x: " + x);
            return;
        }

        this.screenData = data;
        updateListData();
        logScreenEvent("update data [def: " + adapter.getDefaultInstrumentIndex() + "] [" + adapter.getCount() + "]");

        // Exit count and copy are taken after updateListData, so they reflect the server's new
        // list. Example: removing one of 3 cards logs "[new: 2, old: 3]".
        this.numberOfInstrumentsOnExit = this.adapter.getCount();
        this.instrumentsOnExit = new ArrayList<LocalPaymentInstrumentInfo>(this.adapter.getData());
        logAccountMonitorMessageWithSuffix("__2_done", "[new: " + this.numberOfInstrumentsOnExit + ", old: " + this.numberOfInstrumentsOnEnter + "]");

        // This diff call has no getPrefix check and uses a fixed tag, so it also runs after a
        // confirmed select-as-default.
        RegisterPaymentInstrumentHelper.logAccountCardsDiff("acc_card_z_remove__exit",
                this.instrumentsOnEnter, this.instrumentsOnExit);
    }

    private PaymentInstrumentsListAdapter adapter;
    private ListView listMain;
    private LocalPaymentInstrumentsSummary screenData;
    private LocalPaymentInstrumentsOperation actionForDialog;
    private LocalPaymentInstrumentInfo objectForPopup;
    private int objectForPopupPos;
    private List<LocalPaymentInstrumentInfo> instrumentsOnEnter;
    private List<LocalPaymentInstrumentInfo> instrumentsOnExit;
    /**
     * -1 means no count has been recorded yet.
     */
    private int numberOfInstrumentsOnExit = -1;
    private int numberOfInstrumentsOnEnter = -1;
    /**
     * screenData must be non-null here, or reading instruments throws NullPointerException.
     */
    private void updateListData()
    {
        adapter.reload(this.screenData.instruments);
    }

    // >>> account monitor stuff

    static LocalPaymentInstrumentsSummary hack_external_data;

    /**
     * Reads actionForDialog. A missing operation or any type other than 1037 returns null, which
     * silences the account monitor messages.
     */
    private String getPrefix()
    {
        // 1037 - remove operation
        if (this.actionForDialog != null && this.actionForDialog.type == LocalPaymentInstrumentsOperation.TYPE_REMOVE) {
            return "acc_card_remove";
        } else {
            return null;
        }
    }

    /**
     * Returns without logging when getPrefix gives null, so only remove operations produce these
     * lines.
     */
    private void logAccountMonitorMessageWithSuffix(String suffix, String msg)
    {
        String prefix = getPrefix();
        if (prefix == null) {
            return ;
        }
        logAccountMonitorMessage(prefix + suffix, msg);
    }

    private void logAccountMonitorMessage(String logPrefix, String msg)
    {
        // The prefix and suffix are joined into the bracketed tag. Example: suffix "__1_enter"
        // with msg "[old: 3]" logs "[acc_card_remove__1_enter] [device id / username] [old: 3]".
        final String msg2 = "[" + logPrefix + "] [" + U.getAndroidDeviceId() + " / "
            + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "] " + msg;
        L.warn(msg2);
    }

    // <<< account monitor stuff
}
