/*
 * Downloads service coverage info for the device location and stores it in the model, guarded by a
 * shared helper that decides whether a download is due. execute runs the helper's check on the
 * calling thread and starts the task only when the check passes. runTask marks detection as
 * started, calls the backend, stores the result, then reports success or error back to the helper.
 * Detection status moves 102 then 103 on success, or to 104 on any failure.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceCoverageInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_update_service_coverage_info extends Task_abstract_base<Object> {
    /**
     * Static, so the in-progress flag, last successful location and last error time are shared by
     * every instance of this task.
     */
    private static Task_update_service_coverage_info_check_helper helper =//
            new Task_update_service_coverage_info_check_helper();

    private final ICommunicator communicator;

    private LocSourceBean deviceLocation;
    private String appDistributorPromoCode;

    public Task_update_service_coverage_info(SingletonsHolder singletonsHolder) {
        super(singletonsHolder);
        errorChannel = "Task_update_service_coverage_info";

        communicator = singletonsHolder.communicator;
        // Location snapshot taken at construction; both the helper's check and the backend call
        // use it, even if the model's location changes afterwards.
        deviceLocation = model.getDeviceLocationLsb();
    }

    @Override
    public void execute() {
        // make a quick check.
        // it is inexpensive make this check here
        if (!helper.onTaskStarting(deviceLocation, model, communicator)) {
            // When the check refuses, super.execute is skipped, so runTask never runs and the
            // detection status is left untouched.
            return;
        }

        // A passing check has already marked the helper as in progress, so from here every path
        // through runTask must reach onTaskCompletedOk or onTaskCompletedError to clear it.
        appDistributorPromoCode = model.getLoggedUserInfo().getAppDistributorCode();

        super.execute();
    }

    @Override
    protected Object runTask() throws Exception {

        try {
            // detection status: 102 started, 103 completed ok, 104 completed with error
            U.postToUIThreadAndWait(new RunnableX() {

                @Override
                public void runx() {
                    model.setGlobalServicesDetectionStatus(102);
                }
            });

            // ok.
            // call backend now
            final LocalServiceCoverageInfo wrapper = //
                    proxy.downloadCoverageInfo(deviceLocation.getLatitude(),//
                            deviceLocation.getLongitude(), appDistributorPromoCode);

            U.postToUIThreadAndWait(new Runnable() {

                @Override
                public void run() {
                    model.setLocalServiceCoverageInfo(wrapper);

                    model.setGlobalServicesDetectionStatus(103);

                    // Sets the stats center from the device location only when none exists, so an
                    // existing center is kept.
                    if (model.getStatsCenterPos() == null) {
                        model.setStatsCenterPos(new SimpleLocation(//
                                deviceLocation.getLatitude(), deviceLocation.getLongitude()));
                    }

                }
            });

            U.forceNotify();

        } catch (Throwable e) {
            U.postToUIThreadAndWait(new RunnableX() {

                @Override
                public void runx() {
                    model.setGlobalServicesDetectionStatus(104);
                }
            });

            // Records the failure time, which blocks new attempts for the helper's retry interval,
            // and clears the in-progress flag.
            helper.onTaskCompletedError();

            // Rethrown after the cleanup so the base task still sees the failure.
            throw e;
        }

        // Success is reported only after the model writes and forceNotify have finished without
        // throwing; this location becomes the baseline for the distance check.
        helper.onTaskCompletedOk();
        return null;
    }
}
