/*
 * Polls the model's device location every 107 ms for up to 15000 ms and picks the startup
 * location. A reading of reliability type 13 is accepted at once if it was created and sourced
 * within the last 30000 ms and its accuracy is at most 120. A type 12 reading is only logged until
 * the timeout. At the timeout, the last type 13 reading is used even if stale. A type 12 reading
 * is used with the model flagged to use it for service detection, and any other type yields null.
 * Each rejected reading is logged once, tracked through a static field.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.locdiscovery;

import android.os.SystemClock;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.A;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_locdiscovery__startupLocation {
    public static LocSourceBean execute(final SingletonsHolder singletonsHolder, final Transition_abstract_base transition) {
        transition.updateProgressDialogMessage(R.string.progress_message__location_detecting);

        LocSourceBean startupLocation = null;

        {
            final int MAX_TIMEOUT = 15000; // 15 sec max timeout

            long startTime = SystemClock.uptimeMillis();
            A.reportCommonEvent("discovery._init");
            while (true) {
                // A fresh holder is made on each pass, so a value from an earlier pass can never
                // be returned by get.
                final SyncedObjectHolder<LocSourceBean> lsbholder = new SyncedObjectHolder<LocSourceBean>();
                U.postToUIThreadAndWait(new RunnableX() {
                    @Override
                    public void runx() {
                        lsbholder.set(singletonsHolder.model.getDeviceLocationLsb());
                    }
                });
                LocSourceBean lsb = lsbholder.get();
                int reliabilityExtendedType = lsb.getLocReliabilityType();
                final double accuracy = lsb.getAccuracy();
                // For example, a type 13 reading created 10 s ago but sourced 40 s ago is rejected
                // as oldTimeSource even with accuracy 50. One created and sourced 5 s ago with
                // accuracy 80 ends the loop at once.
                if (reliabilityExtendedType == 13) {
                    // Freshness is measured against System.currentTimeMillis, while the overall
                    // timeout uses uptimeMillis, so a change to the wall clock does not alter the
                    // 15 s limit.
                    long currTime = System.currentTimeMillis();
                    long timeSource = lsb.getTimeSource();
                    long timeCreated = lsb.getTimeCreated();

                    {
                        final long REF_VALUE = 30000;
                        String reason = null;
                        if (currTime - lsb.getTimeCreated() > REF_VALUE) {
                            reason = "oldTimeCreated: " + U.formatTime(currTime - lsb.getTimeCreated());
                        } else if (currTime - lsb.getTimeSource() > REF_VALUE) {
                            reason = "oldTimeSource: " + U.formatTime(currTime - lsb.getTimeSource());
                        } else if (accuracy > 120) {
                            reason = "badAccuracy: " + U.formatPointTwoDigits(accuracy);
                        }
                        if (reason != null) {
                            // The identity comparison logs a rejected reading object once, not on
                            // every 107 ms pass while the model keeps returning the same object.
                            if (lastVerifiedLsb != lsb) {
                                lastVerifiedLsb = lsb;
                                L.warn("[trackloc]       " + " ign - reason: RL " + reason + " " + lastVerifiedLsb);
                            }
                        } else {
                            startupLocation = lsb;
                            break;
                        }
                    }
                } else if (reliabilityExtendedType == 12) {
                    if (lastVerifiedLsb != lsb) {
                        lastVerifiedLsb = lsb;
                        L.warn("[trackloc]       " + " ign - reason: LKL " + lastVerifiedLsb);
                    }
                }

                // The timeout is checked after the reading is judged, so a good reading on the
                // last pass is still accepted, and the fallback uses the reading from that last
                // pass.
                if (SystemClock.uptimeMillis() - startTime >= MAX_TIMEOUT) {
                    if (startupLocation == null) {
                        if (reliabilityExtendedType == 13) {
                            // use old real loc
                            startupLocation = lsb;
                        } else if (reliabilityExtendedType == 12) {
                            L.warn("    ** DISCOVERY_NO_REAL_LOCATION - USE_LKL - " + getDebugInfo());
                            L.warn("[trackloc_task] ** DISCOVERY_NO_REAL_LOCATION - USE_LKL - " + getDebugInfo());
                            A.reportCommonEvent("discovery._DISCOVERY_NO_REAL_LOCATION_USE_LKL");
                            startupLocation = lsb;
                            // The type 12 reading is taken as the startup location, and the model
                            // is told so on the UI thread before this method returns.
                            U.postToUIThreadAndWait(new RunnableX() {
                                @Override
                                public void runx() {
                                    singletonsHolder.model.setUseLKLLsbForServiceDetection(true);
                                }
                            });
                        } else {
                            L.warn("    ** DISCOVERY_NO_LOCATION - " + getDebugInfo());
                            L.warn("[trackloc_task] ** DISCOVERY_NO_LOCATION - " + getDebugInfo());
                            A.reportCommonEvent("discovery._DISCOVERY_NO_LOCATION");
                        }
                    }
                    break;
                }
                // Sleeping here sets the 107 ms polling interval and keeps each pass from posting
                // to the UI thread back to back.
                U.sleep(107);
            }
        }

        return startupLocation;
    }

    /**
     * Fetches the location debug text on the UI thread for the timeout logs; each log line calls
     * it separately, so each line costs its own UI-thread round trip.
     */
    private static synchronized String getDebugInfo() {
        final SyncedObjectHolder<String> holder = new SyncedObjectHolder<String>();
        U.postToUIThreadAndWait(new RunnableX() {
            @Override
            public void runx() {
                holder.set(U.getLocationDebugInfo());
            }
        });
        return holder.get();
    }

    /**
     * Last reading logged as rejected, kept across calls and threads, so the same object is not
     * logged again on later passes or later discovery runs.
     */
    private static volatile LocSourceBean lastVerifiedLsb;
}
