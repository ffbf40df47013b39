/*
 * Service that only logs its lifecycle callbacks, with a "[zmon]" tag and its own name, while
 * leaving the real handling to the Service defaults. It refuses binding by returning null from
 * onBind.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garnovan.core.lib.utils.L;

public class TaxiAppMonitorService2 extends Service {

    /**
     * The constructor replaces "N/A" before any callback can run, so every log line carries
     * TaxiAppMonitorService2.
     */
    private String serviceDebugPrefix = "N/A";

    public TaxiAppMonitorService2() {
        this.serviceDebugPrefix = "TaxiAppMonitorService2";
    }

    // <<< LIFE-CYCLE
    
    @Override
    public void onCreate() {
        super.onCreate();
        logg("onCreate");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logg("onStartCommand - enter [intent: " + intent + ", flags: " + flags + ", startId: " + startId + "]");
        
        // The default result is returned unchanged, so restart behaviour stays as the Service base
        // class sets it; only the logging around it is added.
        int superOnStartCommandResult = super.onStartCommand(intent, flags, startId);
        
        logg("onStartCommand - done: " + superOnStartCommandResult);

        return superOnStartCommandResult;
    }

    @Override
    public IBinder onBind(Intent intent) {
        logg("onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        // Logging both before and after the super call shows in the log whether super.onDestroy
        // returned.
        logg("onDestroy - 1");
        super.onDestroy();
        logg("onDestroy - 2");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logg("onTaskRemoved - 1");
        super.onTaskRemoved(rootIntent);
        logg("onTaskRemoved - 2");
        
    }
    
    // >>>

    private void logg(String msg) {
        L.warn("[zmon] " +
                "[" + serviceDebugPrefix + "]" +
                " " + msg);
    }


}
