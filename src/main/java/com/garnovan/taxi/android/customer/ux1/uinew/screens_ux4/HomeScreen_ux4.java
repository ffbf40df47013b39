/*
 * Runs the home screen where the user picks a pickup point A and an optional destination B on the
 * map, chooses a service and submits an order. createView binds the views and builds one
 * AddressSelectorUX4Helper per point; each helper owns a map address connector, and
 * curMapAddressConnector names the one that map movements currently edit. Switching points
 * disconnects the old connector before reconnecting the new one. Map changes come back through
 * doSyncWithLocAddressComponent, which copies the point into the shared LocalOrderRequestInfo and
 * re-enables controls. On each ownership gain, reloadResponseData restores points from startup
 * preferences, a search-screen result or that order info, and submitOrder validates everything
 * before opening the confirm screen.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocAddressBeanFixed;
import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLink;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalPriceEstimationParams;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceCoverageInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceDriversStatsInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector.ILocAddressSelectionHelperParent;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector.IMapAddressConnectorZ;
import com.garnovan.taxi.android.customer.ux1.uinew.map.IMapComponentWrapper;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.PushMessagesUtils;
import com.garnovan.taxi.android.customer.ux1.utils.StartupDialogHelper;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import com.garnovan.taxi.customer.core_impl.model.LocAddressBeanExternalData;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.core_impl.model.LocalServerSuggestionsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: selection of the start / end points and submitting of the order.
 */
public class HomeScreen_ux4 extends CommonMapCenterAnimScreen_ux4 implements ILocAddressSelectionHelperParent {


    public static final String IS_UX4_STARTUP_VIDEO_DISPLAYED = "IS_UX4_STARTUP_VIDEO_DISPLAYED";
    // -------------------------------------------------------------------------------------------
    // - panels
    // -------------------------------------------------------------------------------------------
    // top selectors points A / B
    private View panelTopBarPointA;
    /**
     * The selected state of these two panels, set in createView and by setSelectedPanelMode,
     * records which point is being edited; a click on a panel that is already selected opens the
     * search screen instead.
     */
    private View panelTopBarPointB;

    // buttons
    View buttonRoundButtonType1; // driver icon
    private ImageView buttonImageRoundButtonType1;
    private ImageView buttonImageRoundButtonType2;
    private TextView textViewImageRoundButtonType1Text1;
    private TextView textViewImageRoundButtonType1Text2;
    private TextView textViewImageRoundButtonType2Text1;
    private TextView textViewImageRoundButtonType2Text2;

    View buttonRoundButtonType2; // submit order button
    View buttonRoundButtonType4; // used for selecting point b direction
    /**
     * Last driver stats seen by syncFreeDriversStats, compared by reference; null while out of
     * service.
     */
    protected LocalServiceDriversStatsInfo lastStats;

    /**
     * Pack handed to the location search screen; reloadResponseData reads it and clears it, so a
     * search result is applied once, on the next ownership gain.
     */
    private InternalManagePOIPack lastoutreqpack;
    private ImageButton buttonCenterMap;
    private View panelOutOfServiceInfo;
    private TextView textViewOutOfServiceInfo;
    private ViewGroup panelWholeBottomBar;
    private View panelHomeOptionsOverlay;
    private View panelHomeOptionsOverlayBackground;

    /**
     * Startup points parsed from preferences by loadOrderInfoForAfterStartupImpl; a non-null
     * labOnStartup1 is what marks startup data as present, and reloadResponseData nulls both after
     * applying them.
     */
    private LocAddressBean labOnStartup2;
    private LocAddressBean labOnStartup1;

    /**
     * Set on the first onGotScreenOwnership; until then onPreGotScreenOwnership always centers the
     * map on the GPS position.
     */
    private boolean wellcomeDialogDisplayedOnStartup;

    /**
     * Fixed in the constructor; when true no StartupDialogHelper is built and the first ownership
     * gain jumps straight to the in-order screen.
     */
    private boolean homeScreenCreatedDuringInOrder;


    // common panel for service & order tariff info
    private HomeScreen_ux4_ServiceSelectorHelper serviceSelectorHelper;
    /**
     * Both helpers receive this screen and call back into updateUiForNumberOfServices,
     * updateUiForSelectedService and syncServiceInfoPanel style methods here.
     */
    private HomeScreen_ux4_TariffInfoHelper tariffInfoHelper;

    private View panelServiceTariffInfo;

    private View panelConfigurePreferences;

    private IMapComponentWrapper mapWrapper;

    /**
     * The only values setSelectedPanelMode accepts; any other mode throws a RuntimeException.
     */
    private static final int MODE_TWO_POINT_ORDER_FIRST_SELECTED = 102;
    private static final int MODE_TWO_POINT_ORDER_SECOND_SELECTED = 103;

    /**
     * Copied from helperPointA and helperPointB in createView; the helpers own them.
     */
    IMapAddressConnectorZ mapAddressConnectorPointA;
    IMapAddressConnectorZ mapAddressConnectorPointB;

    private AddressSelectorUX4Helper helperPointA;
    private AddressSelectorUX4Helper helperPointB;

    /**
     * Connector that receives map movement; it starts as point A to match panel A being selected
     * in createView.
     */
    private IMapAddressConnectorZ curMapAddressConnector;

    /**
     * Null when the screen was created during an order, so every use must check for null.
     */
    private StartupDialogHelper startupDialogHelper;
    // -------------------------------------------------------------------------------------------
    // - LIFECYCLE: CONSTRUCTOR, createView, showView, refresh, onGotScreenOwnership, teardown
    // -------------------------------------------------------------------------------------------

    public HomeScreen_ux4(SingletonsHolder singletonsHolder, Object startupParam) {
        super(singletonsHolder, R.layout.screen_ux4_home);

        screenDebugPrefix = "screen_home";

        monitorScreenState = true;
        monitorScreenStateDebugPrefix = "HomeScreen_ux4";

        // Decided before the dialog helper so an app started mid-order never builds the startup
        // dialog.
        homeScreenCreatedDuringInOrder = homeScreenCreatedDuringInOrder(startupParam);

        if (!homeScreenCreatedDuringInOrder) {
            startupDialogHelper = new StartupDialogHelper(singletonsHolder);
        }
    }

