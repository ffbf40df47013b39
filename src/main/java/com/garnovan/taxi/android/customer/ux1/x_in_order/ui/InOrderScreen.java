/*
 * Drives the customer-side screen for one active taxi order, from connecting to the order server,
 * through dispatch and the trip, to the dialogs after the trip. showView calls resubmitOrder,
 * which builds a fresh OrderSingletonsHolder, attaches this screen as the lifecycle controller's
 * user interface and as an order-state listener, enters TAXI_ORDER_SYSTEM_ENTER and then switches
 * the controller to its s2dm machine. New state ids arrive through localnewOrderState from any
 * thread. setNewStateInUIThreadImpl applies them on the UI thread: it shows or tears down the
 * sub-screen fragments that match the state, pops pending state dialogs and recomputes the
 * progress panel. While the screen owns the display, a ticker refreshes the toolbar timer and logs
 * the taxi position. When the state reaches TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED,
 * onOrderWorkflowExit detaches from the controller and turns the saved exit reason into a final
 * sub-screen state or a close.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.dialogs.impl.DialogManager;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestWrapper;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingResponse;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.core.RateUsInGooglePlayHelper;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.SubmitSupportTicketScreen;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.HelperCancelProtection;
import com.garnovan.taxi.android.customer.ux1.utils.LocalHistoryPackHelper;
import com.garnovan.taxi.android.customer.ux1.utils.SimpleUIThreadTicker;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_home.MainAppUIScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.InOrderStateKeeper;
import com.garnovan.taxi.android.customer.ux1.x_in_order.OrderSingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.TempOrderExitConstants;
import com.garnovan.taxi.android.customer.ux1.x_in_order.controller.AndroidOrderLifecycleController;
import com.garnovan.taxi.android.customer.ux1.x_in_order.controller.AndroidOrderLifecycleControllerS2DM;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.GenericInfoFragmentFactory;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.IInfoFragment;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.order_in_progress.OrderInProgressMainSubScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.ElectronicPaymentScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.OrderDispatchingScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.PostFinalScreenPaymentDoneRateOrder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.PostFinalScreenPaymentNeedCashSurcharge;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.PostFinalScreenPaymentRateUsINGooglePlay;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.PostFinalScreenSendOrderComplaint;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.ScreenPostOrder_CommonOrderNotDone;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.SystemEnterScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.SystemExitScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment.TripEndedScreen;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import com.garnovan.taxi.android.lib.ui.IFragment;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;
import com.garnovan.taxi.customer.core_impl.model.LocalPostFinalInfo;
import com.garnovan.taxi.customer.core_impl.model.StateDialogInfo;
import com.garnovan.taxi.customer.lib.DialogType;

import java.util.ArrayList;

public class InOrderScreen extends AbstractUXScreen implements AndroidOrderLifecycleControllerS2DM.IInOrderUserInterface
{
    /**
     * Taken from the constructor parameter; in this class it only picks the label that
     * resubmitOrder logs ("use existing order" versus "submit order").
     */
    private final boolean isAutoOpenOnStartup;

    /**
     * Every sub-screen this screen can show; syncFragments walks this list on each state refresh,
     * so list order is also the order of teardown and show calls.
     */
    protected ArrayList<IFragment> fragments = new ArrayList<IFragment>();

    /**
     * Set by doOnBack when a back request arrives while another screen is on top;
     * onGotScreenOwnership checks it and closes the in-order screen as soon as ownership returns.
     */
    private boolean hasPendingClose;
    /**
     * True between onGotScreenOwnership and onLostScreenOwnership; doOnBack closes immediately
     * only while this is true.
     */
    private boolean isTopLevel;
    private View panelNewInOrderProgress;
    private View panelOrderProgressStatusTop;
	private ViewGroup panelHostScreen;
	private ViewGroup panelHostFullScreen;
	private OrderDispatchingScreen orderDispatchingScreen;
	private OrderInProgressMainSubScreen orderInProgressScreen;
	private IDialogManager inOrderDialogManager;
	/**
	 * String resource for the progress panel, derived from the current state by
	 * syncInOrderProgressBar; 0 means the state itself needs no progress text.
	 */
	private int inOrderProgressBarTextId;
	/**
	 * HTML texts for the two dispatching lines; both are reset to null on every
	 * syncInOrderProgressBar call, and only the dispatching states set them again.
	 */
	private String inOrderProgressBarDispatchingTextTop;
	private String inOrderProgressBarDispatchingTextBottom;
	/**
	 * Resource of a pending cancel or change-driver request; while it is above 0 the sub-screen
	 * buttons are disabled and this text outranks the state text in the panel.
	 */
	private int serverOperationInProgressTextId;
	/**
	 * Reason stored by the controller through setOrderExitReason; onOrderWorkflowExit moves it
	 * into tempSavedOrderExitReason and clears it, so each reason is consumed once.
	 */
	private TempOrderExitConstants orderExitReason;
	private Throwable orderExitThrowable;
	/**
	 * Exit reason of the order that just finished, possibly escalated by cancel protection; the
	 * final sub-screens read it through getSavedExitDialogType.
	 */
	private TempOrderExitConstants tempSavedOrderExitReason;
	/**
	 * Post-order data read from the model in onOrderWorkflowExit; onContactUs and
	 * onTrollProtectionDialogDone read its last10Trips, so they depend on that earlier step having
	 * stored it.
	 */
	private LocalPostFinalInfo localPostFinalInfo;
    /**
     * Reconnect message from the s2dm callbacks; when it is non-null it has top priority in
     * syncCommonProgressBar, and null removes it.
     */
    private String s2dmReconnectProgressText;
    /**
     * Kept as a field so that onOrderWorkflowExit can remove the same instance that resubmitOrder
     * registered.
     */
    private InOrderStateKeeper.OrderStateListener orderStateListener = new InOrderStateKeeper.OrderStateListener()
    {
        @Override
        public void onOrderStateChanged(String orderStateId)
        {
            implonOrderStateChanged(orderStateId);
        }
    };
    private IDialogActionListener rating_dialogActionListener = new IDialogActionListener()
    {
        @Override
        public void onDialogAction(ActionType type, Object... args)
        {
            rating_implonDialogAction(type, args);
        }
    };
	/**
	 * Order-scoped services; resubmitOrder replaces it on every submit, so values read through it
	 * always belong to the latest order attempt.
	 */
	private OrderSingletonsHolder osh;
	/**
	 * Out-of-service flag as of the last state refresh; onStateRefresh compares against it so the
	 * notification hook also runs when only this flag flips.
	 */
	private boolean prevOutOfService;
	/**
	 * Set when a TAXI_COMFIRMED state dialog arrives. It is cleared only once the driver details
	 * screen is actually opened, or when ownership is lost, so later attempts can still show it
	 * while the screen is inaccessible.
	 */
	private boolean autoDisplayOfNewTaxiConfirmedScreen;
	/**
	 * The one instance currently in fragments; showCommonOrderNotDoneScreen removes it before
	 * adding a new one, so the list never holds two.
	 */
	private ScreenPostOrder_CommonOrderNotDone screenPostOrder_CommonOrderNotDone;
    /**
     * Driver email seen at the last syncInOrderProgressBar, compared against the new one to detect
     * that the server assigned another driver.
     */
    private String lastDispatchedDriverEmail;
    private SimpleUIThreadTicker ticker;
    /**
     * lastLogOrderStateId and lastLogOrderTime (elapsed-realtime millis) throttle logOrderStatus.
     */
    private String lastLogOrderStateId;
    private long lastLogOrderTime;
    private TextView textViewOrderProgressStatusBottom;
    private TextView textViewOrderProgressStatusTop;
    /**
     * True only while a change-driver request is pending; that request's progress text then ends
     * when the dispatched driver email changes, not only on system exit.
     */
    private boolean serverOperationInProgressChangeDriver;
    /**
     * History pack handed to SubmitSupportTicketScreen; it is filled by the low-rating path,
     * onContactUs or onTrollProtectionDialogDone just before use.
     */
    private LocalHistoryPack complaintdata;

    /**
     * The parameter is cast to Boolean and unboxed, so it must be a non-null Boolean. The dialog
     * manager is created and initialised here, but its panel hosts are installed only in
     * createView, once the view exists.
     */
    public InOrderScreen(SingletonsHolder sh, Object parameter)
	{
		super(sh, R.layout.screen_in_order_main);
		isAutoOpenOnStartup = (Boolean) parameter;
		screenDebugPrefix = "screen_in_order";
		logScreenExit = true;

		monitorScreenState = true;
		monitorScreenStateDebugPrefix = "InOrderScreen";

		inOrderDialogManager = new DialogManager("in_order");
		inOrderDialogManager.init(singletonsHolder);
	}

	@Override
	protected void createView()
	{
		// The base class inflates the view first, so the findById lookups below and the fragment
		// hosts set in reinitFragments can resolve.
		super.createView();

        inOrderDialogManager.installPanelHosts((ViewGroup) view);

		panelHostScreen = (ViewGroup) findById(R.id.panelHostScreen);
		panelHostFullScreen = (ViewGroup) findById(R.id.panelHostFullScreen);
		panelNewInOrderProgress = findById(R.id.panelNewInOrderProgress);
		textViewOrderProgressStatusBottom = (TextView) findById(R.id.textViewOrderProgressStatusBottom);
		textViewOrderProgressStatusTop = (TextView) findById(R.id.textViewOrderProgressStatusTop);
		panelOrderProgressStatusTop = findById(R.id.panelOrderProgressStatusTop);
		// Needs panelHostScreen and panelHostFullScreen, looked up above, because every fragment
		// is attached to one of them.
		reinitFragments();

        logScreenEvent("init");
		aa_reportScreenInit();
	}

	@Override
	public void showView()
	{
        logMonitorScreenState("showView");
		super.showView();
		// Location updates run only while the screen is shown; teardown stops them again.
		singletonsHolder.locSourceProvider.start();
		AppStateHelper.setInsideOrderScreen(true);
		singletonsHolder.activityProxy.updateMenuOnAppStateChange();
		// Each showing starts a new order attempt (resubmit false), so the order state is rebuilt
		// from TAXI_ORDER_SYSTEM_ENTER rather than carried over.
		resubmitOrder(false);
	}

	/**
	 * Undoes showView in reverse: stops location, clears the toolbar timer and the order-info
	 * button, and drops the inside-order app state.
	 */
	@Override
	public void teardown()
	{
        logMonitorScreenState("teardown");
		super.teardown();
        logScreenEvent("teardown");
        singletonsHolder.locSourceProvider.stop();
		clearCommonTimer();
		singletonsHolder.activityProxy.setVisibilityForToolbarButtonViewOrderInfo(false);
		AppStateHelper.setInsideOrderScreen(false);
		singletonsHolder.activityProxy.updateMenuOnAppStateChange();
	}

	private void resubmitOrder(boolean resubmit)
	{
        logScreenEvent(isAutoOpenOnStartup ? "use existing order" : resubmit ? "resubmit order" : "submit order");
        // Reset so that the first driver seen in the new attempt is compared against no driver.
        lastDispatchedDriverEmail = null;
		osh = new OrderSingletonsHolder(singletonsHolder);
        // Published through a static field so that code outside this instance can reach the
        // current order holder.
        hack_lastOrderSingletonsHolder = osh;
        ((AndroidOrderLifecycleController) osh.orderLifecycleController).setInOrderUserInterface(this);
		osh.inOrderStateKeeper.addOrderStateListener(orderStateListener);
		// Entered before the machine switch so the connecting-to-server state and its progress
		// text are in place before any state the controller reports.
		localnewOrderState("TAXI_ORDER_SYSTEM_ENTER");
        if(resubmit)
            singletonsHolder.tasksHelper.resendLastOrder();
        osh.orderLifecycleController.switch_to_s2dm_machine();
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// Reapplies the state already shown; since it equals curStateId, setNewStateInUIThreadImpl
		// only resyncs fragments and any pending dialog for that state.
		setNewStateInUIThreadImpl(curStateId, "tick");
		syncInOrderProgressBar();
	}

	/**
	 * Passing an id above 0 disables the sub-screen buttons and shows that text; passing 0
	 * re-enables them. For example, cancel sends (requesting_cancel_order, false) and a failed
	 * request sends (0, false).
	 */
	public void setServerOperationInProgressTextId(int serverOperationInProgressTextId, boolean serverOperationInProgressChangeDriver)
	{
        this.serverOperationInProgressChangeDriver = serverOperationInProgressChangeDriver;
	    this.serverOperationInProgressTextId = serverOperationInProgressTextId;
		setServerOperationInProgressForButtons(this.serverOperationInProgressTextId > 0);
		syncCommonProgressBar();
	}

	private void setServerOperationInProgressForButtons(boolean setServerOperationInProgress)
	{
		// Only these two fragments have action buttons to lock; they are kept in fields for this
		// reason.
		orderInProgressScreen.setServerOperationInProgressForButtons(setServerOperationInProgress);
		orderDispatchingScreen.setServerOperationInProgressForButtons(setServerOperationInProgress);
	}

    /**
     * Null-safe equality: two nulls count as the same, and one null against a value counts as
     * different.
     */
    private boolean isSameEmail(String e1, String e2)
    {
        if(e1 == null && e2 == null) return true;
        return e1 != null && e1.equals(e2);
    }

    /**
     * Recomputes the progress-panel inputs from the model's state id and the order state keeper,
     * then redraws through syncCommonProgressBar.
     */
    private void syncInOrderProgressBar()
	{
		String stateId = model.getCurrentStateId();

        String newEmail = null;

        {
            // Without order info the new email stays null; after a known driver this counts as a
            // change.
            if (osh.inOrderStateKeeper.hasOrderInfo())
            {
                newEmail = osh.inOrderStateKeeper.getDispatchedDriverEmail();
            }
        }

        boolean changedDriver = !isSameEmail(lastDispatchedDriverEmail, newEmail);
        lastDispatchedDriverEmail = newEmail;

        if(changedDriver)
        {
            // A driver change ends a pending change-driver request. For example, "a" then "b"
            // clears its progress text and unlocks the buttons. A pending cancel request is not
            // affected, because its flag is false.
            if(serverOperationInProgressChangeDriver && serverOperationInProgressTextId > 0)
            {
                serverOperationInProgressChangeDriver = false;
                serverOperationInProgressTextId = 0;
                setServerOperationInProgressForButtons(serverOperationInProgressTextId > 0);
            }
        }

        inOrderProgressBarDispatchingTextTop = null;
        inOrderProgressBarDispatchingTextBottom = null;

        {
            if ("TAXI_ORDER_SYSTEM_ENTER".equals(stateId))
            {
                inOrderProgressBarTextId = R.string.progress_in_order__connecting_to_server;
            }
            else if ("TAXI_ORDER_SYSTEM_EXIT".equals(stateId))
            {
                inOrderProgressBarTextId = R.string.progress_in_order__disconnecting_from_server;
                // Leaving the order system ends any pending server operation, cancel or change
                // driver, since no result state will follow.
                if (serverOperationInProgressTextId > 0)
                {
                    serverOperationInProgressChangeDriver = false;
                    serverOperationInProgressTextId = 0;
                    setServerOperationInProgressForButtons(serverOperationInProgressTextId > 0);
                }
            }
            else if ("TAXI_ORDER_DISPATCHING_NEARBY".equals(stateId) ||
                    "TAXI_ORDER_DISPATCHING_MARKET".equals(stateId))
            {
                inOrderProgressBarTextId = R.string.progress_in_order__dispatching;
                inOrderProgressBarDispatchingTextTop = "Searching for taxi ...";
                int n1 = osh.inOrderStateKeeper.getMaxNearbyCarsReportedInDispatchMessage();
                int n2 = osh.inOrderStateKeeper.getDispatchingTotalCarsInfo();
                int n3 = osh.inOrderStateKeeper.getDispatchingAttemptsInfo();
                // On the market the bottom line is fixed and the top line shows n2 total cars when
                // known. Nearby dispatch shows n3 attempts at the bottom and n1 nearby cars at the
                // top. Each falls back to its zero-or-unknown text when the number is 0 or less.
                if (osh.inOrderStateKeeper.isDispatchingOnMarket())
                {
                    inOrderProgressBarDispatchingTextBottom = U.ygetString(R.string.progress_in_order__dispatching_bottom_market);
                    if (n2 > 0)
                        inOrderProgressBarDispatchingTextTop = U.yformatString(R.string.progress_in_order__dispatching_top_total_non_zero_number, n2);
                    else
                        inOrderProgressBarDispatchingTextTop = U.ygetString(R.string.progress_in_order__dispatching_top_total_zero_or_unknown_number);
                }
                else
                {
                    if (n3 > 0)
                        inOrderProgressBarDispatchingTextBottom = U.yformatString(R.string.progress_in_order__dispatching_bottom_attempt_known_number, n3);
                    else
                        inOrderProgressBarDispatchingTextBottom = U.ygetString(R.string.progress_in_order__dispatching_bottom_attempt_unknown_number);

                    if (n1 > 0)
                        inOrderProgressBarDispatchingTextTop = U.yformatString(R.string.progress_in_order__dispatching_top_nearby_non_zero_number, n1);
                    else
                        inOrderProgressBarDispatchingTextTop = U.ygetString(R.string.progress_in_order__dispatching_top_nearby_zero_or_unknown_number);
                }
            }
            else
            {
                // The top and bottom texts stay null here, so the panel hides unless a reconnect
                // or server operation text is pending.
                inOrderProgressBarTextId = 0;
            }
        }
        syncCommonProgressBar();
	}

    /**
     * Priority is reconnect text, then server-operation text, then the state's own text; with none
     * of them the panel is hidden. Only the state text (mode 1) may show the top line.
     */
    private void syncCommonProgressBar()
    {
        final int mode;

        if(s2dmReconnectProgressText  != null)
        {
            panelNewInOrderProgress.setVisibility(View.VISIBLE);
            textViewOrderProgressStatusBottom.setText(s2dmReconnectProgressText);
            mode = 0;
        }
        else if(serverOperationInProgressTextId != 0)
        {
            panelNewInOrderProgress.setVisibility(View.VISIBLE);
            textViewOrderProgressStatusBottom.setText(serverOperationInProgressTextId);
            mode = 0;
        }
        else if(inOrderProgressBarTextId != 0)
		{
            panelNewInOrderProgress.setVisibility(View.VISIBLE);
            textViewOrderProgressStatusBottom.setText(inOrderProgressBarTextId);
            mode = 1;
        }
		else
        {
            panelNewInOrderProgress.setVisibility(View.GONE);
            mode = 0;
        }

        // In dispatching states both lines are replaced with HTML renderings, which overwrite the
        // plain state text just set on the bottom line.
        if(mode == 1 && inOrderProgressBarDispatchingTextTop != null)
        {
            textViewOrderProgressStatusTop.setText(U.ygetHtml(inOrderProgressBarDispatchingTextTop));
            textViewOrderProgressStatusTop.setVisibility(View.VISIBLE);
            panelOrderProgressStatusTop.setVisibility(View.VISIBLE);
            textViewOrderProgressStatusBottom.setText(U.ygetHtml(inOrderProgressBarDispatchingTextBottom));
        }
        else
        {
            textViewOrderProgressStatusTop.setVisibility(View.GONE);
            panelOrderProgressStatusTop.setVisibility(View.GONE);
        }
    }

    @Override
	public void onPreGotScreenOwnership()
	{
        logMonitorScreenState("onPreGotScreenOwnership");
		// The toolbar order-info button is hidden while this screen is on top and shown again in
		// onLostScreenOwnership.
		singletonsHolder.activityProxy.setVisibilityForToolbarButtonViewOrderInfo(false);
		super.onPreGotScreenOwnership();
		refresh();
		// Paired with stopTicker in onLostScreenOwnership; each call creates a new ticker.
		startTicker();
	}

	@Override
	public void onGotScreenOwnership()
	{
        logMonitorScreenState("onGotScreenOwnership");
		super.onGotScreenOwnership();
        logScreenEvent("onGotScreenOwnership");
		isTopLevel = true;
		AppStateHelper.setInOrderScreenTopLevel(true);
		// Order of handling on regaining ownership: a deferred back press wins, then a pending
		// change-driver request, then the auto-display of the driver screen or an external order
		// link.
		if (hasPendingClose)
		{
			closeInOrderScreen();
		}
		else if(hack_hasPendingChangeDriver)
        {
            // The static flag is cleared before the check, so a request that is no longer allowed
            // is dropped with a log line rather than retried.
            hack_hasPendingChangeDriver = false;
            if(osh.inOrderStateKeeper.isChangeDriverAllowed())
                showDialogChangeDriverConfirm();
            else
                L.warn("   ** ! (osh.inOrderStateKeeper.isChangeDriverAllowed())");
        }
		else
        {
            if("TAXI_ORDER_DRIVING_TO_CLIENT".equals(model.getCurrentStateId()))
                checkForAutoDisplayOfNewTaxiConfirmedScreen("onGotScreenOwnership");
            else
            {
                // check if user intends to perform order from external link
                if(MainActivityTmp.getExternalCommunicationManager().processPendingExternalCodeLinkIfExist())
                {
                    // processed
                }
            }
        }
	}

	@Override
	public void onLostScreenOwnership()
	{
        logMonitorScreenState("onLostScreenOwnership");
		super.onLostScreenOwnership();
        logScreenEvent("onLostScreenOwnership");
		singletonsHolder.activityProxy.setVisibilityForToolbarButtonViewOrderInfo(true);
		isTopLevel = false;
		AppStateHelper.setInOrderScreenTopLevel(false);
		stopTicker();
		if(autoDisplayOfNewTaxiConfirmedScreen)
        {
            L.warn("  ** detected autoDisplayOfNewTaxiConfirmedScreen in onLostScreenOwnership");
            // Clearing the flag here means a TAXI_COMFIRMED notice that could not be displayed is
            // not shown later when the screen regains ownership.
            autoDisplayOfNewTaxiConfirmedScreen = false; // force skip
        }
	}

	@Override
	public void doOnBack()
	{
		// While another screen is on top, closing is only recorded; onGotScreenOwnership carries
		// it out.
		if (!isTopLevel)
		{
            logScreenEvent("set hasPendingClose = true");
			hasPendingClose = true;
			return;
		}

		closeInOrderScreen();
	}

	private void closeInOrderScreen()
	{
        // The route is cleared before MainAppUIScreen closes the screen.
        model.getLocalOrderServerInfo().setRoute(null);
		MainAppUIScreen.theInstance.closeInOrderScreen();
	}

	/**
	 * Empty here; onStateRefresh calls it only when the state id or the out-of-service flag
	 * changed.
	 */
	protected void showNotificationAndSetStateName(String curStateId, boolean outOfService)
	{
	}

	private void onStateRefresh(String prevStateId, String curStateId)
	{
		// Fragments are resynced on every refresh, including when the state id is unchanged.
		syncFragments(prevStateId, curStateId);
		boolean outOfService = U.isOutOfService(singletonsHolder.model);
		if (!prevStateId.equals(curStateId) || prevOutOfService != outOfService)
		{
			prevOutOfService = outOfService;
			showNotificationAndSetStateName(curStateId, outOfService);
		}
	}

	private void syncFragments(String prevStateId, String curStateId)
	{
		// All fragments to be hidden are torn down before any is shown. Most share
		// panelHostFullScreen, so the leaving view is removed before the new one is added.
		for (IFragment fragment : fragments)
		{
			if (fragment.isVisible(curStateId))
                continue;
            if(fragment.isVisible())
                fragment.teardown();
		}

		for (IFragment fragment : fragments)
		{
			if (!fragment.isVisible(curStateId))
                continue;

            if (!fragment.isVisible())
			{
				fragment.showView();
			}

			// Every fragment visible for the state is refreshed, whether it was just shown or
			// already showing.
			fragment.refresh();
		}
	}

	protected void reinitFragments()
	{
		// orderDispatchingScreen and orderInProgressScreen are also kept in fields because the
		// buttons lock and the ticker reach them directly.
		orderDispatchingScreen = new OrderDispatchingScreen(singletonsHolder, this);
		orderDispatchingScreen.setHost(panelHostFullScreen);
		fragments.add(orderDispatchingScreen);

		// The in-progress sub-screen comes from a configurable factory in UIConfigData, not a
		// fixed class.
		orderInProgressScreen = UIConfigData.inOrderMainSubScreenFactory.createOrderInProgressMainSubScreen(singletonsHolder, this);
		orderInProgressScreen.setHost(panelHostScreen);
		fragments.add(orderInProgressScreen);

		TripEndedScreen tripEndedScreen = new TripEndedScreen(singletonsHolder);
		tripEndedScreen.setHost(panelHostFullScreen);
		fragments.add(tripEndedScreen);

		ElectronicPaymentScreen electronicPaymentScreen = new ElectronicPaymentScreen(singletonsHolder);
		electronicPaymentScreen.setHost(panelHostFullScreen);
		fragments.add(electronicPaymentScreen);

		SystemEnterScreen systemEnterScreen = new SystemEnterScreen(singletonsHolder);
		systemEnterScreen.setHost(panelHostFullScreen);
		fragments.add(systemEnterScreen);

		SystemExitScreen systemExitScreen = new SystemExitScreen(singletonsHolder);
		systemExitScreen.setHost(panelHostFullScreen);
		fragments.add(systemExitScreen);

		PostFinalScreenPaymentDoneRateOrder screen3 = new PostFinalScreenPaymentDoneRateOrder(singletonsHolder, this);
		screen3.setHost(panelHostFullScreen);
		fragments.add(screen3);

		PostFinalScreenPaymentNeedCashSurcharge screen4 = new PostFinalScreenPaymentNeedCashSurcharge(singletonsHolder, this);
		screen4.setHost(panelHostFullScreen);
		fragments.add(screen4);

		PostFinalScreenPaymentRateUsINGooglePlay screen5 = new PostFinalScreenPaymentRateUsINGooglePlay(singletonsHolder, this);
		screen5.setHost(panelHostFullScreen);
		fragments.add(screen5);

        PostFinalScreenSendOrderComplaint screen6 = new PostFinalScreenSendOrderComplaint(singletonsHolder, this);
        screen6.setHost(panelHostFullScreen);
        fragments.add(screen6);

        {
            // The three info fragments get panelHostNewPancakeInfo from the factory rather than
            // through setHost.
            ViewGroup host = (ViewGroup) findById(R.id.panelHostNewPancakeInfo);
			{
				IInfoFragment fragment = GenericInfoFragmentFactory.createDrivingToClientInfoFragment(singletonsHolder, host, this);
				fragments.add(fragment);
			}
			{
				IInfoFragment fragment = GenericInfoFragmentFactory.createStartInfoFragment(singletonsHolder, host, this);
				fragments.add(fragment);
			}
			{
				IInfoFragment fragment = GenericInfoFragmentFactory.createTravellingInfoFragment(singletonsHolder, host, this);
				fragments.add(fragment);
			}
        }
	}

    @Override
	public void localnewOrderState(final String curStateId)
	{
		// Callers may be on any thread. The state is applied later on the UI thread, so this
		// method returns before the screen changes. A state id equal to the current one does
		// nothing, except payment waiting, which is applied again for its new payment status.
		MainActivityTmp.getInstance().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				{
                    boolean isDuplicate = InOrderScreen.this.curStateId != null && InOrderScreen.this.curStateId.equals(curStateId);
                    if(isDuplicate && "TAXI_ORDER_PAYMENT_WAITING".equals(curStateId))
                        isDuplicate = false;

                    if(isDuplicate) return;

					// Runs only for real changes, and for repeated payment-waiting states;
					// afterwards the toolbar order-info button is updated for new events.
					setNewStateInUIThread(curStateId, "visual");
					updateToolbarButtonViewOrderInfoForNewEvents();
				}
			}
		});
	}

	private void setNewStateInUIThread(String curStateId, String hint)
	{
		// Any failure while applying a state is logged with its cause and then rethrown as a
		// RuntimeException carrying only a message.
		try
		{
		    setNewStateInUIThreadImpl(curStateId, hint);
            InOrderNotificationsHelper.checkTaxiApproach(singletonsHolder);
		}
		catch(Throwable th)
		{
			L.warn("x in setNewStateInUIThread", th);
			throw new RuntimeException("x in setNewStateInUIThread");
		}
	}

    /**
     * Starts as "N/A" so that the first real state always counts as a change.
     * setNewStateInUIThreadImpl updates it only after fragments and dialogs have been handled.
     */
    private String curStateId = "N/A";

    private void setNewStateInUIThreadImpl(String curStateId, String hint)
    {
        // The model is updated first because syncInOrderProgressBar and fragment refreshes read
        // the state from the model, not from this field.
        model.setCurrentStateId(curStateId);
        onStateRefresh(this.curStateId, curStateId);

        if (this.curStateId.equals(curStateId)) // state is unchanged
        {
            // An unchanged state only gets a chance to show a dialog that arrived for it;
            // notifications and the progress panel are left alone.
            showNewStateDialogIfNeeded(curStateId);
            return;
        }

        InOrderNotificationsHelper.processNotificationsForNewState(singletonsHolder);

        // A dialog from the previous state is dismissed before the new state's dialog is shown.
        inOrderDialogManager.dismissOldServerStateChangeDialog();
        showNewStateDialogIfNeeded(curStateId);
        this.curStateId = curStateId;
        syncInOrderProgressBar();

        // Checked after curStateId is stored, so states posted by onOrderWorkflowExit compare
        // against the disconnected state and are not treated as duplicates.
        if (this.curStateId.equals("TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED"))
        {
            onOrderWorkflowExit();
        }
    }

    /**
     * Set outside this instance; onGotScreenOwnership consumes it by asking for change-driver
     * confirmation when ownership returns.
     */
    public static boolean hack_hasPendingChangeDriver;
    public static OrderSingletonsHolder hack_lastOrderSingletonsHolder;

    private boolean checkForAutoDisplayOfNewTaxiConfirmedScreen(String hint)
    {
    	// Returns true only when the flag is set and the view is accessible. Otherwise the flag is
    	// kept, so a later call (ownership regained, or a back press on a cancel or change-driver
    	// dialog) can retry.
    	if(!autoDisplayOfNewTaxiConfirmedScreen) return false;
    	if(!isScreenUiAccessible(view, false)) return false;

        logScreenEvent("show driver screen [" + hint + "]");
    	autoDisplayOfNewTaxiConfirmedScreen = false;
        // The static flag tells the driver details screen it was opened automatically.
        InOrderDriverDetailsSummaryScreen.hack_autodisplay_mode = true;
        singletonsHolder.viewActionExecutor.executeAction(new ViewAction(InOrderDriverDetailsSummaryScreen.class));
        return true;
    }

    private void showNewStateDialogIfNeeded(String systemCurrentStateId)
    {
    	StateDialogInfo sdi = model.getStateDialogInfo();
        if (sdi == null) return;
        // A dialog stored for another state is left in the model until that state becomes current.
        if (!sdi.getState().equals(systemCurrentStateId)) return;
        // Cleared before showing, so each stored dialog is handled once; DialogType.valueOf throws
        // IllegalArgumentException if the type name is not a constant.
        model.setStateDialogInfo(null);
        DialogType type = DialogType.valueOf(sdi.getType());

        // A confirmed taxi opens the driver details screen instead of a dialog.
        if(type == DialogType.TAXI_COMFIRMED)
        {
        	autoDisplayOfNewTaxiConfirmedScreen = true;
            checkForAutoDisplayOfNewTaxiConfirmedScreen("from s2dm notification");
            return;
        }

        inOrderDialogManager.showServerStateChangeDialog(type);
        updateToolbarButtonViewOrderInfoForNewEvents();
    }

    @Override
	public void setOrderExitReason(TempOrderExitConstants retCode, Throwable throwable)
	{
		this.orderExitReason = retCode;
		this.orderExitThrowable = throwable;
	}

	public TempOrderExitConstants getSavedExitDialogType()
	{
		return tempSavedOrderExitReason;
	}

	public Throwable getSavedExitDialogThrowable()
	{
		// Returns the throwable from the last setOrderExitReason call; onOrderWorkflowExit does
		// not clear it.
		return orderExitThrowable;
	}

	public LocalPostFinalInfo getLocalPostFinalInfo()
	{
		return localPostFinalInfo;
	}

	/**
	 * Runs once the state reaches TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED. It detaches this
	 * screen from the controller and the state keeper, then turns the stored exit reason into a
	 * close, a final dialog state or the common not-done screen; an unrecognised reason throws.
	 */
	private void onOrderWorkflowExit()
	{
		singletonsHolder.tasksHelper.load_current_account_balance();

        localPostFinalInfo = null;
        // The model state is emptied so nothing further compares against the finished order's
        // state.
        model.setCurrentStateId("");
		((AndroidOrderLifecycleController) osh.orderLifecycleController).setInOrderUserInterface(null);
		osh.inOrderStateKeeper.removeOrderStateListener(orderStateListener);

		// The reason is moved and cleared, so a later order starts without the previous reason.
		tempSavedOrderExitReason = orderExitReason;
		orderExitReason = null;

		if (tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT__SIMULATED_FAIL_AFTER_DISPATCHED_DRIVER)
		{
			L.warn("    ** [exit] (tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT__SIMULATED_FAIL_AFTER_DISPATCHED_DRIVER) - exit");
			doOnBack();
			return;
		}

		// No reason was reported for this exit, so the screen just closes.
		if (tempSavedOrderExitReason == null)
		{
            L.warn("    ** [exit] (tempSavedOrderExitReason == null)");
			doOnBack();
			return;
		}

		this.localPostFinalInfo = model.getLocalPostFinalInfo();

		// b1. cancel protection: escalate the exit reason and block access to orders if needed
		if(tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER && localPostFinalInfo != null)
		{
            // Only a user cancel with post-order info is checked. A warning level raises the
            // reason to the matching WARN_LEVEL code; an unknown level throws.
            HelperCancelProtection.WARNING warn = HelperCancelProtection.postOrderCheck(localPostFinalInfo.last10Trips);
			if(warn != null)
			{
				if(warn == HelperCancelProtection.WARNING.WARN_CANCEL_LEVEL_1)
					tempSavedOrderExitReason = TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_1;
				else if(warn == HelperCancelProtection.WARNING.WARN_CANCEL_LEVEL_2)
					tempSavedOrderExitReason = TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_2;
				else if(warn == HelperCancelProtection.WARNING.WARN_CANCEL_LEVEL_3)
					tempSavedOrderExitReason = TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_3;
				else
					throw new RuntimeException("unexepected exit code: " + tempSavedOrderExitReason);

				L.warn("   ** [troll_check post_order] " + warn + " [user: " + U.getLoggedUsername() + "]");

                long until = HelperCancelProtection.calcBlockAccessToOrdersUntilRealTime(localPostFinalInfo.last10Trips);
                // Converts the block end to whole seconds from now. For example, an end 90,000 ms
                // ahead gives 90 and stores the block. An end 999 ms ahead gives 0 and stores
                // nothing, like an end already past.
                long delta = until - SystemClock.elapsedRealtime();
                long deltaSeconds = delta / 1000;

                if(deltaSeconds > 0)
                {
                    L.warn("   ** [troll_check post_block] block UI for " + deltaSeconds + " seconds [user: " + U.getLoggedUsername() + "]");
                    model.getLoggedUserInfo().setBlockAccessToOrdersUntilRealTime(until);
                }
			}
		}

		// b2. exit processing

		L.warn("  * [onOrderWorkflowExit] " + tempSavedOrderExitReason);

		// Both no-order-info exits simply close the screen.
		if (tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT__NO_ORDER_INFO__AFTER_ORDER_ID)
		{
			onCommonExit();
		}
		else if (tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT__NO_ORDER_INFO__WITHOUT_ORDER_ID)
		{
			onCommonExit();
		}
		else if (tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_PAYMENT_NEED_CASH_SURCHARGE)
		{
			onPaymentNeedCashSureharge();
		}
		else if (tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_PAYMENT_DONE_PLEASE_RATE_ORDER)
		{
			onPaymentDone_PleaseRateOrder();
		}
		else if (tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_NO_FREE_DRIVERS_WITH_RECONFIGURE_SERVICE
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_NO_FREE_DRIVERS_WITH_RETRY
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_NO_FREE_DRIVERS_NO_RETRY

			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER
            || tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_1
            || tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_2
            || tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_3
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_POLICE_CHECK
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_TRAFFIC_JAM
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_ROAD_ACCIDENT
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_DEFAULT
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_DEFAULT_NO_RETRY
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_NO_CLIENT

            || tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT__S2DM_LOGIN_ERROR
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT__S2DM_FORCED_LOGOUT
			|| tempSavedOrderExitReason == TempOrderExitConstants.ORDER_EXIT__INTERNAL_ERROR
		)
		{
			// Every dispatch failure, cancel, login or internal error exit lands on the same
			// common order-not-done screen.
			onDispatchOrderErrorAnyWay();
		}
		else
		{
			// Create-order errors reach the not-done screen only if a throwable was stored with
			// them; without one they fall through to the exception below.
			if(orderExitThrowable != null)
            {
                switch(tempSavedOrderExitReason)
                {
                    case ORDER_EXIT_CREATE_ORDER_ERROR__UNHANDLED_ERROR_WITH_GET_ORDER_ERROR_DURING_ORDER_CREATE:
                    case ORDER_EXIT_CREATE_ORDER_ERROR__DEFAULT_ERROR:
                    case ORDER_EXIT_CREATE_ORDER_ERROR__400_START_POINT_OUT_OF_SERVICE_AREA:
					case ORDER_EXIT_CREATE_ORDER_ERROR__412_CORP_BAD_TIME:
                    case ORDER_EXIT_CREATE_ORDER_ERROR__417_CORP_BAD_POIS:
                        onDispatchOrderErrorAnyWay();
                        return;
                    default:
                        break;
                }
            }
			throw new RuntimeException("   ** unexpected case: " + tempSavedOrderExitReason, new Throwable());
		}
	}

	private void onDispatchOrderErrorAnyWay()
	{
		showCommonOrderNotDoneScreen();
	}

	private void onCommonExit()
	{
		doOnBack();
	}

	private void onPaymentNeedCashSureharge()
	{
		// Applied through the normal state path, so the fragment visible for this state id is
		// shown.
		localnewOrderState("TAXI_ORDER_FINAL_DIALOG__PAYMENT_NEED_CASH_SURCHARGE");
	}

	private void onPaymentDone_PleaseRateOrder()
	{
		localnewOrderState("TAXI_ORDER_FINAL_DIALOG__PAYMENT_DONE_RATE_ORDER");
	}

	private void rating_implonDialogAction(IDialogActionListener.ActionType type, Object... args)
	{
		if (type != IDialogActionListener.ActionType.ACTION_CONFIRM)
		{
			throw new RuntimeException("unexpected action [" + type + "]");
		}

		int mode = LocalUpdateOrderRatingRequest.MODE_RATE_FINISHED_TRIP;
		int orderId = Integer.parseInt("" + args[0]);
		float rating = Float.parseFloat("" + args[1]);
		LocalUpdateOrderRatingRequest r = new LocalUpdateOrderRatingRequest(mode, orderId, rating);
		IFinishTaskCallback c = new IFinishTaskCallback<Object>()
		{
			@Override
			public void onTaskComplete(boolean error, Throwable throwable, Object result)
			{
				update_order_rating_implonTaskComplete(error, throwable, result);
			}
		};
		tasksHelper.update_order_rating(r, c);
	}

	public void saveOrderInfoForAfterStartup()
	{
		// Read from the application-wide holder's model, not from this screen's order holder.
		LocalOrderRequestWrapper orderw = TaxiCustomerApplication00.getSingletonsHolder().model.getSavedOrderForRetry();
		if (orderw == null)
		{
			L.warn("  ** (orderw == null) in saveOrderInfoForAfterStartup");
			return;
		}

		// The order and its start point must both be present; each missing part is logged and
		// stops the save.
		if (orderw.order == null)
		{
			L.warn("  ** (orderw.order == null) in saveOrderInfoForAfterStartup");
			return;
		}

		if (orderw.order.getStart() == null)
		{
			L.warn("  ** (orderw.order.getStart() == null) in saveOrderInfoForAfterStartup");
			return;
		}

		// Holds start latitude, longitude and resolved address, and the same three for the end
		// only when an end exists, giving 3 or 6 entries.
		ArrayList<String> orderInfo1 = new ArrayList<String>();

        {
            orderInfo1.add("" + orderw.order.getStart().getLatitude());
            orderInfo1.add("" + orderw.order.getStart().getLongitude());
            orderInfo1.add("" + orderw.order.getStartAddressResolved());

        }

		if (orderw.order.getEnd() != null)
		{
			orderInfo1.add("" + orderw.order.getEnd().getLatitude());
			orderInfo1.add("" + orderw.order.getEnd().getLongitude());
			orderInfo1.add("" + orderw.order.getEndAddressResolved());
		}

		L.warn(" [orderInfoForAfterStartup] [1] save orderInfo1: [" + orderInfo1 + "]" + " [user: " + U.getLoggedUsername() + "]");
		// The list is joined with "," by U.encodeFromList and stored together with the current
		// wall-clock time in milliseconds under the FILL_ORDER_ON_STARTUP keys.
		String orderInfo2 = U.encodeFromList(orderInfo1, ",");
		L.warn(" [orderInfoForAfterStartup] [1] save orderInfo2: [" + orderInfo2 + "]" + " [user: " + U.getLoggedUsername() + "]");

		StaticPreferences.putString("FILL_ORDER_ON_STARTUP__INFO_x", orderInfo2);
		StaticPreferences.putLong("FILL_ORDER_ON_STARTUP__STAMP_x", System.currentTimeMillis());
	}

    public void onContactUs()
    {
		// Dereferences localPostFinalInfo, so this relies on onOrderWorkflowExit having stored
		// non-null post-order info. The support screen is opened before this screen closes.
		complaintdata = LocalHistoryPackHelper.extractPack(LocalHistoryPack.TYPE_ORDER_NOT_DONE_COMMON, localPostFinalInfo.last10Trips);
		singletonsHolder.viewActionExecutor.executeAction(new ViewAction(SubmitSupportTicketScreen.class), complaintdata, 0);
		closeInOrderScreen();
    }

    public void onTrollProtectionDialogDone(boolean orResubmit)
    {
		// True opens a support ticket built from the troll-protection history pack; false just
		// closes.
		if(orResubmit)
		{
			complaintdata = LocalHistoryPackHelper.extractPack(LocalHistoryPack.TYPE_ORDER_CANCELED_TROLL_PROTECTION, localPostFinalInfo.last10Trips);
			singletonsHolder.viewActionExecutor.executeAction(new ViewAction(SubmitSupportTicketScreen.class), complaintdata, 0);
            closeInOrderScreen();
		}
		else
		{
			doOnBack();
		}
    }

	public void onRateUsInGooglePlayDialogDone(boolean orRateUs)
	{
        // Both answers end by closing the screen; only the store opening or the log line differs.
        if(orRateUs)
            RateUsInGooglePlayHelper.openGooglePlayStore("[on_completed_trip]");
		else
            L.warn("[omgtracking_rate_in_store] [on_completed_trip] [selected_cancel] " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());

        doOnBack();
	}

	public void onNeedCashSurchargeDialogDone()
	{
        L.warn("  * [onNeedCashSurchargeDialogDone] PAYMENT_DONE_PLEASE_RATE_ORDER");
		// After the cash surcharge dialog the flow moves on to the rate-order dialog state.
		localnewOrderState("TAXI_ORDER_FINAL_DIALOG__PAYMENT_DONE_RATE_ORDER");
	}

	public void onRateOrderDialogDone(int orderId, float rating)
	{
		// The rating result arrives in update_order_rating_implonTaskComplete, which picks the
		// next final dialog or closes.
		LocalUpdateOrderRatingRequest r = new LocalUpdateOrderRatingRequest(LocalUpdateOrderRatingRequest.MODE_RATE_FINISHED_TRIP, orderId, rating);
		IFinishTaskCallback c = new IFinishTaskCallback<Object>()
		{
			@Override
			public void onTaskComplete(boolean error, Throwable throwable, Object result)
			{
				update_order_rating_implonTaskComplete(error, throwable, result);
			}
		};
		tasksHelper.update_order_rating(r, c);
	}

	/**
	 * A failed update closes the screen. Otherwise the first entry of last10Trips decides the next
	 * step: a rating from 0 up to but not including 3 leads to the complaint dialog; anything else
	 * goes on to the optional store rating dialog or a close.
	 */
	private void update_order_rating_implonTaskComplete(boolean error, Throwable throwable, Object result)
	{
		if (error)
		{
			doOnBack();
			return;
		}

        final boolean rateInGooglePlay;
		{
            LocalUpdateOrderRatingResponse r = (LocalUpdateOrderRatingResponse) result;

            if(r != null && r.last10Trips.size() > 0)
            {
                float rate = r.last10Trips.get(0).getOrderRating();
                // For example, 2.5 leads to the complaint dialog, while 3.0 and negative values do
                // not.
                if(rate >= 0 && rate < 3)
                {
                    L.warn(" [update_order_rating] - onLowRating: [" + rate + "] [" + r.last10Trips.get(0) + "]" + " [user: " + U.getLoggedUsername() + "]");

                    // low rating: offer to send a complaint
					complaintdata = LocalHistoryPackHelper.extractPack(LocalHistoryPack.TYPE_ORDER_COMPLETED_WITH_LOW_RATING, r.last10Trips);
                    localnewOrderState("TAXI_ORDER_FINAL_DIALOG__SEND_ORDER_COMPLAINT");

                    return;
                }
                else
                {
                    L.warn(" [update_order_rating] - onGoodEnoughRating: [" + rate + "] [" + r.last10Trips.get(0) + "]" + " [user: " + U.getLoggedUsername() + "]");
                }
            }
            else
            {
                L.warn(" ?? [update_order_rating] - no data ??");
            }

            // Runs for good ratings and when no data came back; r may be null at this point.
            if(RateUsInGooglePlayHelper.shouldDisplayRateUsDialogOnComplete(r))
            {
				L.warn("[omgtracking_rate_in_store] [on_completed_trip] [display_dialog] " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
                rateInGooglePlay = true;
            }
            else
            {
                rateInGooglePlay = false;
            }
		}

        if(rateInGooglePlay)
			localnewOrderState("TAXI_ORDER_FINAL_DIALOG__RATE_US_IN_GOOGLE_PLAY");
        else
            doOnBack();
	}

	public void onSendOrderComplaintCancel()
	{
        doOnBack();
	}

	public void onSendOrderComplaintConfirm()
	{
		L.warn("   ** [update_order_rating] - onLowRating - call SubmitSupportTicketScreen" + " [user: " + U.getLoggedUsername() + "]");
		// complaintdata was set by the low-rating path before the complaint state was entered.
		singletonsHolder.viewActionExecutor.executeAction(new ViewAction(SubmitSupportTicketScreen.class), complaintdata, 0);
		closeInOrderScreen();
	}

	@Override
	public void on_s2dm_reconnecting(final int counter)
	{
		// Blocks the calling thread until the UI thread has applied the text, so callbacks run in
		// order with UI updates. Counter 1 shows the plain connecting text and, for example, 3
		// shows the text with the counter.
		U.postToUIThreadAndWait(new Runnable(){
      @Override
      public void run()
      {
          if(counter == 1)
          {
            setS2DMProgressText(U.yformatString(R.string.progress_in_order__connecting_to_server));
          }
          else
          {
            setS2DMProgressText(U.yformatString(R.string.progress_in_order__connecting_to_server_with_counter, counter));
          }
          // Voice messages are told the s2dm link is down for every reconnect attempt.
          osh.voiceMessagesManager.setConnectedToS2DM(false);
          updateToolbarButtonViewOrderInfoForNewEvents();
      }});
	}

	@Override
	public void on_s2dm_connected()
	{
		U.postToUIThreadAndWait(new Runnable(){
      @Override
      public void run()
      {
        // Clearing the text lets the server-operation or state text show again in the progress
        // panel.
        setS2DMProgressText(null);
        osh.voiceMessagesManager.setConnectedToS2DM(true);
        updateToolbarButtonViewOrderInfoForNewEvents();
      }});
	}

	@Override
	public void on_s2dm_disconnected()
	{
		U.postToUIThreadAndWait(new Runnable(){
      @Override
      public void run()
      {
          // Clears the reconnect text too, so the panel falls back to lower-priority texts.
          setS2DMProgressText(null);
          osh.voiceMessagesManager.setConnectedToS2DM(false);
      }});
	}

    private void debuglog(String text)
    {
        L.warn("  debuglog: " + text);
    }

    private void setS2DMProgressText(String text)
    {
        // Every change redraws the panel at once, because the reconnect text outranks all others.
        s2dmReconnectProgressText = text;
        syncCommonProgressBar();
    }

    @Override
	public SingletonsHolder getSingletonsHolder()
	{
		return singletonsHolder;
	}

	public void onScreenPostOrder_close()
	{
		doOnBack();
	}

	public void onScreenPostOrder_resubmit()
	{
		// Starts a new attempt with a new order holder and resends the last order; the old
		// holder's listener was removed in onOrderWorkflowExit.
		resubmitOrder(true);
	}

	private void showCommonOrderNotDoneScreen()
	{
        // A fresh instance is used for each failure, and the old one leaves fragments so only one
        // remains in the list.
        if(screenPostOrder_CommonOrderNotDone != null)
            fragments.remove(screenPostOrder_CommonOrderNotDone);
		screenPostOrder_CommonOrderNotDone = new ScreenPostOrder_CommonOrderNotDone(singletonsHolder, this);
		screenPostOrder_CommonOrderNotDone.setHost(panelHostFullScreen);
		fragments.add(screenPostOrder_CommonOrderNotDone);
		localnewOrderState("TAXI_POST_ORDER__COMMON_ORDER_NOT_DONE");
	}

	private void updateToolbarButtonViewOrderInfoForNewEvents()
	{
        singletonsHolder.activityProxy.updateToolbarButtonViewOrderInfoForNewEvents();
	}

    /**
     * Chooses the toolbar timer from the keeper's order state. Up timers count elapsed time and
     * down timers count toward an expected moment. Any state without a timer, including market
     * dispatching, clears the toolbar status.
     */
    private void syncOrderStatusInfo()
	{
        String s = osh.inOrderStateKeeper.getOrderStateId();

        if("TAXI_ORDER_DISPATCHING_NEARBY".equals(s))
        {
            long up = osh.inOrderStateKeeper.getUpTimer__DispatchingStart();
            renderUpTimer(up, R.string.info_global_order_state__dispatching_with_time_label, R.string.info_global_order_state__dispatching_without_time_label);
        }
        else if("TAXI_ORDER_DRIVING_TO_CLIENT".equals(s))
        {
            // A reported delay only changes the label; the countdown still comes from the arrival
            // ETA.
            boolean hasDelay = osh.inOrderStateKeeper.hasDelayForTaxiArrivalETA();
            long down = osh.inOrderStateKeeper.getDownTimer__TaxiArrivalETA();
            renderDownTimer(down,
                hasDelay ? R.string.info_global_order_state__taxi_is_driving_to_client_with_delay_label : R.string.info_global_order_state__taxi_is_driving_to_client_with_time_label,
                R.string.info_global_order_state__taxi_is_driving_to_client_without_time_label,
                R.string.info_global_order_state__taxi_is_driving_to_client_with_negative_time_label);
        }
        else if("TAXI_ORDER_ON_START".equals(s) && osh.inOrderStateKeeper.getUpTimer__ChargingWhileWaiting() >= 0)
        {
            long up = osh.inOrderStateKeeper.getUpTimer__ChargingWhileWaiting();
            renderUpTimer(up, R.string.info_global_order_state__taxi_is_charging_client_with_time_label, R.string.info_global_order_state__taxi_is_charging_client_without_time_label);
        }
        else if("TAXI_ORDER_ON_START".equals(s))
        {
            long down = osh.inOrderStateKeeper.getDownTimer__TaxiOnStart();
            renderDownTimer(down,
                            R.string.info_global_order_state__taxi_is_on_start_with_time_label,
                            R.string.info_global_order_state__taxi_is_on_start_without_time_label,
                            R.string.info_global_order_state__taxi_is_on_start_with_negative_time_label);
        }
        else if("TAXI_ORDER_TRAVELLING".equals(s))
        {
            long up = osh.inOrderStateKeeper.getUpTimer__TravelingWithClient();
            renderUpTimer(up, R.string.info_global_order_state__taxi_is_travelling_with_time_label, R.string.info_global_order_state__taxi_is_travelling_without_time_label);
        }
        else
        {
            clearCommonTimer();
        }
	}

    /**
     * Formats as minutes and seconds, and minutes are not capped at 59. For example, -75,500 ms
     * gives "-01:15" and 3,725,000 ms gives "62:05".
     */
    private String formatTimer(long timerMillis)
    {
        String sign = "";

        if(timerMillis < 0)
        {
            sign = "-";
            timerMillis = - timerMillis;
        }

        long secondsRaw = timerMillis / 1000;
        long sec = secondsRaw % 60;
        long min = secondsRaw / 60;
        return String.format("%s%02d:%02d", sign, min, sec);
    }

    private void startTicker()
	{
		// Fires every 137 ms on the UI thread; the reference is replaced, so each start must be
		// paired with one stopTicker.
		ticker = new SimpleUIThreadTicker(137L, new SimpleUIThreadTicker.TickerListener(){
      @Override
      public void onTick()
      {
        implonTick();
      }});
		ticker.start();
	}

	private void stopTicker()
	{
		ticker.stop();
	}

	/**
	 * Each tick updates the toolbar timer, possibly logs the taxi position and drives the
	 * dispatching sub-screen's own tick.
	 */
	private void implonTick()
	{
        syncOrderStatusInfo();
        logOrderStatus();
        orderDispatchingScreen.onTick();
	}

    private void renderUpTimer(long timerMillis, int title_id, int title_null_id)
    {
        // Up timers use the no-value title for negative values too, since they pass title_null_id
        // twice.
        renderCommonTimer(true, timerMillis, title_id, title_null_id, title_null_id);
    }

    private void renderDownTimer(long timerMillis, int title_id, int title_null_id, int title_negative_id)
    {
        renderCommonTimer(false, timerMillis, title_id, title_null_id, title_negative_id);
    }

    private void renderCommonTimer(boolean isUpTimer, long timerMillis, int title_id, int title_null_id, int title_negative_id)
    {
        // Long.MIN_VALUE marks a timer without value
        if(timerMillis == Long.MIN_VALUE)
        {
            int color = R.color.color_global_order_state_timer__default;
            singletonsHolder.activityProxy.setToolbarSystemStatus(U.ygetString(title_null_id), "", color);
            return;
        }

        int color;

        if(isUpTimer)
        {
            color = R.color.color_global_order_state_timer__default;
        }
        else
        {
            // Down timers at 30 s or below, negatives included, alternate between two colours
            // following the keeper's blink phase. For example, 25,000 ms blinks while 31,000 ms
            // uses the default colour.
            if(timerMillis <= 30000L)
            {
                if(osh.inOrderStateKeeper.isBlinkPhase1())
                    color = R.color.color_global_order_state_timer__blink1;
                else
                    color = R.color.color_global_order_state_timer__blink2;
            }
            else
            {
                color = R.color.color_global_order_state_timer__default;
            }
        }

        // Negative values pick title_negative_id, and formatTimer then shows them with a leading
        // minus.
        int title = timerMillis < 0 ? title_negative_id : title_id;
        singletonsHolder.activityProxy.setToolbarSystemStatus(U.ygetString(title), formatTimer(timerMillis), color);
    }

    private void clearCommonTimer()
    {
        singletonsHolder.activityProxy.clearToolbarSystemStatus();
    }

    private void implonOrderStateChanged(String orderStateId)
	{
        // Listener path: updates the toolbar status as soon as the order state changes instead of
        // waiting for the next tick.
        syncOrderStatusInfo();
	}

	public void onCancelOrderButton()
	{
		showDialogCancelOrderConfirm();
	}

    public void onChangeDriverButton()
    {
        showDialogChangeDriverConfirm();
    }

	public void showDialogCancelOrderConfirm()
	{
		DialogContentV3.Builder builder = new DialogContentV3.Builder()
			.buttonBackTextId(R.string.dialog_common_button_back_label)
			.buttonActionTextId(R.string.dialog_common_button_confirm_label)
			.message1TextId(R.string.dialog_cancel_order_confirm);

        logOrderEvent("[ui] cancel_order [1] - need confirm");
		IDialogActionListener actionListener = new IDialogActionListener()
		{
			@Override
			public void onDialogAction(ActionType type, Object... extra)
			{
				cancel_order_onDialogAction(type);
			}
		};
		singletonsHolder.dialogManager.showDialog(actionListener, DialogType.COMMON_DIALOG_V3, builder.build());
	}

	private void cancel_order_onDialogAction(IDialogActionListener.ActionType type)
	{
		if (type == IDialogActionListener.ActionType.ACTION_BACK)
		{
            logOrderEvent("[ui] cancel_order [2] - confirm denied");
            // Declining the cancel retries the auto-display of the driver screen, but only while
            // the taxi is driving to the client.
            if("TAXI_ORDER_DRIVING_TO_CLIENT".equals(model.getCurrentStateId()))
                checkForAutoDisplayOfNewTaxiConfirmedScreen("ACTION_BACK in cancel_order");

			return;
		}

		// Checked again after confirmation, since the state may have changed while the dialog was
		// open; then a notice is shown and nothing is sent.
		if(!osh.inOrderStateKeeper.isCancelOrderAllowed())
        {
            L.warn(" [z_ui] cancel_order [3] - confirmed but !isCancelOrderAllowed");
            logOrderEvent("[ui] cancel_order [3] - confirmed but !isCancelOrderAllowed");
            DialogContentV3.Builder builder = new DialogContentV3.Builder()
				.buttonBackTextId(R.string.dialog_common_button_ok_label)
				.message1TextId(R.string.screen_in_order__operation_no_longer_allowed_message);
            singletonsHolder.dialogManager.showDialog(null, DialogType.COMMON_DIALOG_V3, builder.build());
            return;
        }

		// The flag is false, so this progress text ends only on request error or system exit, not
		// on a driver change.
		setServerOperationInProgressTextId(R.string.progress_in_order__requesting_cancel_order, false);

        logOrderEvent("[ui] cancel_order [4] - confirmed - send request");

		IFinishTaskCallback c = new IFinishTaskCallback<Object>()
		{
			@Override
			public void onTaskComplete(boolean error, Throwable throwable, Object result)
			{
				cancel_order_implonTaskComplete(error, throwable, result);
			}
		};
		// The request carries no data.
		Object r = new Object();
		tasksHelper.cancel_order(r, c);
	}

    public void showDialogChangeDriverConfirm()
    {
        DialogContentV3.Builder builder = new DialogContentV3.Builder()
            .buttonBackTextId(R.string.dialog_common_button_back_label)
            .buttonActionTextId(R.string.dialog_common_button_confirm_label)
            .message1TextId(R.string.dialog_change_driver_confirm);

        logOrderEvent("[ui] change_driver [1] - need confirm");
        IDialogActionListener actionListener = new IDialogActionListener()
        {
            @Override
            public void onDialogAction(ActionType type, Object... extra)
            {
                change_driver_onDialogAction(type);
            }
        };
        singletonsHolder.dialogManager.showDialog(actionListener, DialogType.COMMON_DIALOG_V3, builder.build());
    }

    private void change_driver_onDialogAction(IDialogActionListener.ActionType type)
    {
        if (type == IDialogActionListener.ActionType.ACTION_BACK)
        {
            logOrderEvent("[ui] change_driver [2] - confirm denied");
            // Unlike cancel, declining here retries the auto-display whatever the current state.
            checkForAutoDisplayOfNewTaxiConfirmedScreen("ACTION_BACK in change_driver");
            return;
        }

        if(!osh.inOrderStateKeeper.isChangeDriverAllowed())
        {
            L.warn("    ** [ui] change_drivers [3] - confirmed but !isChangeDriverAllowed");
            logOrderEvent("[ui] change_driver [3] - confirmed but !isChangeDriverAllowed");
            DialogContentV3.Builder builder = new DialogContentV3.Builder()
                .buttonBackTextId(R.string.dialog_common_button_ok_label)
                .message1TextId(R.string.screen_in_order__operation_no_longer_allowed_message);
            singletonsHolder.dialogManager.showDialog(null, DialogType.COMMON_DIALOG_V3, builder.build());
            return;
        }

        // The flag is true, so syncInOrderProgressBar ends this progress once the dispatched
        // driver email changes.
        setServerOperationInProgressTextId(R.string.progress_in_order__requesting_change_driver, true);

        logOrderEvent("[ui] change_driver [4] - confirmed - send request");

        IFinishTaskCallback c = new IFinishTaskCallback<Object>()
        {
            @Override
            public void onTaskComplete(boolean error, Throwable throwable, Object result)
            {
                change_driver_implonTaskComplete(error, throwable, result);
            }
        };
        Object r = new Object();
        tasksHelper.change_driver(r, c);
    }

    private void cancel_order_implonTaskComplete(boolean error, Throwable throwable, Object result)
	{
		// On error the progress text is cleared and the buttons unlocked. On success it stays
		// until a later state change clears it.
		if (error)
		{
			setServerOperationInProgressTextId(0, false);
            logOrderEvent("[ui] cancel_order [5] - got request error");
            dialogManager.showStandardErrorDialog(throwable);
			return;
		}

        logOrderEvent("[ui] cancel_order [6] - got request ok");
	}

    private void change_driver_implonTaskComplete(boolean error, Throwable throwable, Object result)
    {
        if (error)
        {
            setServerOperationInProgressTextId(0, false);
            logOrderEvent("[ui] change_driver [5] - got request error");
            dialogManager.showStandardErrorDialog(throwable);
            return;
        }

        logOrderEvent("[ui] change_driver [6] - got request ok");
    }

    private void logOrderEvent(String text)
    {
        U.logOrderEvent(text);
    }

    private void logOrderStatus()
    {
        // Logging can be switched off by DevConstants.
        if(DevConstants.config_log__disable_track_order_loc)
            return;

        try
        {
            String currentStateId = model.getCurrentStateId();
            long uptime = SystemClock.elapsedRealtime();

            // log on state change, or every 2 minutes while an order is active
            boolean doLog = !currentStateId.equals(lastLogOrderStateId) ||
                            (
                                (lastLogOrderTime + 120 * 1000 <= uptime) &&
                                (
                                    "TAXI_ORDER_DISPATCHING_NEARBY".equals(currentStateId) ||
                                    "TAXI_ORDER_DISPATCHING_MARKET".equals(currentStateId) ||
                                    "TAXI_ORDER_DRIVING_TO_CLIENT".equals(currentStateId) ||
                                    "TAXI_ORDER_ON_START".equals(currentStateId) ||
                                    "TAXI_ORDER_TRAVELLING".equals(currentStateId)
                                )
                            );

            if(!doLog) return;

            // Both markers advance only when a line is written, so the two-minute period starts
            // from the last logged line.
            lastLogOrderStateId = currentStateId;
            lastLogOrderTime = uptime;

            String sbody = "N/A";

            if(model.getLocalOrderServerInfo() != null)
            {
                SimpleLocation taxiPosition = model.getLocalOrderServerInfo().getTaxiPosition();
                int locationCounter = (model.getLocalOrderServerInfo().getTaxiPositionCounter());
                if(taxiPosition != null)
                {
                    sbody = taxiPosition.getLatitude() + ", " + taxiPosition.getLongitude() + ", " + locationCounter;
                }
            }

            L.warn("[track_order_loc] driverInfo: [" + sbody + "], device: " + model.getDeviceLocationLsb() + ", state: " + lastLogOrderStateId);
        }
        catch (Throwable th)
        {
            // Failures are caught and logged so that the ticker keeps running.
            L.warn("  ** x in implonTick", th);
        }
    }

    public void onShareOrder(String link)
    {
        // Subject and body both take the logged user's email and the tracking link as format
        // arguments.
        String subject = U.yformatString(R.string.screen_in_order__share_order_tracking_link_message_subject, U.getLoggedUserEmail(), link);
        String text = U.yformatString(R.string.screen_in_order__share_order_tracking_link_message_body, U.getLoggedUserEmail(), link);
        U.shareText(singletonsHolder.activityContext, subject, text);
    }

    public void onShowOrderDriverInfo(View view)
    {
        // Returns without action when U.isAppUiAccessible rejects the view.
        if(!U.isAppUiAccessible(singletonsHolder, this, view))
            return;

        singletonsHolder.viewActionExecutor.executeAction(new ViewAction(InOrderDriverDetailsSummaryScreen.class));
    }

    public void onShowServiceInfo(View view)
    {
        if(!U.isAppUiAccessible(singletonsHolder, this, view))
            return;

        // Opens the tariff info screen by action name rather than by class.
        singletonsHolder.viewActionExecutor.executeAction("SHOW_SCREEN_IN_ORDER_TARIFF_INFO");
    }

    @Override
    public boolean onHardwareBackKey()
    {
        return true;
    }

    @Override
    public boolean propagateTouchEventsToLowerViews()
    {
        return true;
    }
}
