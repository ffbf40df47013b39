package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;

import java.util.List;

/**
 * Each constructor sets exactly one of thisTrip and last10Trips and leaves the other null. Check
 * which one is set before use.
 */
public class LocalUpdateOrderRatingResponse {

    // valid for single trip rating update
    public final LocalTripHistoryInfo thisTrip;

    // valid for a refresh of the last trips
    public final List<LocalTripHistoryInfo> last10Trips;

    public LocalUpdateOrderRatingResponse(LocalTripHistoryInfo thisTrip) {
        this.thisTrip = thisTrip;
        this.last10Trips = null;
    }

    public LocalUpdateOrderRatingResponse(List<LocalTripHistoryInfo> last10Trips) {
        this.thisTrip = null;
        this.last10Trips = last10Trips;
    }

}