    @Override
    protected void createView() {
        super.createView();

        this.serviceSelectorHelper = new HomeScreen_ux4_ServiceSelectorHelper(singletonsHolder, this, view);
        this.tariffInfoHelper = new HomeScreen_ux4_TariffInfoHelper(singletonsHolder, this, view);

        singletonsHolder.activityProxy.updateActionBarWhenStartupSplashScreensAreDone();

        // metrics
        aa_reportScreenInit();

        MainActivityTmp.getInstance().hidePanelStartupScreensBackground();

        // metrics
        LocSourceBean lsb = model.getDeviceLocationLsb();
        // Reliability type 12 is reported under its own event name; both events carry the accuracy
        // truncated to a long, so 15.7 is sent as 15.
        if (lsb.getLocReliabilityType() == 12) {
            aa_reportEventWithValue("location_on_enter_home_lkl", "accuracy", (long) lsb.getAccuracy());
        } else {
            aa_reportEventWithValue("location_on_enter_home", "accuracy", (long) lsb.getAccuracy());
        }

        StartupEventsHelper.onHomeScreenDisplayed();

        U.dumpEnvInfo(3000);

        mapWrapper = MainActivityTmp.getMapWrapper();

        panelTopBarPointA = findById(R.id.panelTopBarPointA);
        panelTopBarPointA.setOnClickListener(protectedonClickListener);

        panelTopBarPointB = findById(R.id.panelTopBarPointB);
        panelTopBarPointB.setOnClickListener(protectedonClickListener);
        // Panel A starts selected, which matches curMapAddressConnector starting at point A and
        // installIndicatorsForPointA below.
        panelTopBarPointA.setSelected(true);

        // The third argument tells each helper which point it serves: 1 for the start, 2 for the
        // end.
        helperPointA = new AddressSelectorUX4Helper(singletonsHolder, panelTopBarPointA, 1, this);
        helperPointA.buttonClosePanel.setOnClickListener(protectedonClickListener);
        helperPointB = new AddressSelectorUX4Helper(singletonsHolder, panelTopBarPointB, 2, this);
        helperPointB.buttonClosePanel.setOnClickListener(protectedonClickListener);

        this.buttonCenterMap = (ImageButton) findById(R.id.buttonCenterMap);
        buttonCenterMap.setOnClickListener(protectedonClickListener);

        panelOutOfServiceInfo = findById(R.id.panelOutOfServiceInfo);
        textViewOutOfServiceInfo = (TextView) findById(R.id.textViewOutOfServiceInfo);

        this.buttonRoundButtonType1 = findById(R.id.buttonRoundButtonType1);
        buttonRoundButtonType1.setOnClickListener(protectedonClickListener);

        this.buttonRoundButtonType2 = findById(R.id.buttonRoundButtonType2);
        buttonRoundButtonType2.setOnClickListener(protectedonClickListener);

        this.buttonRoundButtonType4 = findById(R.id.buttonRoundButtonType4);
        buttonRoundButtonType4.setOnClickListener(protectedonClickListener);

        buttonImageRoundButtonType1 = (ImageView) findById(R.id.buttonImageRoundButtonType1);
        buttonImageRoundButtonType2 = (ImageView) findById(R.id.buttonImageRoundButtonType2);
        textViewImageRoundButtonType1Text1 = (TextView) findById(R.id.textViewImageRoundButtonType1Text1);
        textViewImageRoundButtonType1Text2 = (TextView) findById(R.id.textViewImageRoundButtonType1Text2);
        textViewImageRoundButtonType2Text1 = (TextView) findById(R.id.textViewImageRoundButtonType2Text1);
        textViewImageRoundButtonType2Text2 = (TextView) findById(R.id.textViewImageRoundButtonType2Text2);

        panelWholeBottomBar = (ViewGroup) findById(R.id.panelWholeBottomBar);

        panelHomeOptionsOverlay = findById(R.id.panelHomeOptionsOverlay);
        panelHomeOptionsOverlayBackground = findById(R.id.panelHomeOptionsOverlayBackground);
        panelHomeOptionsOverlayBackground.setOnClickListener(protectedonClickListener);

        panelServiceTariffInfo = findById(R.id.panelServiceTariffInfo);
        panelServiceTariffInfo.setOnClickListener(protectedonClickListener);

        panelConfigurePreferences = findById(R.id.panelConfigurePreferences);
        panelConfigurePreferences.setOnClickListener(protectedonClickListener);

        this.panelChristmasSnow = findById(R.id.panelChristmasSnow);
        this.panelSkinBackground = (ImageView) findById(R.id.panelSkinBackground);

        // Taken only after both helpers exist, because the connectors are created by the helpers.
        this.mapAddressConnectorPointA = helperPointA.mapAddressConnector;
        this.mapAddressConnectorPointB = helperPointB.mapAddressConnector;

        this.curMapAddressConnector = mapAddressConnectorPointA;

        // One tracking line with the user name, language, account type, OS release, app version,
        // device id and push token.
        L.warn("[omgtracking] [open_home] " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() //
                + " lang: [" + DevConstants.env_app_lang + "]" //
                + " type: [" + (DevConstants.isCorporateAccount ? "corporate" : "normal") + "]" //
                + " OS: [" + Build.VERSION.RELEASE + "]" //
                + " app: [" + DevConstants.env_app_version + "]" //
                + " deviceId: [" + U.getAndroidDeviceId() + "]" //
                + " [trackuser]" //
                + " fcmToken: [" + PushMessagesUtils.getFCMToken() + "]" //
        );

        StartupEventsHelper.dump();

        installIndicatorsForPointA();

        syncCorporateAndChristmasUI();

        view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            implonGlobalLayout();
        }
    };

    private void implonGlobalLayout() {
    }


    @Override
    public void showView() {
        logMonitorScreenState("showView");
        super.showView();

        // Marks the home screen as opened, turns on the no-GPS/network overlay, checks user POIs
        // and stores the login email each time the screen is shown.
        AppStateHelper.setHomeScreenOpened(true);

        MainActivityTmp.getInstance().enableNoGPSORNetworkOverlay();

        this.fixBadPOIs();

        U.saveEmailUsedForLogin(model.getLoggedUserInfo().getEmail());
    }

    @Override
    public void refresh() { // ux4
        super.refresh();

        // Updates the out-of-service banner, button states, driver stats, the service list and the
        // tariff panel, in that order.
        this.syncOutOfServicePanel();

        this.syncUI();
        this.syncFreeDriversStats();

        this.serviceSelectorHelper.syncServices();
        this.syncServiceInfoPanel("refresh");
    }

    /**
     * Shows the out-of-service banner when U.isOutOfService holds; if orders are blocked it shows
     * a countdown, otherwise a plain out-of-service text. blockCountdownInProgress makes the start
     * and the end of a block each log once per transition instead of on every refresh.
     */
    private void syncOutOfServicePanel() {
        boolean isOutOfService = U.isOutOfService(model);
        this.panelOutOfServiceInfo.setVisibility(isOutOfService ? View.VISIBLE : View.GONE);
        if (isOutOfService) {

            if (U.isBlockedAccessToOrders(model)) {
                // Remaining block time in ms, measured on the elapsed-realtime clock; for example
                // until 1,000,000 and now 940,000 gives 60,000, which is formatted as one minute.
                // A past deadline is clamped to 0.
                long xdelta = model.getLoggedUserInfo().getBlockAccessToOrdersUntilRealTime() - SystemClock.elapsedRealtime();
                if (xdelta < 0) {
                    xdelta = 0;
                }

                String xdeltaStr = U.formatTimeToHourMinSec(xdelta);

                if (!blockCountdownInProgress) {
                    blockCountdownInProgress = true;
                    L.warn("   ** [troll_check home] block started [" + xdeltaStr + "] [user: " + U.getLoggedUsername() + "]");
                }

                textViewOutOfServiceInfo.setText(U.yformatHtml(R.string.screen_ux4_home__access_to_orders_blocked_status, xdeltaStr));
            } else {
                if (blockCountdownInProgress) {
                    blockCountdownInProgress = false;
                    L.warn("   ** [troll_check home] block finished [user: " + U.getLoggedUsername() + "]");
                }

                textViewOutOfServiceInfo.setText(U.yformatHtml(R.string.screen_ux4_home__out_of_service));
            }

        } else {
            // Log upload is switched on only while the service is available; setLogUploadAllowed
            // writes the preference once per screen instance.
            setLogUploadAllowed();

            if (blockCountdownInProgress) {
                blockCountdownInProgress = false;
                L.warn("   ** [troll_check home] block finished [user: " + U.getLoggedUsername() + "]");
            }

        }
    }

    /**
     * Compares by identity, so any connector other than point B's counts as selecting point A.
     */
    public boolean isSelectingPointA() {
        return curMapAddressConnector != mapAddressConnectorPointB;
    }

    // -------------------------------------------------------------------------------------------
    // - ownership
    // -------------------------------------------------------------------------------------------

    @Override
    public void onPreGotScreenOwnership() {
        // Runs before ownership is granted: refreshes the map and banner, centers on GPS before
        // the first full ownership or after a return from the order screen, and pushes the
        // selected service into the order info.
        logMonitorScreenState("onPreGotScreenOwnership");

        super.onPreGotScreenOwnership();

        this.mapWrapper.refresh();
        this.syncOutOfServicePanel();

        if (!wellcomeDialogDisplayedOnStartup) {
            this.mapWrapper.centerMapOnGPSPosition();
        }

        // When the order screen was opened, returning here also recenters the map and closes the
        // services overlay.
        if (AppStateHelper.resetWasOrderScreenOpened()) {
            this.mapWrapper.centerMapOnGPSPosition();

            this.hideServicesOverlay();
        }

        this.model.getLocalOrderRequestInfo().setSelectedService(this.getCurrentServiceInfo());

        serviceSelectorHelper.syncServices();
        syncServiceInfoPanel("zonPreGotScreenOwnership");

        // Paired with PHASE_ADDRESS_RESOLVED set in onGotScreenOwnership, so the address phase
        // moves from entering to resolved across the two callbacks.
        setAddressChangePhase(PHASE_ENTERING_SCREEN);
    }

    @Override
    public void onGotScreenOwnership() {
        // Restores points and connector, then handles one-time startup work (promo codes, the
        // in-order jump, the startup dialog) and finally any pending external request; several
        // paths return early.
        logMonitorScreenState("onGotScreenOwnership");

        super.onGotScreenOwnership();

        AppStateHelper.setHomeScreenTopLevel(true);

        setAddressChangePhase(PHASE_ADDRESS_RESOLVED);

        // The overlay mode set here is reset to 0 in onLostScreenOwnership.
        this.mapWrapper.setTmpOverlayMode(23);
        this.reloadResponseData();

        this.model.getLocalOrderRequestInfo().setSelectedService(this.getCurrentServiceInfo());
        this.syncServiceInfoPanel("onGotScreenOwnership");

        // reloadResponseData may have changed the panel selection through setSelectedPanelMode,
        // which leaves the connector alone, so the current connector is derived again from panel A
        // before reconnecting.
        this.curMapAddressConnector = panelTopBarPointA.isSelected() ? mapAddressConnectorPointA : mapAddressConnectorPointB;
        this.curMapAddressConnector.reconnect();


        boolean startupPromoCodesDialogDisplayed = false;

        // The helper is created once per screen instance, so promo codes are processed only on the
        // first ownership gain.
        if (startupPromoCodesHelper == null) {
            startupPromoCodesHelper = new StartupPromoCodesHelper(singletonsHolder, homeScreenCreatedDuringInOrder);
            startupPromoCodesDialogDisplayed = startupPromoCodesHelper.processStartupPromoCodes();
        }

        boolean isPendingExternalRequest = U.hasPendingExternalRequest();

        // First ownership only: an in-order start opens the in-order screen and returns, skipping
        // extra info and external requests; otherwise the startup dialog is shown only when no
        // promo dialog appeared and no external request is pending.
        if (!wellcomeDialogDisplayedOnStartup) {

            wellcomeDialogDisplayedOnStartup = true;

            // application started directly while an order is in progress
            if (homeScreenCreatedDuringInOrder) {

                aa_reportEvent("auto_action", "switch_to_in_order_screen");
                L.warn("[omgtracking] [switch_to_order_screen] [" + getAppStartupInitialStateId() + "] " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());

                singletonsHolder.tasksHelper.autoOpenInOrderScreenOnStartup();
                return;
            } else if (!startupPromoCodesDialogDisplayed && !isPendingExternalRequest) {
                if (startupDialogHelper != null) {
                    startupDialogHelper.showStartupDialog();
                }
            }
        }

        helperPointA.syncExtraInfo();
        helperPointB.syncExtraInfo();

        // External requests are tried in order: affiliate link, then external code link, then a
        // deep link deferred through U.postToUIThread; each of the first two returns once it has
        // acted.
        if (isPendingExternalRequest) {

            ExternalLink el = U.getPendingAffiliateLink(false);
            if (el != null) {
                singletonsHolder.tasksHelper.process_scan_venue_code(el.linkCode);
                return;
            }

            boolean isScreen = MainActivityTmp.getExternalCommunicationManager().processPendingExternalCodeLinkIfExist();
            if (isScreen) {
                return;
            }

            U.postToUIThread(new RunnableX() {

                @Override
                public void runx() {
                    U.processExternalDelayedRequest_for_DeepLink(singletonsHolder);
                }
            });

        }
    }


    /**
     * Stops at the first user POI that needs fixing and starts a single server task whatever the
     * count; an empty list starts nothing.
     */
    private void fixBadPOIs() {
        List<LocalPOI> pois = singletonsHolder.model.getLocalPOIPack().localpois_user;
        boolean anyNeedsFixing = false;
        for (int i = 0; i < pois.size(); i++) {
            if (pois.get(i).needFixing()) {
                anyNeedsFixing = true;
                break;
            }
        }

        if (!anyNeedsFixing) {
            return;
        }

        tasksHelper.fix_bad_pois_on_server();
    }


    /**
     * Chooses where the points come from, first match wins: startup preferences, the first display
     * on home (both points cleared), a search-screen result, or points stored in the order info.
     * If more than one of the first three holds, only a warning is logged; for example startup
     * data plus a returned pack gives tempnn 2 and the startup points win while the pack is
     * dropped.
     */
    private void reloadResponseData() {
        LocalOrderRequestInfo orderData = model.getLocalOrderRequestInfo();

        // Taken and cleared before anything else, so a search result is never applied twice even
        // if a branch above it wins.
        InternalManagePOIPack pack = this.lastoutreqpack;
        this.lastoutreqpack = null;


        ///////////////////////////////////////

        boolean orderInfoForAfterStartup = loadOrderInfoForAfterStartup();
        // True on the first display of this order info on home, unless startup data takes over.
        boolean hometemp = !orderInfoForAfterStartup && !orderData.wasDisplayedOnHomeScreenOnce();
        boolean packTemp = pack != null && pack.responseSelectedLab != null;


        ///////////////////////////////////////

        int tempnn = (orderInfoForAfterStartup ? 1 : 0) + (hometemp ? 1 : 0) + (packTemp ? 1 : 0);
        if (tempnn > 1) {
            L.warn(" [orderInfoForAfterStartup] [?] home.reloadResponseData - unexpected case tempnn[" + tempnn + "] [" + orderInfoForAfterStartup + " / " + hometemp + " / " + packTemp + "]");
        }


        ///////////////////////////////////////

        if (orderInfoForAfterStartup) {
            L.warn(" [orderInfoForAfterStartup] [2] home.reloadResponseData - hasStartupData");
            L.warn(" [orderInfoForAfterStartup] [2] home.reloadResponseData - labOnStartup1: " + labOnStartup1);
            L.warn(" [orderInfoForAfterStartup] [2] home.reloadResponseData - labOnStartup2: " + labOnStartup2);
            this.mapAddressConnectorPointA.setCurrentLab(labOnStartup1);
            this.mapAddressConnectorPointB.setCurrentLab(labOnStartup2);
            labOnStartup1 = null;
            labOnStartup2 = null;
            // Startup points always leave point A selected.
            setSelectedPanelMode(MODE_TWO_POINT_ORDER_FIRST_SELECTED);
        } else if (hometemp) {
            // first display on the home screen
            orderData.setDisplayedOnHomeScreenOnce(true);
            this.mapAddressConnectorPointA.setCurrentLab(null);
            this.mapAddressConnectorPointB.setCurrentLab(null);
            setSelectedPanelMode(MODE_TWO_POINT_ORDER_FIRST_SELECTED);
            this.hideServicesOverlay();
        }
        // result of the point search screen
        else if (packTemp) {
            // selectMode is set by onSearchForPointA (17221) and onSearchForPointB (17222) and
            // says which connector gets the result; any other value throws.
            if (pack.selectMode == 17221) {
                mapAddressConnectorPointA.setCurrentLab(pack.responseSelectedLab);
            } else if (pack.selectMode == 17222) {
                mapAddressConnectorPointB.setCurrentLab(pack.responseSelectedLab);
            } else {
                throw new RuntimeException("unexpected mode [" + pack.selectMode + "]");
            }
        }
        // points stored in the order request info
        else {
            // These are the points syncStatsCenterPos and submitOrder stored; they are cleared
            // after reading, and a null one leaves its connector unchanged.
            LocAddressBean newA = orderData.getFirstLab();
            LocAddressBean newB = orderData.getSecondLab();

            orderData.setFirstLab(null);
            orderData.setSecondLab(null);

            if (newA != null) {
                this.mapAddressConnectorPointA.setCurrentLab(newA);
            }

            if (newB != null) {
                this.mapAddressConnectorPointB.setCurrentLab(newB);
            }
        }
    }

    @Override
    public void onLostScreenOwnership() {
        // Resets the overlay mode, disconnects the current connector and resets animated
        // components; onGotScreenOwnership reconnects later.
        logMonitorScreenState("onLostScreenOwnership");

        super.onLostScreenOwnership();

        AppStateHelper.setHomeScreenTopLevel(false);

        this.mapWrapper.setTmpOverlayMode(0);

        this.curMapAddressConnector.disconnect();

        this.doAnimResetComponents();
    }

    @Override
    public void teardown() {
        logMonitorScreenState("teardown");

        super.teardown();
    }

    /**
     * Picks the corporate or the normal icons and text colors, then lets skin flags override: the
     * skin flag checked first replaces both button icons, and the Christmas flag replaces only the
     * drivers icon. Text colors never change with a skin, the bottom-bar background follows the
     * same precedence, and the snow panel depends only on its own flag.
     */
    private void syncCorporateAndChristmasUI() {
        if (DevConstants.isCorporateAccount) {

            ////////////////////////////////////////////////////////////////////////////////////////
            buttonImageRoundButtonType1.setImageResource(R.drawable.icon_ux4_corp__big_round_button_type1_sel); // drivers
            buttonImageRoundButtonType2.setImageResource(R.drawable.icon_ux4_corp__big_round_button_type2_sel); // order button

            this.textViewImageRoundButtonType1Text1.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_corp__big_round_button_type1__text1_color_sel));
            this.textViewImageRoundButtonType1Text2.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_corp__big_round_button_type1__text2_color_sel));
            this.textViewImageRoundButtonType2Text1.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_corp__big_round_button_type2__text1_color_sel));
            this.textViewImageRoundButtonType2Text2.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_corp__big_round_button_type2__text2_color_sel));

            if (UIConfigData.global__skin_zarezan__enable) {
                buttonImageRoundButtonType1.setImageResource(R.drawable.skin_zarezan__icon_ux4_corp__big_round_button_type1_sel); // drivers
                buttonImageRoundButtonType2.setImageResource(R.drawable.skin_zarezan__icon_ux4_corp__big_round_button_type2_sel); // order button
            } else if (UIConfigData.global__enable_christmas_buttons_skin) {
                buttonImageRoundButtonType1.setImageResource(R.drawable.skin_christmas__icon_ux4_corp__big_round_button_type1_sel); // drivers
            }

        } else {

            ////////////////////////////////////////////////////////////////////////////////////////
            buttonImageRoundButtonType1.setImageResource(R.drawable.icon_ux4_normal__big_round_button_type1_sel); // drivers
            buttonImageRoundButtonType2.setImageResource(R.drawable.icon_ux4_normal__big_round_button_type2_sel); // order button

            this.textViewImageRoundButtonType1Text1.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_normal__big_round_button_type1__text1_color_sel));
            this.textViewImageRoundButtonType1Text2.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_normal__big_round_button_type1__text2_color_sel));
            this.textViewImageRoundButtonType2Text1.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_normal__big_round_button_type2__text1_color_sel));
            this.textViewImageRoundButtonType2Text2.setTextColor(U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_normal__big_round_button_type2__text2_color_sel));


            if (UIConfigData.global__skin_zarezan__enable) {
                buttonImageRoundButtonType1.setImageResource(R.drawable.skin_zarezan__icon_ux4_normal__big_round_button_type1_sel); // drivers
                buttonImageRoundButtonType2.setImageResource(R.drawable.skin_zarezan__icon_ux4_normal__big_round_button_type2_sel); // order button
            } else if (UIConfigData.global__enable_christmas_buttons_skin) {

                buttonImageRoundButtonType1.setImageResource(R.drawable.skin_christmas__icon_ux4_normal__big_round_button_type1_sel); // drivers

            }

        }

        if (UIConfigData.global__skin_zarezan__enable) {
            panelSkinBackground.setVisibility(View.VISIBLE);
            panelSkinBackground.setImageResource(R.drawable.skin_zarezan__background_ux4_home_bottom_bar_wrapper);
        } else if (UIConfigData.global__enable_christmas_buttons_skin) {
            panelSkinBackground.setVisibility(View.VISIBLE);
            panelSkinBackground.setImageResource(R.drawable.skin_christmas__background_ux4_home_bottom_bar_wrapper);

        } else {
            panelSkinBackground.setVisibility(View.GONE);
        }

        if (UIConfigData.global__enable_christmas_snow_effect) {
            panelChristmasSnow.setVisibility(View.VISIBLE);
        } else {
            panelChristmasSnow.setVisibility(View.GONE);
        }
    }

    // -------------------------------------------------------------------------------------------
    // - onclick
    // -------------------------------------------------------------------------------------------

    @Override
    public boolean onHardwareBackKey() {
        // An open services overlay is closed first; otherwise an exit request starts. True is
        // returned in both cases, so the key is always consumed.
        if (panelHomeOptionsOverlay.getVisibility() == View.VISIBLE) {
            hideServicesOverlay();
            return true;
        }

        U.exitRequested("home - confirm exit", "[screen_home] onHardwareBackKey - ");
        return true;
    }

    @Override
    protected void protectedimplonClick(View v) {
        if (v == buttonCenterMap) {
            this.mapWrapper.centerMapOnGPSPosition();
        } else if (v == panelHomeOptionsOverlayBackground) {
            hideServicesOverlay();
        }

        // ux4
        else if (v == buttonRoundButtonType1) { // driver icon
            // The drivers button opens the services overlay instead of acting on a point.
            showServicesOverlay();
        } else if (v == buttonRoundButtonType2) { // submit order button
            this.onOrderConfirmPressed();
        } else if (v == buttonRoundButtonType4) { // used for selecting point b direction
            // Closes the overlay, switches to point B, then opens the B search; that search
            // returns early when point A is not valid.
            hideServicesOverlay();

            updateSelectedPointMode(MODE_TWO_POINT_ORDER_SECOND_SELECTED);
            onSearchForPointB();
        }

        else

        // ux3
        if (v == helperPointA.buttonClosePanel) {
            // Closing point A clears both points, and force makes the A connector reconnect even
            // when A is already selected.
            mapAddressConnectorPointA.setCurrentLab(null);
            mapAddressConnectorPointB.setCurrentLab(null);
            updateSelectedPointMode(MODE_TWO_POINT_ORDER_FIRST_SELECTED, true);
        } else if (v == helperPointB.buttonClosePanel) {
            // Closing point B clears only B; the selected point stays as it is.
            mapAddressConnectorPointB.setCurrentLab(null);
        } else if (v == panelTopBarPointA) {

            // A second click on the selected panel opens the search; a first click only switches
            // the selection.
            if (panelTopBarPointA.isSelected()) {
                onSearchForPointA();
                return;
            }

            updateSelectedPointMode(MODE_TWO_POINT_ORDER_FIRST_SELECTED);
        } else if (v == panelTopBarPointB) {
            if (panelTopBarPointB.isSelected()) {
                onSearchForPointB();
                return;
            }

            updateSelectedPointMode(MODE_TWO_POINT_ORDER_SECOND_SELECTED);

            // Switching to a B that has no valid point opens the B search at once.
            if (mapAddressConnectorPointB.getCurrentLabIfOk() == null) {
                onSearchForPointB();
            }
        } else if (v == panelServiceTariffInfo) {
            onPanelServiceInfoClick();
        } else if (v == panelConfigurePreferences) {
            onPanelConfigurePreferencesClick();
        }
    }

    /**
     * Animated components are reset first; INVISIBLE keeps the layout space of the center button
     * and the bottom bar while the overlay is open.
     */
    private void showServicesOverlay() {
        this.doAnimResetComponents();
        panelHomeOptionsOverlay.setVisibility(View.VISIBLE);

        findViewById(R.id.panelbuttonCenterMap).setVisibility(View.INVISIBLE);
        panelWholeBottomBar.setVisibility(View.INVISIBLE);
    }

    private void hideServicesOverlay() {
        panelHomeOptionsOverlay.setVisibility(View.GONE);

        findViewById(R.id.panelbuttonCenterMap).setVisibility(View.VISIBLE);
        panelWholeBottomBar.setVisibility(View.VISIBLE);
    }


    /**
     * Needs a valid point A; suggestions are centered on the device location, labelled "N/A", and
     * the pack is kept in lastoutreqpack so reloadResponseData can apply the chosen point to A.
     */
    private void onSearchForPointA() {
        LocAddressBean orig = mapAddressConnectorPointA.getCurrentLabIfOk();
        if (orig == null) {
            return;
        }

        LocSourceBean lsb = singletonsHolder.model.getDeviceLocationLsb();

        LocAddressBean basePosLab = new LocAddressBeanFixed(lsb.getLatitude(), lsb.getLongitude(), "N/A", LocAddressBeanExternalData.createNullExternalData());

        lastoutreqpack = new InternalManagePOIPack(orig, 17221);
        lastoutreqpack.reqdata = new LocalServerSuggestionsRequest(basePosLab);
        singletonsHolder.viewActionExecutor.executeAction("SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_START_POINT", lastoutreqpack);
    }

    /**
     * Point A must be valid, but B may be null; suggestions are centered on point A, and the
     * pack's mode 17222 routes the result to B.
     */
    private void onSearchForPointB() {
        LocAddressBean lab1 = mapAddressConnectorPointA.getCurrentLabIfOk();
        if (lab1 == null) {
            return;
        }

        LocAddressBean orig = mapAddressConnectorPointB.getCurrentLabIfOk();

        lastoutreqpack = new InternalManagePOIPack(orig, 17222);
        lastoutreqpack.reqdata = new LocalServerSuggestionsRequest(lab1);
        singletonsHolder.viewActionExecutor.executeAction("SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_END_POINT", lastoutreqpack);
    }

    // -------------------------------------------------------------------------------------------
    // - click helpers
    // -------------------------------------------------------------------------------------------

    private void setSelectedPanelMode(int selectMode) {

        // Changes only the panel selection and the map indicators; swapping the connector is left
        // to updateSelectedPointMode or onGotScreenOwnership.
        switch (selectMode) {

            case MODE_TWO_POINT_ORDER_FIRST_SELECTED: {

                panelTopBarPointA.setSelected(true);
                panelTopBarPointB.setSelected(false);

                installIndicatorsForPointA();

                break;
            }
            case MODE_TWO_POINT_ORDER_SECOND_SELECTED: {
                panelTopBarPointA.setSelected(false);
                panelTopBarPointB.setSelected(true);

                installIndicatorsForPointB();

                break;
            }

            default:
                throw new RuntimeException("unexpected mode [" + selectMode + "]");
        }

    }

    private void updateSelectedPointMode(int selectMode) {
        updateSelectedPointMode(selectMode, false);
    }

    /**
     * Compares panel A's selection before and after; a change disconnects the old connector and
     * reconnects the other one, for example A selected plus SECOND_SELECTED moves from connector A
     * to B. With no change, force reconnects the same connector.
     */
    private void updateSelectedPointMode(int selectMode, boolean force) {
        boolean oldSelectedFrom = this.panelTopBarPointA.isSelected();

        setSelectedPanelMode(selectMode);

        boolean newSelectedFrom = this.panelTopBarPointA.isSelected();
        if (oldSelectedFrom != newSelectedFrom) {
            curMapAddressConnector.disconnect();

            curMapAddressConnector = newSelectedFrom ? mapAddressConnectorPointA : mapAddressConnectorPointB;
            curMapAddressConnector.reconnect();
        } else if (force) {
            curMapAddressConnector.disconnect();
            curMapAddressConnector.reconnect();
        }

    }


    /**
     * A null POI throws; otherwise the POI becomes point B, B is forced as current and the order
     * is submitted with type "shortcut".
     */
    private void onConfiguredShortcutClicked(LocalPOI lpoi) {
        if (lpoi == null) {
            throw new RuntimeException("(lpoi == null)");
        }

        LocAddressBean newTarget = U.createFromPOI(lpoi, "shortcut");
        mapAddressConnectorPointB.setCurrentLab(newTarget);
        updateSelectedPointMode(MODE_TWO_POINT_ORDER_SECOND_SELECTED, true);
        submitOrder("shortcut");
    }

    private StartupPromoCodesHelper startupPromoCodesHelper;

    /**
     * interfejs callback wywolywance po zmianie wsp latlng na mapie
     */
    @Override
    public void doSyncWithLocAddressComponent() {
        // Stats and stored points are updated before the UI so the button states reflect the new
        // point.
        this.syncStatsCenterPos();
        this.syncUI();
    }


    /**
     * No valid point means nothing is stored. Only point A moves the stats center; the point is
     * then written as first or second point of the order info, which is what reloadResponseData
     * restores later.
     */
    private void syncStatsCenterPos() {
        LocAddressBean lab = curMapAddressConnector.getCurrentLabIfOk();
        if (lab == null) {
            return;
        }

        if (isSelectingPointA()) {
            model.setStatsCenterPos(new SimpleLocation(lab.getLatitude(), lab.getLongitude()));
        }

        // store user last selection
        LocalOrderRequestInfo orderData = model.getLocalOrderRequestInfo();

        String potype;
        if (isSelectingPointA()) {
            orderData.setFirstLab(lab);
            potype = "lab1";
        } else {
            orderData.setSecondLab(lab);
            potype = "lab2";
        }

        this.syncServiceInfoPanel(potype);
    }

    /**
     * Every control is enabled only when the current point is valid and service is available.
     * Point B with no internal point at all counts as valid, so an order with pickup only stays
     * possible.
     */
    private void syncUI() {
        boolean isOutOfService = U.isOutOfService(model);
        boolean ok = curMapAddressConnector.isCurrentLabOk();
        boolean moving = curMapAddressConnector.isMapMoving();
        LocAddressBean currentInternalLab = curMapAddressConnector.getCurrentInternalLab();

        // an empty point B does not block the UI
        if (!isSelectingPointA() && !ok && currentInternalLab == null) {
            ok = true;
        }


        panelTopBarPointA.setEnabled(ok && !isOutOfService);
        panelTopBarPointB.setEnabled(ok && !isOutOfService);

        helperPointA.buttonClosePanel.setEnabled(ok && !isOutOfService);
        helperPointB.buttonClosePanel.setEnabled(ok && !isOutOfService);

        buttonRoundButtonType1.setEnabled(ok && !isOutOfService);
        buttonRoundButtonType2.setEnabled(ok && !isOutOfService);
        buttonRoundButtonType4.setEnabled(ok && !isOutOfService);

        setAddressChangePhaseFor(ok, moving);
    }

    /**
     * The center-map button, the bottom bar and the top panels are animated together;
     * U.buildAnimator gets a different index for each view.
     */
    @Override
    protected AnimatorSet prepareAnimatorSet(int animationKind, boolean hide) {

        ObjectAnimator animator_buttonCenterMap = U.buildAnimator(findViewById(R.id.panelbuttonCenterMap), 3, animationKind, hide);

        ObjectAnimator animator_panelWholeBottomBar = U.buildAnimator(panelWholeBottomBar, 1, animationKind, hide);

        ObjectAnimator animator_panelTopPanelsContainer = U.buildAnimator(findViewById(R.id.panelTopPanelsContainer), 0, animationKind, hide);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator_buttonCenterMap, animator_panelWholeBottomBar, animator_panelTopPanelsContainer);

        return set;
    }

    private void onOrderConfirmPressed() {
        this.submitOrder("button"); // VIA BUTTON
    }

    /**
     * Each guard logs and returns: no services, no selected meta service, no valid A, or a B that
     * was chosen but is not valid. useSecondPoint depends on B's internal point, not on its
     * validity.
     */
    private void submitOrder(String submitType) {
        LocalServiceCoverageInfo localServiceCoverageInfo = model.getLocalServiceCoverageInfo();
        LocalAreaServiceInfo[] services = localServiceCoverageInfo.getAreaServicesForProcess(1);
        if (services == null || services.length == 0) {
            L.warn("  * home_screen_ux4.submitOrder [" + submitType + "] - (services == null || services.length == 0) [" + services + "]");
            return;
        }

        LocalUX4MetaService selectedMetaService = serviceSelectorHelper.getSelectedMetaService();
        if (selectedMetaService == null) {
            L.warn("  * home_screen_ux4.submitOrder [" + submitType + "] - (selectedMetaService == null) [" + selectedMetaService + "]");
            return;
        }

        LocAddressBean lab1 = mapAddressConnectorPointA.getCurrentLabIfOk();
        LocAddressBean lab2 = mapAddressConnectorPointB.getCurrentLabIfOk();
        boolean useSecondPoint = mapAddressConnectorPointB.getCurrentInternalLab() != null;

        if (lab1 == null) {
            L.warn("  * home_screen_ux4.submitOrder [" + submitType + "] - (lab1 == null)");
            return;
        }

        if (useSecondPoint && lab2 == null) {
            // must be valid !
            L.warn("  * home_screen_ux4.submitOrder [" + submitType + "] - (useSecondPoint && lab2 == null)");
            return;
        }

        LocalOrderRequestInfo data = model.getLocalOrderRequestInfo();
        data.setLocalVenueInfo(null, false);
        data.useSecondPoint(useSecondPoint);

        // remember previous selected service for order tariff info panel !!
        data.setSelectedService(selectedMetaService.getLocalAreaServiceInfo());
        data.setSelectedUX4MetaService(selectedMetaService);

        data.setFirstLab(lab1);
        data.setSecondLab(lab2);

        LocalUX4Service localUX4Service = selectedMetaService.getCurrentService();
        LocalAreaServiceInfo localAreaServiceInfo = selectedMetaService.getLocalAreaServiceInfo();

        // Cleared before the fixed-price decision so a contract from an earlier submit never
        // carries over.
        data.setFixedPriceContractToSubmit(null);
        // Fixed price applies only when the service supports it and either the service enforces it
        // or global fixed-price mode is on.
        boolean isFixedPriceMode = localAreaServiceInfo.supportsFixedPrice //
                && (localUX4Service.enforce_fixed_price() || singletonsHolder.model.isGlobalFixedPriceMode());


        // By this point the order info already holds the new points and service; a missing B or an
        // unavailable cached estimation returns without opening the confirm screen and leaves
        // those values set.
        if (isFixedPriceMode) {
            if (lab2 == null) {
                L.warn("  * home_screen_ux4.submitOrder [" + submitType + "] - isFixedPriceMode and (lab2 == null)");
                return;
            }

            LocalPriceEstimationParams localPriceEstimationParams = LocalPriceEstimationParams.createForHomeScreen(//
                    localAreaServiceInfo, lab1, lab2, singletonsHolder.model.getLocalOrderRequestInfo().getEffectiveFareAlterCoeffInPromiles(), isFixedPriceMode);

            LocalOrderPriceEstimation priceEstimation = PriceEstimationCache.getPriceEstimation(localPriceEstimationParams);
            if (!priceEstimation.isEstimationAvailable()) {
                L.warn("  * home_screen_ux4.submitOrder [" + submitType + "] - isFixedPriceMode and (!priceEstimation.isEstimationAvailable())");
                return;
            }

            data.setFixedPriceContractToSubmit(priceEstimation);
        }

        String logpoints = "start: " + helperPointA.getPointDebugInfo();
        if (useSecondPoint) {
            logpoints += ", end: " + helperPointB.getPointDebugInfo();
        }
        L.warn("[home_screen_ux4] [omgtracking] [points] " + logpoints);

        // Point A is selected again before the confirm screen opens, so coming back starts on the
        // pickup point.
        updateSelectedPointMode(MODE_TWO_POINT_ORDER_FIRST_SELECTED);

        singletonsHolder.viewActionExecutor.executeAction("SHOW_UX4_CONFIRM_ORDER");
    }

    // -------------------------------------------------------------------------------------------
    // - label stats
    // -------------------------------------------------------------------------------------------

    protected void syncFreeDriversStats() { // ux4 - not implemented
        // Only records the current stats in lastStats, replaced by null while out of service; the
        // reference check skips the assignment when nothing changed.
        LocalServiceDriversStatsInfo lssi = model.getLocalNearbyStats().getCurrentDriverStats();
        if (U.isOutOfService(model)) {
            lssi = null;
        }

        if (lastStats == lssi) {
            return;
        }

        lastStats = lssi;
    }

    // ------------------------------------------------------------------
    // - FILL ORDER ON STARTUP
    // ------------------------------------------------------------------

    private static final String FILL_ORDER_ON_STARTUP__STAMP_x = "FILL_ORDER_ON_STARTUP__STAMP_x";
    /**
     * Key pair for startup order data: a comma-separated point list and the time it was saved, in
     * ms since the epoch.
     */
    private static final String FILL_ORDER_ON_STARTUP__INFO_x = "FILL_ORDER_ON_STARTUP__INFO_x";

    /**
     * Both fields are cleared first so points from an earlier call never count. Any exception is
     * logged and swallowed; if B fails to parse after A succeeded, A stays set and the method
     * still returns true.
     */
    private boolean loadOrderInfoForAfterStartup() {
        try {
            labOnStartup1 = null;
            labOnStartup2 = null;

            loadOrderInfoForAfterStartupImpl();
        } catch (Throwable e) {
            L.warn("   x in loadOrderInfoForAfterStartup", e);
        }

        return labOnStartup1 != null;
    }

    /**
     * Reads (and clears) the points stored for filling the order on startup; accepted only if stored within the last minute.
     */
    private void loadOrderInfoForAfterStartupImpl() {
        // Both preferences are read and cleared before any check, so the data is consumed once
        // even when rejected; an empty string ends here.
        String s = StaticPreferences.getString(FILL_ORDER_ON_STARTUP__INFO_x);
        long savetime = StaticPreferences.getLong(FILL_ORDER_ON_STARTUP__STAMP_x);

        StaticPreferences.putString(FILL_ORDER_ON_STARTUP__INFO_x, "");
        StaticPreferences.putLong(FILL_ORDER_ON_STARTUP__STAMP_x, 0);

        if (s.length() == 0) {
            return;
        }

        ArrayList<String> ss = U.decodeToList(s, ",");

        // Data saved more than 60,000 ms before or after now is rejected; 30,000 ms old passes,
        // 90,000 ms fails.
        long timediff = System.currentTimeMillis() - savetime;
        if (timediff > 60000 || timediff < -60000) {
            L.warn(" [orderInfoForAfterStartup] [?] error - bad timediff - timediff [" + timediff + "], data.size: [" + ss.size() + ", orderInfo: [" + s + "]");
            return;
        }
        // Three items per point: latitude, longitude, label. So "52.1,21.0,Main St" gives 3 items
        // and only point A.
        if (ss.size() != 3 && ss.size() != 3 * 2) {
            L.warn(" [orderInfoForAfterStartup] [?] error - bad data.size - timediff [" + timediff + "], data.size: [" + ss.size() + ", orderInfo: [" + s + "]");
            return;
        }
        L.warn(" [orderInfoForAfterStartup] [2] timediff [" + timediff + "], data.size: [" + ss.size() + ", orderInfo: [" + s + "]");

        labOnStartup1 = new LocAddressBeanFixed(//
                Double.parseDouble(ss.get(0)), Double.parseDouble(ss.get(1)), ss.get(2), LocAddressBeanExternalData.createStartupExternalData());

        if (ss.size() > 3) {
            labOnStartup2 = new LocAddressBeanFixed(//
                    Double.parseDouble(ss.get(3)), Double.parseDouble(ss.get(4)), ss.get(5), LocAddressBeanExternalData.createStartupExternalData());
        }
    }


    // -------------------------------------------------------------------------------------------
    // - update services
    // -------------------------------------------------------------------------------------------

    void updateUiForNumberOfServices(int numberOfServices) {
        // 0 shows the no-services text, 2 or more the multiple text, and anything else (1, or a
        // negative count) the single-service text.
        if (numberOfServices == 0) {
            textViewImageRoundButtonType2Text1.setText(R.string.ux4_normal__big_round_button_type2__text1_label_no_services); // no services
            textViewImageRoundButtonType2Text2.setText(R.string.ux4_normal__big_round_button_type2__text2_label_no_services); // no services
        } else if (numberOfServices >= 2) {
            textViewImageRoundButtonType2Text1.setText(R.string.ux4_normal__big_round_button_type2__text1_label_multiple_services);
            textViewImageRoundButtonType2Text2.setText(R.string.ux4_normal__big_round_button_type2__text2_label_multiple_services);
        } else {
            textViewImageRoundButtonType2Text1.setText(R.string.ux4_normal__big_round_button_type2__text1_label_single_service);
            textViewImageRoundButtonType2Text2.setText(R.string.ux4_normal__big_round_button_type2__text2_label_single_service);
        }
    }


    /**
     * Null when no meta service is selected; otherwise the area info of its current service.
     */
    LocalAreaServiceInfo getCurrentServiceInfo() {
        LocalUX4MetaService localUX4MetaService = serviceSelectorHelper.getSelectedMetaService();
        if (localUX4MetaService == null) {
            return null;
        }

        return localUX4MetaService.getCurrentService().getLocalAreaServiceInfo();
    }

    /**
     * Writes the service into the order info, then syncs buttons and the tariff panel with reason
     * "serviceId_<id>" or "serviceId_null".
     */
    void updateUiForSelectedService() {
        LocalAreaServiceInfo serviceInfo = this.getCurrentServiceInfo();
        this.model.getLocalOrderRequestInfo().setSelectedService(serviceInfo);

        this.syncUI();
        this.syncServiceInfoPanel("serviceId_" + ((serviceInfo != null) ? serviceInfo.getServiceId() : "null"));
    }

    // -------------------------------------------------------------------------------------------
    // - update tariff info
    // -------------------------------------------------------------------------------------------

    void syncServiceInfoPanel(String syncreason) {
        // The service passed may be null when no meta service is selected.
        this.tariffInfoHelper.syncServiceInfoPanel(this.getCurrentLocalUX4Service(), syncreason);
    }

    // -------------------------------------------------------------------------------------------
    // - common click
    // -------------------------------------------------------------------------------------------

    private void onPanelConfigurePreferencesClick() {

        // Without a selected meta service the click only logs an unexpected case.
        if (this.serviceSelectorHelper.getSelectedMetaService() == null) {
            U.warnUnexpectedCase("onPanelConfigurePreferencesClick - (serviceSelectorHelper.getSelectedMetaService() == null)");
            return;
        }

        this.aa_reportEvent("action", "configure_order_preferences");
        this.logScreenEvent("action - open 'configure order preferences' screen");

        model.getLocalOrderRequestInfo().setSelectedUX4MetaService(serviceSelectorHelper.getSelectedMetaService());

        singletonsHolder.viewActionExecutor.executeAction("SHOW_UX4_CONFIGURE_ORDER_PREFERENCES");
    }

    private void onPanelServiceInfoClick() {
        // single and multiple services

        if (model.getLocalOrderRequestInfo().getSelectedService() == null) {
            U.warnUnexpectedCase("onPanelServiceInfoClick - (model.getLocalOrderRequestInfo().getSelectedService() == null)");
            return;
        }

        this.aa_reportEvent("action", "view_service_info");
        this.logScreenEvent("action - open 'service info' screen");

        model.getLocalOrderRequestInfo().setSelectedUX4MetaService(serviceSelectorHelper.getSelectedMetaService());

        // The estimation is recalculated before the tariff screen opens so that screen reads
        // current numbers.
        this.tariffInfoHelper.recalcEstimationBeforeOpeningServiceTariffInfoScreen(this.getCurrentLocalUX4Service(), "onPanelServiceInfoClick");
        singletonsHolder.viewActionExecutor.executeAction(new ViewAction(ServiceTariffInfoScreen_ux4.class), null);
    }

    // -------------------------------------------------------------------------------------------
    // - helpers
    // -------------------------------------------------------------------------------------------

    public LocalUX4Service getCurrentLocalUX4Service() {
        LocalUX4MetaService localUX4MetaService = serviceSelectorHelper.getSelectedMetaService();
        if (localUX4MetaService == null) {
            return null;
        }

        return localUX4MetaService.getCurrentService();
    }

    // -------------------------------------------------------------------------------------------
    // - misc
    // -------------------------------------------------------------------------------------------

    private String getAppStartupInitialStateId() {
        return singletonsHolder.model.startupAuthModel.env_app_startup_initialStateId();
    }

    private boolean homeScreenCreatedDuringInOrder(Object startupParam) {
        return singletonsHolder.model.startupAuthModel.env_is_app_startup_while_in_order();
    }


    private volatile boolean cachedisLogUploadAllowed;

    /**
     * The cached flag makes the preference write happen once per screen instance.
     */
    private void setLogUploadAllowed() {
        if (cachedisLogUploadAllowed) return;

        cachedisLogUploadAllowed = true;
        StaticPreferences.setLogUploadAllowed(true);
    }

    private ImageView panelSkinBackground;
    private View panelChristmasSnow;

    /**
     * Returning true lets touches on this screen reach views below it.
     */
    @Override
    public boolean propagateTouchEventsToLowerViews() {
        return true;
    }

    /**
     * Static, so the flag is shared by all home screen instances within the process.
     */
    private static boolean blockCountdownInProgress;
}
