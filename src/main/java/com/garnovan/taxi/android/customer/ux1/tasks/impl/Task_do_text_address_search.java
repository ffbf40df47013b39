/*
 * Turns a listener-based address resolve into a blocking task. runTask starts the resolve with a
 * private listener, then checks a flag every 131 ms until the listener sets it. It returns the
 * bean that the resolve call itself returned. The flag is read and written under the task's own
 * lock, because the listener and the polling loop can run on different threads.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveListener;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;

class Task_do_text_address_search extends Task_abstract_base<Object> {
    public Task_do_text_address_search(SingletonsHolder singletonsHolder, ResolveLocAddressRequest lar, int progressMessageId, IFinishTaskCallback<Object> callback) {
        super(singletonsHolder, progressMessageId, callback);
        this.addressLocResolveProvider = singletonsHolder.addressLocResolveProvider;
        this.lar = lar;
    }

    /*
     * task impl
     */
    protected Object runTask() throws Exception {
        // The listener's own request and bean arguments are ignored. Only the bean returned here
        // reaches the callback.
        LocAddressBean lab = this.addressLocResolveProvider.asyncResolve(lar, resolveListener);
        // poll for self single resolve-listener asynchronous response
        while (true) {
            synchronized (this) {
                if (gotResolveDone) {
                    break;
                }
            }
            UC.sleep(131);
        }
        return lab;
    }

    /*
     * helper sync/async bridges
     */
    private void implonResolveDone(ResolveLocAddressRequest clar, LocAddressBean clab) {
        synchronized (this) {
            gotResolveDone = true;
        }
    }

    private IAddressLocResolveListener resolveListener = new IAddressLocResolveListener() {
        public void onResolveDone(ResolveLocAddressRequest eclar, LocAddressBean eclab) {
            implonResolveDone(eclar, eclab);
        }
    };

    private final ResolveLocAddressRequest lar;
    private IAddressLocResolveProvider addressLocResolveProvider;

    // synchronization state
    private boolean gotResolveDone;

}
