/*
 * Computes a route between two points on a worker thread and stores it in the model's current
 * order, but only if that order is still the one the task was created for. A static helper shared
 * by all route tasks controls when they run. execute asks the helper for permission, and a task
 * that arrives while another is running is parked. The parked task starts when the running one
 * reports its outcome. Each run reports success or error to the helper, which is what clears its
 * in-progress flag.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.Route;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.IRouteGenerator;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_resolve_route extends Task_abstract_base<Object>
{
    private static Task_resolve_route_check_helper helper = new Task_resolve_route_check_helper();

    private int           orderId;
    private SimpleLocation startPos;
    private SimpleLocation   endPos;
    private String        searchLang;
    private IRouteGenerator routeGenerator;

    public Task_resolve_route(SingletonsHolder singletonsHolder, int orderId, SimpleLocation sp, SimpleLocation ep)
    {
        super(singletonsHolder);
        this.orderId = orderId;
        this.startPos = sp;
        this.endPos = ep;
        // The language and generator are captured at construction, so later changes affect only
        // newly created tasks.
        this.searchLang = DevConstants.env_app_lang;
        this.routeGenerator = singletonsHolder.routeGenerator;
    }

    @Override
    public void execute()
    {
        if(!helper.onTaskStarting(this))
            return;

        super.execute();
    }

    @Override
    protected Object runTask() throws Exception
    {
        try
        {
            final Route route = routeGenerator.getRoute(startPos, endPos, searchLang);

            U.postToUIThreadAndWait(new RunnableX()
            {
                @Override
                public void runx()
                {
                    // The order may have changed while the route was computed; a stale route is
                    // dropped rather than written into another order.
                    if(isInSameOrder())
                        model.getLocalOrderServerInfo().setRoute(route);
                }
            });
        }
        catch(Throwable x)
        {
            U.postToUIThreadAndWait(new RunnableX()
            {
                @Override
                public void runx()
                {
                    if(isInSameOrder())
                        model.getLocalOrderServerInfo().setRoute(null);
                }
            });
            helper.onTaskCompletedError();
            throw x;
        }

        helper.onTaskCompletedOk();
        return null;
    }

    private boolean isInSameOrder()
    {
        int orderId = model.getLocalOrderServerInfo().getOrderId();
        return this.orderId == orderId;
    }
}
