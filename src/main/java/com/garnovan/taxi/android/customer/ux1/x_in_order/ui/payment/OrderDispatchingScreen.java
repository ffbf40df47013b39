/*
 * Shows an order while it is being dispatched, in the nearby or market states, with pickup and
 * destination addresses, route distance and a cancel button. showView picks up the current order
 * holder from InOrderScreen, resets the distance and button state, and applies the map mode.
 * onTick then reapplies the map only when the effective dispatching state changes. Cancel clicks
 * go to the parent InOrderScreen, which also toggles the server-busy state through
 * setServerOperationInProgressForButtons. teardown returns the map overlay to mode 0.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.OrderSingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;
import com.garnovan.taxi.customer.lib.MapCenterMode;

public class OrderDispatchingScreen extends AbstractUXScreen {

    private final InOrderScreen parentScreen;
    private TextView textViewOrderAddressFrom;
    private TextView textViewOrderAddressTo;
    private TextView textViewOrderDistance;

    private View buttonCancelOrder;

    /**
     * Set once a distance has been shown, so later refreshes skip rewriting it; showView clears
     * it.
     */
    private boolean isOrderRouteDistanceDisplyed;
    private boolean isServerOperationInProgress;
    /**
     * Assigned in showView and read by syncMapForDriverMode, which onTick also reaches, so
     * showView must run before ticks use it.
     */
    private OrderSingletonsHolder osh;


    /**
     * The last effective state applied to the map; null forces the next sync to apply the map
     * settings again.
     */
    private String lastSyncOrderStateId;

    public OrderDispatchingScreen(SingletonsHolder sh, InOrderScreen parentScreen) {
        super(sh, R.layout.screen_in_order_dispaching);
        this.parentScreen = parentScreen;

        visibleStates.add("TAXI_ORDER_DISPATCHING_NEARBY");
        visibleStates.add("TAXI_ORDER_DISPATCHING_MARKET");

    }


    @Override
    protected void createView() {
        super.createView();
        textViewOrderAddressFrom = (TextView) findById(R.id.textViewOrderAddressFrom);
        textViewOrderAddressTo = (TextView) findById(R.id.textViewOrderAddressTo);
        textViewOrderDistance = (TextView) findById(R.id.textViewOrderDistance);

        buttonCancelOrder = findById(R.id.buttonCancelOrder);
        buttonCancelOrder.setOnClickListener(onClickListener);

        // Addresses are filled here and again in showView, so they reflect the order at display
        // time.
        fillOrderAddressFromTo();
    }

    @Override
    public void showView() {
        super.showView();

        osh = InOrderScreen.hack_lastOrderSingletonsHolder;
        isOrderRouteDistanceDisplyed = false;

        setServerOperationInProgressForButtons(false);

        // Placeholder until a route exists; fillOrderRouteDistance overwrites it once getRoute
        // returns non-null.
        textViewOrderDistance.setText("N/A");
        fillOrderAddressFromTo();
        fillOrderRouteDistance();

        // true clears the last synced state, so the map is set up again even if the state has not
        // changed since the screen was last shown.
        syncMapForDriverMode(true);
    }

    @Override
    public void teardown() {
        super.teardown();
        MainActivityTmp.getMapWrapper().setTmpOverlayMode(0);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Lets a route that arrives after showView fill in the distance on a later refresh.
        fillOrderRouteDistance();
    }

    private void fillOrderAddressFromTo() {

        String addressFrom = model.getLocalOrderServerInfo().getAddressFrom();
        // Null, empty or blank addresses, e.g. "  ", are shown as N/A.
        if (addressFrom == null || addressFrom.trim().equals("")) {
            addressFrom = "N/A";
        }

        String addressTo = model.getLocalOrderServerInfo().getAddressTo();
        if (addressTo == null || addressTo.trim().equals("")) {
            addressTo = "N/A";
        }

        textViewOrderAddressFrom.setText(addressFrom);
        textViewOrderAddressTo.setText(addressTo);
    }

    private void fillOrderRouteDistance() {

        if (isOrderRouteDistanceDisplyed) {
            return;
        }

        if (model.getLocalOrderServerInfo().getRoute() != null) {
            // The text is the route distance followed by the kilometre abbreviation resource.
            String distance = model.getLocalOrderServerInfo().getRoute().getDistance() + U.ygetString(R.string.common_abbreviation_distance_kilometers);
            textViewOrderDistance.setText(distance);

            isOrderRouteDistanceDisplyed = true;
        }

    }


    private void implonClick(View v) {
        // Clicks are ignored when U.isAppUiAccessible returns false for this screen and view.
        if (!U.isAppUiAccessible(singletonsHolder, this, v)) {
            return;
        }

        if (v == buttonCancelOrder) {
            parentScreen.onCancelOrderButton();
        }

    }


    /**
     * The flag is stored even while the screen is hidden, but syncButtons applies it only when the
     * screen is visible.
     */
    public void setServerOperationInProgressForButtons(boolean isServerOperationInProgress) {


        this.isServerOperationInProgress = isServerOperationInProgress;
        syncButtons();
    }

    private void syncButtons() {

        if (!isVisible()) {
            return;
        }

        // The cancel button is removed while a server operation is in progress, so it cannot be
        // pressed during that time.
        if (isServerOperationInProgress) {
            buttonCancelOrder.setVisibility(View.GONE);
        } else {
            buttonCancelOrder.setVisibility(View.VISIBLE);
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            implonClick(v);
        }

    };


    public void onTick() {

        if (!isVisible()) {
            return;
        }

        syncMapForDriverMode(false);
    }


    private void syncMapForDriverMode(boolean resetState) {

        if (resetState) {
            lastSyncOrderStateId = null;
        }

        String orderStateId = osh.inOrderStateKeeper.getOrderStateId();

        // A nearby state is treated as market when the state keeper reports market dispatching, so
        // the map follows the effective mode.
        if ("TAXI_ORDER_DISPATCHING_NEARBY".equals(orderStateId)) {

            if (osh.inOrderStateKeeper.isDispatchingOnMarket()) {
                orderStateId = "TAXI_ORDER_DISPATCHING_MARKET";
            }
        }

        // An unchanged effective state skips all map calls, so repeated calls from onTick do
        // nothing until the state changes.
        if (orderStateId.equals(lastSyncOrderStateId)) {
            return;
        }

        // Recorded before branching, so an unexpected state reaches L.warn only once until the
        // state changes or showView resets it.
        lastSyncOrderStateId = orderStateId;

        if ("TAXI_ORDER_DISPATCHING_NEARBY".equals(orderStateId)) {

            // Nearby uses overlay mode 0 and center mode DRIVER with argument 16.
            MainActivityTmp.getMapWrapper().setTmpOverlayMode(0);
            MainActivityTmp.getMapWrapper().setMapCenterMode(MapCenterMode.DRIVER, 16);

        } else if ("TAXI_ORDER_DISPATCHING_MARKET".equals(orderStateId)) {
            // Market uses overlay mode 2 and center mode ORDER_START with argument 14.
            MainActivityTmp.getMapWrapper().setTmpOverlayMode(2);
            MainActivityTmp.getMapWrapper().setMapCenterMode(MapCenterMode.ORDER_START, 14);

        } else {
            L.warn(" [zz_syncMapForDriverMode] unexpected orderStateId [" + orderStateId + "] ["
                    + model.getCurrentStateId() + "]");

            MainActivityTmp.getMapWrapper().setTmpOverlayMode(0);
        }

    }
}
