/*
 * Shows the dispatched driver's details while an order is in progress: name, rating, photo, car
 * and company data, favourite and blacklist counters, and a live order-status line with a timer.
 * showView reads the order and driver from the model and fills the fixed fields through
 * syncOrderData. Gaining screen ownership refreshes the beloved-status icon and counters and
 * starts a ticker; each tick, like each order-state change, runs syncOrderStatusInfo, and losing
 * ownership stops the ticker. The screen keeps the driver email and order state it was built with:
 * after a driver swap it blanks the timer and disables driver change, and in auto-display mode the
 * first new order state can close it. Clicks open the photo screen, change the driver's favourite
 * or blacklist status, or set a static change-driver flag on InOrderScreen and go back.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderServerInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.BelovedStatusChangeHelper;
import com.garnovan.taxi.android.customer.ux1.utils.SimpleUIThreadTicker;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.InOrderStateKeeper;
import com.garnovan.taxi.android.customer.ux1.x_in_order.OrderSingletonsHolder;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class InOrderDriverDetailsSummaryScreen extends AbstractUXScreen {

    public InOrderDriverDetailsSummaryScreen(SingletonsHolder singletonsHolder,
                                             Object contextObject) {
        super(singletonsHolder,
                AbstractUXScreen.ScreenTemplate.TEMPLATE_TYPE_n1_2,
                R.layout.screen_in_order_driver_details);

        //--------------------------------------------------------------------------------------------------
        if (originaldispatchedDriverEmail == null) {
            // Field initializers have already run by this point, so the email captured at
            // construction is available. A null here makes isStillSameDriver false for the whole
            // life of the screen.
            L.warn("   ** (originaldispatchedDriverEmail == null)", new Throwable());
        }

        this.screenDebugPrefix = "screen_in_order_driver_details";
        this.logScreenExit = true;

        // The static flag is consumed once: its value is copied to this instance and then reset.
        // Only the first screen built after it is set runs in auto-display mode, which enables the
        // auto close in syncOrderStatusInfo.
        isAutodisplayMode = hack_autodisplay_mode;
        hack_autodisplay_mode = false;
    }

    /**
     * Taken from InOrderScreen's static field when the instance is created. It must stay above
     * originaldispatchedDriverEmail and originalScreenStateId, because Java runs field
     * initializers in textual order and those two read osh.
     */
    private final OrderSingletonsHolder osh = InOrderScreen.hack_lastOrderSingletonsHolder;

    private LocalOrderServerInfo orderInfo;
    /**
     * When null, syncOrderData shows placeholders and hides the counters and car model, and the
     * photo click listener is never attached.
     */
    private LocalDriverInfo driverInfo; // can be null

    private TextView textViewDriverName;
    private TextView textViewDriverRatingDetails;
    private TextView textViewFavouriteCount;
    private TextView textViewBlacklistCount;
    private RatingBar ratingBarDriverRating;
    private ImageView imageViewDriverProfilePhoto;

    private View panelFavouriteCount;
    private View panelBlacklistCount;

    private TextView textViewOrderStatusInfo;
    private TextView textViewOrderStatusTimer;
    private ImageView imageViewFavDriverIcon;
    private TextView textViewCarNumber;
    private TextView textViewDriverNumber;
    private TextView textViewTaxiCompanyName;

    private View buttonChangeDriver;
    private View panelLevel2BottomNavigationBar;

    private SimpleUIThreadTicker ticker;

    /**
     * Set on the first tick whose order state differs from originalScreenStateId, whether or not
     * the screen then closes, so the auto-close decision is made only once.
     */
    private boolean gotFirstDifferentState;
    /**
     * Set only by a photo click; when non-null it blocks the auto close and is logged as the
     * reason.
     */
    private String userPerformedAnActionOnScreenDebug;

    public static boolean hack_autodisplay_mode;
    private boolean isAutodisplayMode;

    /**
     * Forwards state changes to implonOrderStateChanged, which re-renders the status line exactly
     * as a ticker tick does.
     */
    private InOrderStateKeeper.OrderStateListener orderStateListener = new InOrderStateKeeper.OrderStateListener() {
        public void onOrderStateChanged(String newOrderState) {
            implonOrderStateChanged(newOrderState);
        }
    };

    /**
     * Snapshots taken at construction; every later tick compares the live values against them to
     * detect a driver swap or a new order state.
     */
    private final String originaldispatchedDriverEmail = osh.inOrderStateKeeper.getDispatchedDriverEmail();
    private final String originalScreenStateId = osh.inOrderStateKeeper.getOrderStateId();
    private TextView textViewCarModel;

    private View panelButtonLevel2BottomAction;
    private TextView textViewButtonLevel2BottomAction;

    @Override
    protected void createView() {
        super.createView();

        textViewDriverName = (TextView) findById(R.id.textViewDriverName);
        textViewDriverRatingDetails = (TextView) findById(R.id.textViewDriverRatingDetails);
        panelFavouriteCount = findById(R.id.panelFavouriteCount);
        panelBlacklistCount = findById(R.id.panelBlacklistCount);
        textViewFavouriteCount = (TextView) findById(R.id.textViewFavouriteCount);

        textViewBlacklistCount = (TextView) findById(R.id.textViewBlacklistCount);
        ratingBarDriverRating = (RatingBar) findById(R.id.ratingBarDriverRating);

        ViewGroup.LayoutParams layoutParams = ratingBarDriverRating.getLayoutParams();
        // size the rating bar to the height of the rating icon
        layoutParams.height = U.deprecated_getDrawable(ctx, R.drawable.rating_icon_pancake_1).getMinimumHeight();
        ratingBarDriverRating.setLayoutParams(layoutParams);

        imageViewDriverProfilePhoto = (ImageView) findById(R.id.imageViewDriverProfilePhoto);

        // Top part END -------------------------------------------------------------------

        buttonChangeDriver = findById(R.id.buttonChangeDriver);

        // Both counter panels act as buttons that add the driver to the favourite list or the
        // blacklist; the shared listener routes their clicks into protectedimplonClick.
        panelFavouriteCount.setOnClickListener(protectedonClickListener);
        panelBlacklistCount.setOnClickListener(protectedonClickListener);

        // Car Details Panel START -------------------------------------------------------

        textViewCarNumber = (TextView) findById(R.id.textViewCarNumber);
        textViewCarModel = (TextView) findById(R.id.textViewCarModel);
        textViewDriverNumber = (TextView) findById(R.id.textViewDriverNumber);
        textViewTaxiCompanyName = (TextView) findById(R.id.textViewTaxiCompanyName);

        // Car Details Panel END ---------------------------------------------------------


        // Order Details Panel START -----------------------------------------------------

        textViewOrderStatusInfo = (TextView) findById(R.id.textViewOrderStatusInfo);
        textViewOrderStatusTimer = (TextView) findById(R.id.textViewOrderStatusTimer);
        imageViewFavDriverIcon = (ImageView) findById(R.id.imageViewFavDriverIcon);

        // Order Details Panel END -------------------------------------------------------

        buttonChangeDriver.setOnClickListener(protectedonClickListener);

        logScreenEvent("init");
    }


    @Override
    public void showView() {
        super.showView();

        // Both are read from the model again on every show, so syncOrderData renders the model's
        // current data.
        orderInfo = model.getLocalOrderServerInfo();
        driverInfo = model.getLocalOrderServerInfo().getLocalDriverInfo(); // can be null

        if (driverInfo != null) {
            // The photo is clickable only when a driver exists, because the photo screen receives
            // driverInfo as its argument.
            imageViewDriverProfilePhoto.setOnClickListener(protectedonClickListener);
        }

        syncOrderData();
    }

    public void onPreGotScreenOwnership() {
        super.onPreGotScreenOwnership();

        // Counters and icon are refreshed each time the screen gains ownership, and a ticker
        // starts so the timer keeps updating until onLostScreenOwnership stops it.
        syncDriverFavStatusAndCounter();

        startTicker();
    }

    private void syncDriverFavStatusAndCounter() {
        int serverDriverFavouriteStatus;
        int favCount;
        int blackCount;

        // Without a driver the counters read zero and the status is treated as none, which hides
        // the icon.
        if (driverInfo != null) {
            favCount = driverInfo.getFavouriteCount();
            blackCount = driverInfo.getBlacklistCount();
            serverDriverFavouriteStatus = driverInfo.getBelovedStatus();
        } else {
            serverDriverFavouriteStatus = ServiceConstantsCore.CONST_BELOVED_STATUS_NONE;
            favCount = 0;
            blackCount = 0;
        }

        textViewFavouriteCount.setText(U.yformatHtml(R.string.screen_in_order_driver_details__label_favourite, new Object[]{favCount}));
        textViewBlacklistCount.setText(U.yformatHtml(R.string.screen_in_order_driver_details__label_blacklist, new Object[]{blackCount}));

        // 503: blocked, 502: favourite
        if (serverDriverFavouriteStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_BLACKLIST) {
            imageViewFavDriverIcon.setImageResource(R.drawable.driver_info_blocked);
            imageViewFavDriverIcon.setVisibility(View.VISIBLE);
        } else if (serverDriverFavouriteStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_FAVOURITE) {
            imageViewFavDriverIcon.setImageResource(R.drawable.driver_info_fav);
            imageViewFavDriverIcon.setVisibility(View.VISIBLE);
        } else {
            imageViewFavDriverIcon.setVisibility(View.GONE);
        }
    }

    private void syncOrderData() {
        float driverRating = 0;
        String driverName = null;
        Integer votesCount = null;
        String driverAlias = null;
        String taxiCompanyName = null;
        String carModel = null;
        String carRegistrationNumber = null;
        String drivePhotoAbsoluteURL = null;

        if (driverInfo != null) {
            driverRating = driverInfo.getAverageRating();
            driverName = driverInfo.getDriverName();
            votesCount = driverInfo.getVotesCount();
            driverAlias = driverInfo.getDriverAlias();
            taxiCompanyName = driverInfo.getTaxiCompanyName();
            drivePhotoAbsoluteURL = U.getDrivePhotoAbsoluteURL(driverInfo);

            // Car model and plate come from the order, not the driver, but they are read only when
            // a driver is present.
            carModel = orderInfo.getCarModel();
            carRegistrationNumber = orderInfo.getCarRegistrationNumber();
        }

        // A rating of -1 is drawn on the bar as 2.5 stars. The details text below checks the raw
        // rating instead, so in that case it reads N/A.
        if (driverRating == -1) {
            driverRating = 2.5f;
        }

        if (driverName == null) {
            driverName = "";
        }

        if (votesCount == null) {
            votesCount = 1;
        }

        if (driverAlias == null) {
            driverAlias = "N/A";
        }

        if (taxiCompanyName == null) {
            taxiCompanyName = "N/A";
        }

        if (carModel == null) {
            carModel = "";
        }

        if (carRegistrationNumber == null) {
            carRegistrationNumber = "N/A";
        }

        String driverRatingDetails = "N/A";
        if (driverInfo != null) {
            if (driverInfo.getAverageRating() >= 0) {
                // Produces the formatted average, then " / ", then the vote count, so 12 votes end
                // the text with " / 12". A null vote count was already replaced by 1 above, and
                // any negative rating keeps N/A.
                driverRatingDetails = "" + U.formatPointTwoDigits(driverInfo.getAverageRating()) + " / " + votesCount;
            }
        }

        // Top part START -------------------------------------------------------------------

        textViewDriverName.setText(driverName);
        textViewDriverRatingDetails.setText(driverRatingDetails);
        ratingBarDriverRating.setRating(driverRating);

        textViewCarNumber.setText(carRegistrationNumber);
        textViewCarModel.setText(carModel);
        textViewDriverNumber.setText(driverAlias);
        textViewTaxiCompanyName.setText(taxiCompanyName);

        // With no driver the URL stays null; the same no-image drawable is passed for both
        // drawable arguments.
        singletonsHolder.imageFetcher.load150pxImage(drivePhotoAbsoluteURL,
                imageViewDriverProfilePhoto,
                R.drawable.icon_profile_noimage,
                R.drawable.icon_profile_noimage,
                null);

        // Top part END -------------------------------------------------------------------

        if (osh.inOrderStateKeeper.isChangeDriverAllowed()) {
            // When a driver change is allowed the screen gets the alternate title, a close button
            // and a second-level change-driver button whose clicks reach requestChangeDriver.
            setScreenTitle(R.string.screen_in_order_driver_details__alt_title_allcaps);
            installActionButton(R.string.screen_in_order_driver_details__x__button_close_allcaps);
            installLevel2ActionButton(R.string.screen_in_order_driver_details__x__button_change_driver_allcaps);
        } else {
            setScreenTitle(R.string.screen_in_order_driver_details__title_allcaps);
            installActionButton(R.string.common_button_label__close_allcaps);
        }

        // The in-layout change-driver button is always hidden here. syncChangeDriverButton still
        // toggles its enabled state, and the visible entry point is the level-2 button.
        buttonChangeDriver.setVisibility(View.GONE);

        // Runs after the texts were set, so the no-info label replaces the empty driver name.
        if (driverInfo == null) {
            panelFavouriteCount.setVisibility(View.GONE);
            panelBlacklistCount.setVisibility(View.GONE);
            textViewCarModel.setVisibility(View.GONE);

            textViewDriverName.setText(R.string.screen_order_driver_info__no_info_for_driver_label);
        }
    }

    public void onLostScreenOwnership() {
        super.onLostScreenOwnership();

        stopTicker();
    }

    private void startTicker() {
        SimpleUIThreadTicker.TickerListener tickerListener = new SimpleUIThreadTicker.TickerListener() {
            public void onTick() {
                implonTick();
            }
        };

        // A fresh ticker is created on each ownership gain; its listener runs implonTick and
        // therefore syncOrderStatusInfo.
        ticker = new SimpleUIThreadTicker(137, tickerListener);
        ticker.start();
    }

    private void stopTicker() {
        // The ticker is assigned only in startTicker, so this relies on onPreGotScreenOwnership
        // having run before ownership is lost.
        ticker.stop();
    }

    private void implonTick() {
        syncOrderStatusInfo();
    }


    /**
     * Limits the driver-swap warning to one per screen, since the check repeats on every tick.
     */
    private boolean issyncOrderStatusInfoisStillSameDriverLoggedOnce;

    private void syncOrderStatusInfo() {

        String orderState = null;

        // After a driver swap, or when no email was captured, the status line is blanked and
        // driver change is disabled. The auto-close logic further down is skipped entirely in that
        // case.
        if (!isStillSameDriver()) {
            if (!issyncOrderStatusInfoisStillSameDriverLoggedOnce) {
                issyncOrderStatusInfoisStillSameDriverLoggedOnce = true;
                L.warn("    *** (!isStillSameDriver()) in syncOrderStatusInfo [" + originaldispatchedDriverEmail + " / " + osh.inOrderStateKeeper.getDispatchedDriverEmail() + "]");
            }
            clearCommonTimer();
            syncChangeDriverButton();
            return;
        }

        orderState = osh.inOrderStateKeeper.getOrderStateId();

        // Each known state renders either an up timer or a down timer read from the state keeper;
        // unknown states blank the status line.
        if ("TAXI_ORDER_DISPATCHING_NEARBY".equals(orderState)) {
            renderUpTimer(osh.inOrderStateKeeper.getUpTimer__DispatchingStart(),
                    R.string.screen_order_driver_info__dispatching_with_time_label,
                    R.string.screen_order_driver_info__dispatching_without_time_label);
        } else if ("TAXI_ORDER_DRIVING_TO_CLIENT"
                .equals(orderState)) {
            boolean hasDelay = osh.inOrderStateKeeper.hasDelayForTaxiArrivalETA();

            // The delay flag only swaps the positive-time label; the negative-time label is the
            // same either way.
            renderDownTimer(osh.inOrderStateKeeper.getDownTimer__TaxiArrivalETA(),
                    hasDelay ? R.string.screen_order_driver_info__taxi_is_driving_to_client_with_delay_label : R.string.screen_order_driver_info__taxi_is_driving_to_client_with_time_label,
                    R.string.screen_order_driver_info__taxi_is_driving_to_client_without_time_label,
                    R.string.screen_order_driver_info__taxi_is_driving_to_client_with_negative_time_label);
        } else if ("TAXI_ORDER_ON_START".equals(orderState)
                && osh.inOrderStateKeeper.getUpTimer__ChargingWhileWaiting() >= 0) {

            // While the charging-while-waiting timer is non-negative, this branch wins over the
            // on-start down timer below. A negative value falls through to that branch, so the
            // order of these two branches matters.
            renderUpTimer(osh.inOrderStateKeeper.getUpTimer__ChargingWhileWaiting(),
                    R.string.screen_order_driver_info__taxi_is_charging_client_with_time_label,
                    R.string.screen_order_driver_info__taxi_is_charging_client_without_time_label);
        } else if ("TAXI_ORDER_ON_START".equals(orderState)) {
            renderDownTimer(osh.inOrderStateKeeper.getDownTimer__TaxiOnStart(),
                    R.string.screen_order_driver_info__taxi_is_on_start_with_time_label,
                    R.string.screen_order_driver_info__taxi_is_on_start_without_time_label,
                    R.string.screen_order_driver_info__taxi_is_on_start_with_negative_time_label);
        } else if ("TAXI_ORDER_TRAVELLING".equals(orderState)) {
            renderUpTimer(osh.inOrderStateKeeper.getUpTimer__TravelingWithClient(),
                    R.string.screen_order_driver_info__taxi_is_travelling_with_time_label,
                    R.string.screen_order_driver_info__taxi_is_travelling_without_time_label);
        } else if ("TAXI_ORDER_PAYMENT_WAITING"
                .equals(orderState)) {
            // Long.MIN_VALUE is the no-time marker, so renderCommonTimer shows only the trip-ended
            // label with an empty timer.
            renderUpTimer(Long.MIN_VALUE,
                    R.string.screen_order_driver_info__trip_ended_label,
                    R.string.screen_order_driver_info__trip_ended_label);
        } else {
            clearCommonTimer();
        }

        syncChangeDriverButton();

        // Auto close needs the global switch off, auto-display mode and a known starting state. It
        // fires at most once, on the first tick whose state differs, and only if the user has not
        // clicked the photo and the UI is accessible.
        if (!UIConfigData.global__disable_driver_order_info_screen_auto_close) {
            if (isAutodisplayMode) {
                if (originalScreenStateId != null) {
                    if (!originalScreenStateId.equals(orderState)) {
                        if (!gotFirstDifferentState) {
                            gotFirstDifferentState = true;

                            if (userPerformedAnActionOnScreenDebug != null) {
                                L.warn(" [zz_screen_in_order_driver_details] no auto close: "
                                        + userPerformedAnActionOnScreenDebug + " ["
                                        + originalScreenStateId + " / " + orderState + "]");
                            } else if (!isScreenUiAccessible(view, false)) {
                                L.warn(" [zz_screen_in_order_driver_details] no auto close: "
                                        + "(!isScreenUiAccessible)" + " ["
                                        + originalScreenStateId + " / " + orderState + "]");
                            } else {
                                doOnBack("auto close because of new order state");
                            }
                        }
                    }
                }
            }
        }
    }

    private String formatTimer(long ms) {
        // Calculate the minutes and seconds from milliseconds
        long separationInSeconds = (ms / 1000);
        long minutes = separationInSeconds / 60;
        long seconds = separationInSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    private String formatTimerWithNegativeSign(long ms) {
        String sign;
        // The sign is handled here because formatTimer on a negative value would give negative
        // minutes and seconds: -65000 would come out as "-1:-5", whereas this path gives "-01:05".
        if (ms < 0) {
            ms = -ms;
            sign = "-";
        } else {
            sign = "";
        }

        return sign + formatTimer(ms);
    }

    private void setTimerTextColor(int colorResId) {
        setTextColor(textViewOrderStatusTimer, colorResId);
    }

    private void setTextColor(TextView textView, int colorResId) {
        textView.setTextColor(U.deprecated_resources_getColor(singletonsHolder.activityContext.getResources(), colorResId));
    }

    private void renderUpTimer(long timerMS, int baseTextResId,
                               int backupTextResId) {
        // Up timers also use the backup label for negative values, so a negative up timer shows
        // that label next to a minus-signed time.
        renderCommonTimer(true, timerMS, baseTextResId, backupTextResId, backupTextResId);
    }

    private void renderDownTimer(long timerMS, int baseTextResId,
                                 int backupTextResId,
                                 int negativeStringbaseTextResId) {
        renderCommonTimer(false, timerMS, baseTextResId, backupTextResId,
                negativeStringbaseTextResId);
    }

    private void renderCommonTimer(boolean isUpTimer, long timerMS,
                                   int baseTextResId, int backupTextResId, int negativeStringbaseTextResId) {
        // The marker is checked before any arithmetic, so formatTimerWithNegativeSign never
        // negates Long.MIN_VALUE.
        if (timerMS == Long.MIN_VALUE) {
            textViewOrderStatusInfo.setText(backupTextResId);
            textViewOrderStatusTimer.setText("");
        } else {
            int color = R.color.color_order_driver_info_state_timer__default;

            // down timers blink during the last 30 seconds
            if (!isUpTimer && timerMS <= 30000L) {
                // The condition also holds for negative values, so an overdue down timer keeps
                // blinking. The blink phase is read from the state keeper on every render.
                if (osh.inOrderStateKeeper.isBlinkPhase1()) {
                    color = R.color.color_order_driver_info_state__blink1;
                } else {
                    color = R.color.color_order_driver_info_state__blink2;
                }
            }

            // A negative value switches to the negative label, and the timer text carries a minus
            // sign; for example, -5000 ms shows "-00:05".
            if (timerMS < 0) {
                textViewOrderStatusInfo.setText(negativeStringbaseTextResId);
            } else {
                textViewOrderStatusInfo.setText(baseTextResId);
            }

            textViewOrderStatusTimer.setText(formatTimerWithNegativeSign(timerMS));

            setTimerTextColor(color);
        }
    }

    private void clearCommonTimer() {
        textViewOrderStatusInfo.setText("");
        textViewOrderStatusTimer.setText("");
    }

    private void implonOrderStateChanged(final String newOrderState) {
        // Takes the same path as a tick, so a state change is shown without waiting for the next
        // tick.
        syncOrderStatusInfo();
    }

//--------------------------------------------------------------------------------------------------
// actions

    protected void doOnAction() {
        // The primary button only goes back; the alternate action requests a driver change.
        doOnBack("action close");
    }

    protected void doOnAltAction() {
        requestChangeDriver();
    }

    private void requestChangeDriver() {
        // The change itself is not made here: the static flag is set before going back, for
        // InOrderScreen to read.
        InOrderScreen.hack_hasPendingChangeDriver = true;
        doOnBack("action change driver");
    }

    private boolean isStillSameDriver() {
        if (originaldispatchedDriverEmail == null) {
            // A missing captured email counts as a different driver, which disables driver change
            // and blanks the status timer.
            return false;
        } else {
            return originaldispatchedDriverEmail.equals(osh.inOrderStateKeeper.getDispatchedDriverEmail());
        }
    }

    private void syncChangeDriverButton() {
        if (isStillSameDriver() && osh.inOrderStateKeeper.isChangeDriverAllowed()) {
            buttonChangeDriver.setEnabled(true);
        } else {
            buttonChangeDriver.setEnabled(false);
            // The level-2 panel exists only after installLevel2ActionButton ran. Once disabled
            // here, it is not re-enabled by this method.
            if (panelButtonLevel2BottomAction != null) {
                panelButtonLevel2BottomAction.setEnabled(false);
            }
        }
    }

    protected void protectedimplonClick(View sourceView) {
        // Views are matched by identity; the two change-driver sources lead to the same request.
        if (sourceView == imageViewDriverProfilePhoto) {
            // Marks the screen as used, so a later order-state change does not auto close it.
            userPerformedAnActionOnScreenDebug = "(click on photo)";
            ViewAction viewAction = new ViewAction(InOrderDriverDetailsPhotoScreen.class);
            singletonsHolder.viewActionExecutor.executeAction(viewAction, driverInfo, 0);
        } else if (sourceView == panelFavouriteCount) {
            addDriverToFavList();
        } else if (sourceView == panelBlacklistCount) {
            addDriverToBlackList();
        } else if (sourceView == buttonChangeDriver) {
            requestChangeDriver();
        } else if (sourceView == panelButtonLevel2BottomAction) {
            requestChangeDriver();
        }
    }

    private void addDriverToFavList() {
        BelovedStatusChangeHelper.DriverStatusChangeListener listener = new BelovedStatusChangeHelper.DriverStatusChangeListener() {
            public void onDriverStatusChanged(LocalDriversBelovedLists newDriversBelovedLists, int statusMessageResId) {
                implonDriverStatusChanged(newDriversBelovedLists, statusMessageResId);
            }
        };
        // Both list actions share implonDriverStatusChanged and differ only in the command passed
        // to the helper.
        BelovedStatusChangeHelper helper = new BelovedStatusChangeHelper(singletonsHolder,
                driverInfo, AllUIActions.DRIVER_COMMAND__ADD_TO_FAV_LIST,
                listener, 101);
        helper.execute();
    }

    private void addDriverToBlackList() {
        BelovedStatusChangeHelper.DriverStatusChangeListener listener = new BelovedStatusChangeHelper.DriverStatusChangeListener() {
            public void onDriverStatusChanged(LocalDriversBelovedLists newDriversBelovedLists, int statusMessageResId) {
                implonDriverStatusChanged(newDriversBelovedLists, statusMessageResId);
            }
        };
        BelovedStatusChangeHelper helper = new BelovedStatusChangeHelper(singletonsHolder,
                driverInfo, AllUIActions.DRIVER_COMMAND__ADD_TO_UNFAV_LIST,
                listener, 101);
        helper.execute();
    }

    private void implonDriverStatusChanged(LocalDriversBelovedLists newDriversBelovedLists, int statusMessageResId) {
        showToastMessage(statusMessageResId);

        // Only the beloved status from the returned lists is copied into driverInfo, then the icon
        // and counters are re-rendered from driverInfo.
        driverInfo.setServerDriverFavouriteStatus(newDriversBelovedLists.newDriverStatus.driverStatus);
        syncDriverFavStatusAndCounter();
    }

    protected void installLevel2ActionButton(int titleResId) {
        // Views are looked up on each call. The text and click listener are set only when the
        // panel exists, but the navigation bar is shown unconditionally.
        panelLevel2BottomNavigationBar = findById(R.id.panelLevel2BottomNavigationBar);

        panelButtonLevel2BottomAction = findById(R.id.panelButtonLevel2BottomAction);
        textViewButtonLevel2BottomAction = (TextView) findById(R.id.textViewButtonLevel2BottomAction);

        if (panelButtonLevel2BottomAction != null) {
            textViewButtonLevel2BottomAction.setText(U.ygetHtml(titleResId));

            panelButtonLevel2BottomAction.setVisibility(View.VISIBLE);
            panelButtonLevel2BottomAction.setOnClickListener(protectedonClickListener);
        }

        panelLevel2BottomNavigationBar.setVisibility(View.VISIBLE);
    }
}
