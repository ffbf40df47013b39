/*
 * Runs the periodic tick for one connection on its own thread. About every 50 ms it calls
 * S2DMSyncedState.handleTick and logs any returned text as a warning. Each step is timed and
 * passed to S2DMNetworkLayerImpl.logTimerWarning together with a threshold. The loop returns once
 * the state reports disconnecting.
 */
package com.garnovan.taxi.android.lib.s2dm_v2;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

class S2DMTimingHelper extends Thread {
    private S2DMSyncedState state;

    public S2DMTimingHelper(S2DMNetworkLayerImpl parent, S2DMSyncedState state) {
        this.state = state;
    }

    @Override
    public void run() {
        L.registerThread("s2_tik");
        runTicksInHelperThread();
    }

    private void runTicksInHelperThread() {
        try {
            while (true) {
                long tm0, tm1x1, tm1x2, tm1x3, tm1x4;

                tm0 = SystemClock.elapsedRealtime();
                if (state.isDisconnecting()) {
                    return;
                }
                tm1x1 = SystemClock.elapsedRealtime() - tm0;
                S2DMNetworkLayerImpl.logTimerWarning(tm1x1, 100L, "s2dm_ticker_xx1", "timexx1: " + tm1x1);


                tm0 = SystemClock.elapsedRealtime();
                String excInfo = onTick();
                tm1x2 = SystemClock.elapsedRealtime() - tm0;
                S2DMNetworkLayerImpl.logTimerWarning(tm1x2, 100L, "s2dm_ticker_xx2", "timexx2: " + tm1x2);

                if (excInfo != null) {
                    L.warn("[ticker] " + excInfo);
                }

                tm0 = SystemClock.elapsedRealtime();
                // Checked again after the tick, so a disconnect that begins during handleTick ends
                // the thread without sleeping first.
                if (state.isDisconnecting()) {
                    return;
                }
                tm1x3 = SystemClock.elapsedRealtime() - tm0;
                S2DMNetworkLayerImpl.logTimerWarning(tm1x3, 100L, "s2dm_ticker_xx3", "timexx3: " + tm1x3);

                tm0 = SystemClock.elapsedRealtime();
                UC.sleep(50L);
                tm1x4 = SystemClock.elapsedRealtime() - tm0;
                // The sleep is checked against 4000 ms, far above its 50 ms request, so only a
                // long stall crosses that threshold.
                S2DMNetworkLayerImpl.logTimerWarning(tm1x4, 4000L, "s2dm_ticker_xx4", "timexx44: " + tm1x4);
            }
        } catch (Throwable x) {
            // Any failure ends the thread after this warning, so pings and the silence check stop
            // for this state.
            L.warn("x in runTicksInHelperThread - x: " + UC.shortenExString(x));
        }
    }

    private String onTick() {
        return state.handleTick();
    }
}
