/*
 * Sends a driver rating for an order to the backend, then builds a response whose contents depend
 * on the request mode. In update-rating mode it reloads that one trip and wraps it; in any other
 * mode it fetches the most recent trips and wraps the extracted list. The rating call always runs
 * first, so if it throws, neither reload happens and the task fails.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingResponse;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;

import java.util.List;

class Task_update_order_rating extends Task_abstract_base<Object> {

    /**
     * Copied from the request in the constructor and compared only against MODE_UPDATE_RATING;
     * every other value takes the finished-trip path.
     */
    private int mode;
    private int orderId;
    private double rating;

    public Task_update_order_rating(SingletonsHolder singletonsHolder, LocalUpdateOrderRatingRequest request, IFinishTaskCallback<Object> finishTaskCallback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, finishTaskCallback);

        this.mode = request.mode;
        this.orderId = request.orderId;
        this.rating = request.rating;
    }

    @Override
    protected Object runTask() throws Exception {

        // Exceptions from this call are not caught, so they leave runTask before either response
        // is built.
        proxy.proxiRateDriver(orderId, rating);

        // 73141: rating update of an existing trip
        return mode == LocalUpdateOrderRatingRequest.MODE_UPDATE_RATING ? //
                getResponeForUpdateRating() : getResponeForFinishedTrip();
    }

    /**
     * Reloads the single rated trip by id. A null or empty result throws, so the task fails
     * instead of returning a response with no trip; when several trips come back, only the first
     * is wrapped.
     */
    private LocalUpdateOrderRatingResponse getResponeForUpdateRating() throws Exception {

        TripHistoryBean[] results = proxy.proxiGetTripForId(orderId);

        if (results == null || results.length == 0) {
            L.warn("   ** Task_update_order_rating - cannot reload data for order [" + orderId + "]");
            throw new RuntimeException("cannot reload data for order [" + orderId + "]");
        }

        return new LocalUpdateOrderRatingResponse(new LocalTripHistoryInfo(results[0], false));
    }

    /**
     * Unlike the update-rating path, any Throwable here is logged and swallowed, so this path can
     * return null to the caller instead of failing the task.
     */
    private LocalUpdateOrderRatingResponse getResponeForFinishedTrip() throws Exception {
        try {
            // Asks for the last 10 trips and converts the backend beans into local history entries
            // in one step.
            final List<LocalTripHistoryInfo> result = LocalTripHistoryInfo.extract(proxy.proxiGetLastTrips(10));
            return new LocalUpdateOrderRatingResponse(result);
        } catch (Throwable e) {
            L.warn("x in getResponeForFinishedTrip", e);
            return null;
        }
    }
}
