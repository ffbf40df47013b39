/*
 * Calls a listener repeatedly on the application's main handler, every sleepTime milliseconds,
 * until stop is called. Each tick posts the next one before notifying the listener, so a listener
 * that calls stop cancels the following tick. At most one runnable is pending at any time.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;

public class SimpleUIThreadTicker {

    private final long sleepTime;
    private final TickerListener listener;
    private Runnable lastTickerRunnable = null;

    public SimpleUIThreadTicker(final long sleepTime, final TickerListener listener) {
        this.sleepTime = sleepTime;
        this.listener = listener;
    }

    public void start() {
        rescheduleMonitor();
    }

    public void stop() {
        stopMonitor();
    }

    /**
     * Rescheduling comes first, so the next tick is already posted even if the listener throws.
     */
    private void onTick() {
        rescheduleMonitor();
        listener.onTick();
    }

    /**
     * Any pending runnable is removed before a new one is posted, so calling start twice does not
     * double the tick rate.
     */
    private void rescheduleMonitor() {
        if (lastTickerRunnable != null) {
            stopMonitor();
        }

        lastTickerRunnable = new Runnable() {

            @Override
            public void run() {
                // The field is cleared before onTick, so rescheduleMonitor does not try to remove
                // the runnable that is already running.
                lastTickerRunnable = null;
                onTick();
            }
        };

        TaxiCustomerApplication00.getHandler().postDelayed(lastTickerRunnable, sleepTime);

    }

    private void stopMonitor() {
        if (lastTickerRunnable == null) {
            return;
        }

        TaxiCustomerApplication00.getHandler().removeCallbacks(lastTickerRunnable);
        lastTickerRunnable = null;
    }

    public interface TickerListener {

        void onTick();

    }
}
