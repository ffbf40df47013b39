/*
 * Applies a list command to a driver through the proxy. Unless told otherwise, it then reloads the
 * favourite list and the blacklist, so the callback gets the status together with both lists.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverBelovedStatus;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;

class Task_update_driver_beloved_status extends Task_abstract_base<LocalDriversBelovedLists>
{
    private String driverId;
    private int listCommand;
    private int listType;
    /**
     * Only 101 is checked; any other value reloads the lists.
     */
    private int reloadMode;

    public Task_update_driver_beloved_status(SingletonsHolder singletonsHolder, String driverId, int listCommand,
            int listType, int reloadMode, IFinishTaskCallback<LocalDriversBelovedLists> callback)
    {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.driverId = driverId;
        this.listCommand = listCommand;
        this.listType = listType;
        this.reloadMode = reloadMode;
    }

    @Override
    protected LocalDriversBelovedLists runTask() throws Exception
    {
        String statusOk = proxy.proxiUpdateDriverListStatus(driverId, listCommand, listType);
        // The proxy's string answer is wrapped as the status for both outcomes below.
        LocalDriverBelovedStatus status = new LocalDriverBelovedStatus(statusOk);

        // 101: return only the status, without reloading the lists
        if(reloadMode == 101)
            return new LocalDriversBelovedLists(status);

        // Both lists are loaded one after the other, only after the update call returns; an
        // exception from either fails the whole task.
        DriverInfoBean[] favlist = proxy.proxiLoadDriverListFavlist();
        DriverInfoBean[] blacklist = proxy.proxiLoadDriverListBlacklist();

        return new LocalDriversBelovedLists(status, favlist, blacklist);
    }
}
