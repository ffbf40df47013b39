/*
 * Runs price estimations on one background thread that is started on the first request; callers
 * only enqueue and return. The worker waits while the queue is empty, cancels every queued request
 * except the newest, and marks that one loading. It then asks the server proxy for prices and sets
 * the loaded, can't-calculate or error status on the estimation object. The queue and the thread
 * reference are guarded by this instance's monitor, and results reach callers only through those
 * status setters.
 */
package com.garnovan.taxi.android.customer.ux1.price_estimation.impl;

import android.util.Pair;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.PriceListBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimationServerInfo;
import com.garnovan.taxi.android.customer.ux1.price_estimation.IPriceEstimationProvider;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceEstimationProviderImpl implements IPriceEstimationProvider {
    /**
     * Used only when delay and error injection is on: every second response has its price list
     * emptied. For example, a counter of 1 leaves the list as it is, and 2 empties it.
     */
    private static volatile int staticCounter = 0;

    private Map<String, LocalOrderPriceEstimation> map = new HashMap<>();
    /**
     * Pending requests in arrival order, read and written only while holding this object's lock.
     */
    private List<Pair<LocalOrderPriceEstimation, Object>> queue = new ArrayList<>();


    private Thread resolveThread;

    @Override
    public void asyncEstimate(LocalOrderPriceEstimation price_estimation) {
        synchronized (this) {
            Pair pair = Pair.create(price_estimation, new Object());

            synchronized (this) {
                queue.add(pair);
                notifyAll();
            }

            startResolveThreadIfNeeded();
        }
    }

    private void startResolveThreadIfNeeded() {
        // resolveThread is checked and set while the caller holds the lock, and it is never
        // cleared. So at most one worker exists, and it loops for the object's lifetime.
        if (resolveThread != null) return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                L.registerThread("pricee");
                while (true) {
                    doStep();
                }
            }
        };

        resolveThread = new Thread(runnable, "Price Estimation Thread");
        resolveThread.start();
    }

    private void doStep() {
        try {
            Pair pair;

            synchronized (this) {

                if (queue.size() == 0) {
                    // End of work for now. Wait for new items
                    try {
                        // wait releases the lock so asyncEstimate can enqueue. The queue is
                        // checked again afterwards because the wake-up can come from an interrupt
                        // with nothing queued.
                        this.wait();
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }

                // Only the newest request is worth answering. For example, with A, B and C queued,
                // A and B are set canceled and C is processed.
                while (queue.size() > 1) {
                    // cancel all but the latest request in queue
                    pair = queue.remove(0);
                    LocalOrderPriceEstimation price_estimation = (LocalOrderPriceEstimation) pair.first;
                    Object tag = pair.second;

                    price_estimation.setStatusCanceled();
                }

                if (queue.size() == 0) {
                    // An empty queue after waking returns, and the run loop calls doStep again,
                    // which waits again.
                    return;
                }

                // The request is taken under the lock, but the server call below runs outside it,
                // so new requests can be queued meanwhile. A request that is already in flight is
                // not canceled by them.
                pair = queue.remove(0);
            }

            LocalOrderPriceEstimation price_estimation = (LocalOrderPriceEstimation) pair.first;
            Object tag = pair.second;

            price_estimation.setStatusLoading();

            try {
                if (DevConstants.inject_delays_and_errors_in_price_estimation) {
                    // The injected delay is 1000 ms plus U.randomInt(2000), applied before the
                    // server call.
                    int delay = U.randomInt(2000) + 1000;
                    U.sleep(delay);
                }

                OrderRequestBean orderRequestBean = price_estimation.getPriceEstimationRequestBean();
                final boolean is_fixed_price = price_estimation.isRequestForFixedPrice();

                PriceListBean priceListBean = TaxiCustomerApplication00.getSingletonsHolder().proxy.proxiGetPriceEstimationForOrder(orderRequestBean, is_fixed_price);

                if (DevConstants.inject_delays_and_errors_in_price_estimation) {
                    ++staticCounter;
                    if ((staticCounter % 2) == 0) {
                        priceListBean.setPriceList(new ArrayList<>());
                    }
                }

                final LocalOrderPriceEstimationServerInfo estimationData = new LocalOrderPriceEstimationServerInfo(priceListBean);

                // A response counts only if it has valid price, km and minute estimations; an
                // emptied price list from injection ends up here as can't-calculate.
                if (!estimationData.hasValidEstimationsForPriceAndKmAndMin()) {
                    price_estimation.setStatusCantCalculatePrice();
                } else {
                    price_estimation.setStatusLoaded(estimationData);
                }

            } catch (Throwable ex) {
                L.warn("  x in PriceEstimationProviderImpl.doStep", ex);
                // Any throwable from the proxy, the injection or parsing marks this estimation as
                // errored instead of leaving it in loading.
                price_estimation.setStatusError();
            }

        } catch (Throwable ex) {
            // The outer catch keeps the worker loop alive when queue handling or a status setter
            // throws.
            L.warn("x in doStep", ex);
        }
    }
}
