/*
 * Loads free-driver statistics and driver positions for a service around the stats center point,
 * and publishes them to the model's nearby-stats object on the UI thread. A static helper decides
 * whether a load is due. A refused task simply does not run, unlike the route task, which is
 * queued. The stats object is told when loading starts, finishes or fails, and U.forceNotify()
 * follows each of these steps. Success or failure is reported to the helper so its timers and
 * in-progress flag stay correct.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.DriverLocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.FreeDriversBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalNearbyStatsInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceDriversStatsInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_update_drivers_info extends Task_abstract_base<Object>
{
    // type
    private static Task_update_drivers_info_check_helper helper = new Task_update_drivers_info_check_helper();

    // static
    private static int curServiceId;

    private ICommunicator communicator;
    private LocSourceBean deviceLocation;
    private SimpleLocation statsCenterPos;
    private LocalNearbyStatsInfo nearbyStats;
    private int serviceId;

    public Task_update_drivers_info(SingletonsHolder singletonsHolder, int serviceId)
    {
        super(singletonsHolder);
        errorChannel = "Task_update_drivers_info";

        communicator = singletonsHolder.communicator;
        nearbyStats = model.getLocalNearbyStats();
        deviceLocation = model.getDeviceLocationLsb();
        // Location, center and stats object are taken from the model when the task is built;
        // execute and runTask use these references rather than reading the model again.
        statsCenterPos = model.getStatsCenterPos();

        // The static curServiceId remembers the last explicit id, so -1 reuses it: a task built
        // with 5, then one built with -1, both load service 5. Before any explicit id, it is 0.
        this.serviceId = serviceId;
        // -1: use the currently selected service
        if(serviceId == -1)
            this.serviceId = curServiceId;
        else
            curServiceId = serviceId;
    }

    @Override
    public void execute()
    {
        if(!helper.onTaskStarting(serviceId, deviceLocation, statsCenterPos, model, communicator))
            return;

        super.execute();
    }

    @Override
    protected Object runTask() throws Exception
    {
        try
        {
            // The locals are final so the anonymous runnables can capture them.
            final int serviceId = this.serviceId;
            final SimpleLocation statsCp = statsCenterPos;

            U.postToUIThreadAndWait(new RunnableX()
            {
                @Override
                public void runx()
                {
                    nearbyStats.onNearbyInfoLoading(serviceId);
                }
            });
            U.forceNotify();

            // Free-driver stats are fetched before driver positions, and either failing jumps to
            // the catch, so no partial result is published.
            FreeDriversBean freeDriversBean = proxy.proxiGetFreeDriversStats(serviceId, statsCp.getLatitude(),
                    statsCp.getLongitude());

            DriverLocationBean[] drivers = proxy.proxiGetDriversInArea(serviceId, statsCp.getLatitude(),
                    statsCp.getLongitude());

            final LocalServiceDriversStatsInfo stats = new LocalServiceDriversStatsInfo(serviceId,
                    statsCenterPos.getLatitude(), statsCenterPos.getLongitude(), freeDriversBean, drivers);

            U.postToUIThreadAndWait(new RunnableX()
            {
                @Override
                public void runx()
                {
                    nearbyStats.onNearbyInfoLoaded(stats);
                }
            });
            U.forceNotify();
        }
        catch(Throwable x)
        {
            final int serviceId = this.serviceId;

            U.postToUIThreadAndWait(new RunnableX()
            {
                @Override
                public void runx()
                {
                    nearbyStats.onNearbyInfoLoadError(serviceId);
                }
            });
            U.forceNotify();

            helper.onTaskCompletedError();
            throw x;
        }

        helper.onTaskCompletedOk();
        return null;
    }
}
