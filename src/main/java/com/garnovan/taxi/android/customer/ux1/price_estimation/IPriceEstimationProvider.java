/*
 * Contract for starting an estimation whose outcome is reported through the given object's status.
 */
package com.garnovan.taxi.android.customer.ux1.price_estimation;

import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;

public interface IPriceEstimationProvider {

    void asyncEstimate(LocalOrderPriceEstimation price_estimation);
}
