/*
 * Writes diagnostic information to the log after an optional delay. This covers communicator
 * statistics, network status, file-system information, and a dump from the environment logger when
 * one is set.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.utils.NetworkMonitorHelper;

class Task_dump_env_info extends Task_abstract_base<Object> {
    public Task_dump_env_info(SingletonsHolder singletonsHolder, long taskStartupDelay) {
        super(singletonsHolder);
        this.taskStartupDelay = taskStartupDelay;
    }

    @Override
    protected Object runTask() throws Exception {
        // A delay of 0 or less starts at once. The sleep happens on the worker thread, after the
        // base class has already checked the queueing delay.
        if (this.taskStartupDelay > 0) {
            U.sleep(this.taskStartupDelay);
        }
        // The communicator is read from the application's global holder, not from the inherited
        // field.
        TaxiCustomerApplication00.getSingletonsHolder().communicator.dumpCommunicatonStats("dump");
        NetworkMonitorHelper.getNetworkStatus("dump");
        U.dumpFileSystemInfo();
        // Without an environment logger, only a warning with its null value is written.
        if (DevConstants.envInfoLogger == null) {
            L.warn("envInfoLogger: " + DevConstants.envInfoLogger);
        } else {
            DevConstants.envInfoLogger.dumpEnvInfo();
        }
        return null;
    }

    private final long taskStartupDelay;
}
