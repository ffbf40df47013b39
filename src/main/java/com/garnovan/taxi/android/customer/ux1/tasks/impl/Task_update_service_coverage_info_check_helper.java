/*
 * Decides whether a coverage download should start and holds the state that decision needs.
 * onTaskStarting runs the checks and, when they pass, records the location and sets the
 * in-progress flag. Then onTaskCompletedOk or onTaskCompletedError must follow to clear it. The
 * first saves the location as the new baseline and the second records the failure time. The three
 * entry points are synchronized, so two concurrent starts cannot both pass the in-progress check.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import android.os.SystemClock;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_update_service_coverage_info_check_helper {

    /**
     * Threshold compared against U.distanceBetween's result; only a move larger than this from the
     * last successful location triggers a new download.
     */
    private static final int DISTANCE_MIN_DIFF = 1000;

    /**
     * Milliseconds, since it is compared against differences of SystemClock.elapsedRealtime
     * values.
     */
    private static final int TIME_INTERVAL_RETRY_AFTER_ERROR = 10000;

    /**
     * Set on every return path of isTimeToUpdate to the rule that decided it.
     */
    String updateCheckReason;

    private boolean isOperationInProgress;

    /**
     * Starts at 0. Because elapsedRealtime counts from boot, the retry check passes before any
     * error once the device has been up longer than the interval.
     */
    private long lastCompletedErrorRealTime;

    private LocSourceBean lastCompletedOkDeviceLocation;

    /**
     * Location of the running download, promoted to lastCompletedOkDeviceLocation only on success.
     */
    private LocSourceBean curOpDeviceLocation;

    synchronized boolean onTaskStarting(LocSourceBean deviceLocation, Model model, ICommunicator communicator) {

        boolean isTimeToUpdate = isTimeToUpdate(deviceLocation, model, communicator);

        if (isTimeToUpdate) {
            curOpDeviceLocation = deviceLocation;
            isOperationInProgress = true;
        }

        return isTimeToUpdate;
    }

    synchronized void onTaskCompletedOk() {
        lastCompletedOkDeviceLocation = curOpDeviceLocation;
        isOperationInProgress = false;
    }

    synchronized void onTaskCompletedError() {
        lastCompletedErrorRealTime = SystemClock.elapsedRealtime();
        isOperationInProgress = false;
    }

    /**
     * Rules are checked in order and the first refusal wins. Example: with a baseline at A, a
     * device 1500 away returns true, while one 800 away falls through to "default" and returns
     * false.
     */
    private boolean isTimeToUpdate(LocSourceBean deviceLocation, Model model, ICommunicator communicator) {

        // reliability types: 11 default location, 12 last known location
        if (deviceLocation.getLocReliabilityType() == 11) {
            updateCheckReason = "(deviceLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_DL)";
            return false;
        }

        if (deviceLocation.getLocReliabilityType() == 12 && //
            !model.getUseLKLLsbForServiceDetection()) {
            updateCheckReason = "(deviceLocation.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_LKL"
                                + " && !model.getUseLKLLsbForServiceDetection())";
            return false; // basic restrictions
        }

        if (isOperationInProgress) {
            updateCheckReason = "(isOperationInProgress)";
            return false;
        }

        if (!communicator.hasSessionCookie()) {
            updateCheckReason = "(!communicator.hasSessionCookie())";
            return false;
        }

        if (!AppStateHelper.isLoggedInApp()) {
            updateCheckReason = "(!AppStateHelper.isLoggedInApp())";
            return false;
        }

        // Example: an error at 50000 ms refuses a check at 55000 because 5000 < 10000; a check at
        // 61000 passes.
        if (SystemClock.elapsedRealtime() - lastCompletedErrorRealTime < TIME_INTERVAL_RETRY_AFTER_ERROR) {
            updateCheckReason = "(now - lastCompletedErrorRealTime < TIME_INTERVAL_AFTER_ERROR)";
            return false;
        }

        // One-shot global switch, cleared as soon as it is seen. It drops the baseline so the null
        // check below returns true, and it is seen only when every earlier check passes.
        if (DevConstants.hack_force_service_discovery) {
            L.warn("   * detected hack_force_service_discovery - set lastCompletedOkDeviceLocation = null");

            DevConstants.hack_force_service_discovery = false;
            lastCompletedOkDeviceLocation = null;
        }

        // With no baseline, either before any success or after a forced reset, a download is
        // always due.
        if (lastCompletedOkDeviceLocation == null) {
            updateCheckReason = "(lastCompletedOkDeviceLocation == null)";
            return true;
        }

        double lineDistance = U.distanceBetween(deviceLocation.getLatitude(), deviceLocation.getLongitude(),//
                lastCompletedOkDeviceLocation.getLatitude(), lastCompletedOkDeviceLocation.getLongitude());

        if (lineDistance > DISTANCE_MIN_DIFF) {
            updateCheckReason = "(lineDistance = " + lineDistance + " / " +//
                                deviceLocation + " / " + lastCompletedOkDeviceLocation + ")";

            return true;
        }

        updateCheckReason = "default";

        return false;
    }
}
