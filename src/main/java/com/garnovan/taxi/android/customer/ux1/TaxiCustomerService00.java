/*
 * Service that calls A.reportCommonEvent and L.warn on create and destroy, and serves local binds.
 * onBind returns one binder whose getService hands back this service instance for direct method
 * calls.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garnovan.core.lib.utils.L;

public class TaxiCustomerService00 extends Service {

    public TaxiCustomerService00() {
        L.warn("[TaxiCustomerService00] new");
    }

    @Override
    public void onCreate()
    {
        A.reportCommonEvent("service.onCreate");
        L.warn("[TaxiCustomerService00] onCreate");
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        A.reportCommonEvent("service.onDestroy");
        L.warn("[TaxiCustomerService00] onDestroy");
        super.onDestroy();
        // Runs after super.onDestroy; stopForeground(true) also removes any foreground
        // notification this service posted.
        stopForeground(true);
    }

    /**
     * Binder handed to local clients.
     */

    public class LocalTaxiDriverServiceBinder extends Binder {
        public Service getService() {
            // Return this service instance so clients can call its public methods
            return TaxiCustomerService00.this;
        }
    }

    /**
     * One binder per service instance, returned by every onBind call.
     */
    private final IBinder mBinder = new LocalTaxiDriverServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
