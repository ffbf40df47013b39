/*
 * Changes the password on the server, stores it in preferences, and rebuilds the proxy credentials
 * from the stored values.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;

class Task_change_password extends Task_abstract_base<Object> {
    public Task_change_password(SingletonsHolder singletonsHolder, String password, IFinishTaskCallback<Object> callback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.password = password;
    }

    @Override
    protected Object runTask() throws Exception {
        // The server call comes first. If it throws, preferences and credentials keep the old
        // password and the callback receives an error.
        proxy.proxiChangePassword(password);
        preferences.setCustomerPassword(password);
        // Credentials are read back from preferences, so the login type and username stay as
        // stored.
        proxy.setCredentials(preferences.getCustomerLoginType(), preferences.getCustomerUsername(), preferences.getCustomerPassword());
        return null;
    }

    private String password;
}
