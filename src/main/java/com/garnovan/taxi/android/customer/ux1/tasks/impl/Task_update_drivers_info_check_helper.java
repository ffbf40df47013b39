/*
 * Decides whether a nearby-drivers load may start, and remembers when and where the last one
 * ended. onTaskStarting runs a chain of checks. Several conditions block a load outright, and a
 * load is forced when nothing has succeeded yet or the service changed. Otherwise it waits until
 * the last success is older than 30 seconds or the stats center has moved. On start the service
 * and center are recorded, and onTaskCompletedOk copies them into the last-success fields.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import android.os.SystemClock;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_update_drivers_info_check_helper
{
    // const
    private static final int DISTANCE_MIN_DIFF = 100;
    /**
     * Times are in milliseconds, compared with SystemClock.elapsedRealtime(), which keeps counting
     * while the device sleeps.
     */
    private static final int TIME_INTERVAL_RETRY_AFTER_OK = 30 * 1000;
    private static final int TIME_INTERVAL_RETRY_AFTER_ERROR = 10 * 1000;

    // to debug
    String updateCheckReason;

    private boolean isOperationInProgress;
    /**
     * Both stay 0 until the first completion of that kind.
     */
    private long lastCompletedOkRealTime;
    private long lastCompletedErrorRealTime;

    // var
    private SimpleLocation lastCompletedOkStatsCenterPos;
    private int lastCompletedOkServiceId;

    // var
    private SimpleLocation curOpStatsCenterPos;
    /**
     * These hold the service and center of the load in progress. They become the last-success
     * values only if it succeeds, so a failed load leaves the previous ones in place.
     */
    private int curServiceId;

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // PUBLIC INTERFACE
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    synchronized boolean onTaskStarting(int serviceId, LocSourceBean deviceLocation,
            SimpleLocation statsCenterPos, Model model, ICommunicator communicator)
    {
        boolean isTimeToUpdate = isTimeToUpdate(serviceId, deviceLocation, statsCenterPos, model, communicator);
        if(isTimeToUpdate)
        {
            curServiceId = serviceId;
            curOpStatsCenterPos = statsCenterPos;
            isOperationInProgress = true;
        }
        return isTimeToUpdate;
    }

    synchronized void onTaskCompletedOk()
    {
        lastCompletedOkServiceId = curServiceId;
        lastCompletedOkStatsCenterPos = curOpStatsCenterPos;
        lastCompletedOkRealTime = SystemClock.elapsedRealtime();
        isOperationInProgress = false;
    }

    synchronized void onTaskCompletedError()
    {
        // An error stamps only its time, so the next load waits 10 seconds, but the last good
        // service and center still apply.
        lastCompletedErrorRealTime = SystemClock.elapsedRealtime();
        isOperationInProgress = false;
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // PRIVATE
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private boolean isTimeToUpdate(int serviceId, LocSourceBean deviceLocation, SimpleLocation statsCenterPos, Model model,
            ICommunicator communicator)
    {
        // check ServiceId
        if(serviceId == Integer.MAX_VALUE)
        {
            updateCheckReason = "(serviceId == Integer.MAX_VALUE)";
            return false;
        }

        // check deviceLocation (11: reliability type DL)
        if(deviceLocation.getLocReliabilityType() == 11)
        {
            updateCheckReason =
                    "(deviceLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_DL)";
            return false;
        }

        // 12: reliability type LKL
        if(deviceLocation.getLocReliabilityType() == 12 &&
                !model.getUseLKLLsbForServiceDetection())
        {
            updateCheckReason =
                    "(deviceLocation.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_LKL && !model.getUseLKLLsbForServiceDetection())";
            return false;
        }

        // This is checked after the service and location checks, so the reason string names the
        // first blocking condition found.
        if(isOperationInProgress)
        {
            updateCheckReason = "(isOperationInProgress)";
            return false;
        }

        if(!communicator.hasSessionCookie())
        {
            updateCheckReason = "(!communicator.hasSessionCookie())";
            return false;
        }

        if(statsCenterPos == null)
        {
            updateCheckReason = "(statsCenterPos == null)";
            return false;
        }

        if(U.isOutOfService(model))
        {
            updateCheckReason = "(U.isOutOfService(model))";
            return false;
        }

        long now = SystemClock.elapsedRealtime();
        // For example, an error at 50000 ms and a request at 57000 ms gives 7000 < 10000, so the
        // load is refused until 60000 ms.
        if(now - lastCompletedErrorRealTime < TIME_INTERVAL_RETRY_AFTER_ERROR)
        {
            updateCheckReason =
                    "(now - lastCompletedErrorRealTime < TIME_INTERVAL_AFTER_ERROR)";
            return false;
        }

        if(!AppStateHelper.isLoggedAndNotInOrder())
        {
            updateCheckReason = "(!AppStateHelper.isLoggedAndNotInOrder())";
            return false;
        }

        // From here the checks only decide between loading now and keeping the last result; this
        // first one covers the case where no load has succeeded yet.
        if(lastCompletedOkStatsCenterPos == null)
        {
            updateCheckReason = "(lastCompletedOkStatsCenterPos == null)";
            return true;
        }

        if(lastCompletedOkServiceId != serviceId)
        {
            updateCheckReason = "(lastCompletedOkServiceId != serviceId)";
            return true;
        }

        // For example, a success at 100000 ms and a request at 125000 ms gives 25000, not above
        // 30000, so the distance check decides.
        if(now - lastCompletedOkRealTime > TIME_INTERVAL_RETRY_AFTER_OK)
        {
            updateCheckReason =
                    "(now - lastCompletedOkRealTime > TIME_INTERVAL_AFTER_OK)";
            return true;
        }

        double lineDistance = U.distanceBetween(statsCenterPos.getLatitude(), statsCenterPos.getLongitude(),
                lastCompletedOkStatsCenterPos.getLatitude(), lastCompletedOkStatsCenterPos.getLongitude());

        // The threshold is compared in whatever unit U.distanceBetween returns, and a distance of
        // exactly 100 does not trigger a load.
        if(lineDistance > DISTANCE_MIN_DIFF)
        {
            updateCheckReason =
                    "(lineDistance = " + lineDistance + " / " + statsCenterPos + " / " + lastCompletedOkStatsCenterPos + ")";
            return true;
        }

        // With the same service, a recent success and a center within the threshold, the previous
        // result is still current.
        updateCheckReason = "default";
        return false;
    }

}
