/*
 * Gives Guice the reachability manager. configure binds nothing, and the @Provides method builds
 * one ReachabilityManager per injector from the injected Context and a new default
 * ReachabilityConfig. A Context binding must come from another module in the same injector, or
 * injector creation fails.
 */
package com.garnovan.taxi.android.guice_bind.modules.reachability;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.garnovan.core.lib.api.net.reachability_manager.IReachabilityManager;
import com.garnovan.core.lib.api.net.reachability_manager.ReachabilityConfig;
import com.garnovan.taxi.android.lib.reachability.ReachabilityManager;

public class GuiceReachabilityModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    public IReachabilityManager getReachabilityManager(Context context) {
        ReachabilityConfig config = new ReachabilityConfig();
        ReachabilityManager manager = new ReachabilityManager();
        // Context and config are both set here, before the manager is handed out.
        manager.setContext(context);
        manager.setConfig(config);
        return manager;
    }

}
