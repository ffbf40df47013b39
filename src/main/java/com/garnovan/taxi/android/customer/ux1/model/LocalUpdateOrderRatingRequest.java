/*
 * Immutable order rating change; mode holds one of the two constants, telling a finished-trip
 * rating apart from a rating update.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class LocalUpdateOrderRatingRequest {

    public static final int MODE_RATE_FINISHED_TRIP = 73140;

    public static final int MODE_UPDATE_RATING = 73141;

    public final int mode;

    public final int orderId;

    public final double rating;

    public LocalUpdateOrderRatingRequest(int mode, int orderId, double rating) {
        this.mode = mode;
        this.orderId = orderId;
        this.rating = rating;
    }

}
