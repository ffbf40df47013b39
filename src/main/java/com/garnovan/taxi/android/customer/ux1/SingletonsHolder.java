/*
 * Bundles the app's shared services into one object whose fields are all final. The no-argument
 * constructor builds the application-level holder: it pulls most services from GuiceIngector,
 * creates the image fetcher, the view-action executor and the geocoding resolver itself, and
 * leaves the activity, dialog manager and activity proxy null. The two-argument constructor builds
 * an activity-level holder from an application holder. It reuses that holder's instances but asks
 * the injector again for a dialog manager and a tasks helper. In both constructors the init calls
 * come last, after every field has been assigned.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.app.Activity;
import android.app.Application;

import com.garnovan.core.lib.TaxistartsSolrResolver;
import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.core.lib.api.IRouteGenerator;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.reachability_manager.IReachabilityManager;
import com.garnovan.core.lib.api.ticker.ITicker;
import com.garnovan.easytaxi.services.mappmodel.MSolrBean;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.preferences.CustomerUXPreferences;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewActionExecutor;
import com.garnovan.taxi.android.customer.ux1.utils.PlaySound;
import com.garnovan.taxi.android.customer.ux1.utils.ShowToast;
import com.garnovan.taxi.android.customer.ux1.utils.cache.IImageFetcher;
import com.garnovan.taxi.android.customer.ux1.utils.cache_picasso.PicassoImageFetcherImpl;
import com.garnovan.taxi.android.guice_bind.GuiceIngector;
import com.garnovan.taxi.android.lib.lang.LangManager;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;
import com.garnovan.taxi.android.lib.os_tools.IOSTools;
import com.garnovan.taxi.android.lib.os_tools.OSToolsHelper;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;
import com.garnovan.taxi.customer.lib.ICommonHelper;

public class SingletonsHolder {

    // in part from App
    public final Application application;
    
    public final IReachabilityManager reachabilityManager;
    public final ITicker ticker;
    public final PlaySound playSound;
    public final ICommunicator communicator;
    public final IRouteGenerator routeGenerator;
    public final ILocSourceProvider locSourceProvider;
    public final IAddressLocResolveProvider addressLocResolveProvider;
    public final IOSTools osTools;
    public final IConfigProvider configProvider;
    public final IPreferences preferences;
    public final CustomerUXPreferences uxpreferences;
    
    public final IImageFetcher imageFetcher;
    
    // UI related
    public final Activity activityContext;
    public final IDialogManager dialogManager;

    public final TaxistartsSolrResolver taxistartsSolrResolver;

    // model
    public final Model model;

    // proxy to remote services
    public final ServiceProxy serviceProxy;
    public final ServiceProxy proxy; // same instance as "serviceProxy"

    // other helpers
    public final ITasksHelper tasksHelper;
    public final ICommonHelper commonHelper;
    public final ShowToast showToast;

    public final LangManager langManager;
    
    
    public final ViewActionExecutor viewActionExecutor;

    /**
     * Null in the application holder; in an activity holder it is the same object as
     * activityContext, typed as MainActivityTmp.
     */
    public final MainActivityTmp activityProxy;

    // for application
    public SingletonsHolder() {

       // The application holder has no activity, so code that needs activityContext, dialogManager
       // or activityProxy must be given an activity-level holder.
       this.activityContext = null;
       
        this.application = OmgApplication.getApplication();
        
        this.reachabilityManager = GuiceIngector.getInstance(IReachabilityManager.class);
        this.ticker = GuiceIngector.getInstance(ITicker.class);
        this.playSound = GuiceIngector.getInstance(PlaySound.class);
        this.communicator = GuiceIngector.getInstance(ICommunicator.class);
        this.routeGenerator = GuiceIngector.getInstance(IRouteGenerator.class);
        this.locSourceProvider = GuiceIngector.getInstance(ILocSourceProvider.class);
        this.addressLocResolveProvider = GuiceIngector.getInstance(IAddressLocResolveProvider.class);
        // Taken from OSToolsHelper rather than from the injector, unlike its neighbours.
        this.osTools = OSToolsHelper.getIOSTools();
        this.configProvider = GuiceIngector.getInstance(IConfigProvider.class);

        // pref
        this.preferences = GuiceIngector.getInstance(IPreferences.class);
        this.uxpreferences = GuiceIngector.getInstance(CustomerUXPreferences.class);
        
        this.dialogManager = null;
        
        // model
        this.model = GuiceIngector.getInstance(Model.class);

        // proxy to remote services
        this.serviceProxy = GuiceIngector.getInstance(ServiceProxy.class);
        this.proxy = serviceProxy;
        // Built once here around the shared proxy; activity holders copy this instance instead of
        // creating their own.
        this.taxistartsSolrResolver = new TaxistartsSolrResolverImpl(proxy);

        this.commonHelper = GuiceIngector.getInstance(ICommonHelper.class);
        // This tasksHelper is never initialised here; only the activity constructor calls init on
        // its own tasksHelper.
        this.tasksHelper = GuiceIngector.getInstance(ITasksHelper.class);
        this.showToast = GuiceIngector.getInstance(ShowToast.class);
        this.langManager = GuiceIngector.getInstance(LangManager.class);

        this.imageFetcher = new PicassoImageFetcherImpl();
        
        this.viewActionExecutor = new ViewActionExecutor();
        
        this.activityProxy = null;

        // Placed after all assignments because viewActionExecutor.init receives this holder;
        // called earlier, it would see null in every field not yet assigned.
        this.imageFetcher.init(application, communicator);
        this.viewActionExecutor.init(this);
    }

    // for activity
    public SingletonsHolder(Activity activityContext, SingletonsHolder holder) {

        this.activityContext = activityContext;

        // from 'holder'
        this.application = holder.application;
        
        this.reachabilityManager = holder.reachabilityManager;
        
        this.ticker = holder.ticker;
        this.playSound = holder.playSound;
        this.communicator = holder.communicator;
        this.routeGenerator = holder.routeGenerator;
        this.locSourceProvider = holder.locSourceProvider;
        this.addressLocResolveProvider = holder.addressLocResolveProvider;
        this.osTools = holder.osTools;
        this.configProvider = holder.configProvider;
        this.preferences = holder.preferences;
        this.uxpreferences = holder.uxpreferences;
        // Asked from the injector rather than copied, because each activity holder initialises its
        // dialog manager with itself.
        this.dialogManager = GuiceIngector.getInstance(IDialogManager.class);
        this.model = holder.model;
        this.serviceProxy = holder.serviceProxy;
        this.proxy = serviceProxy;
        this.taxistartsSolrResolver = holder.taxistartsSolrResolver;
        // Also asked from the injector instead of reusing holder.tasksHelper, so that it is
        // initialised with this activity-level holder.
        this.tasksHelper = GuiceIngector.getInstance(ITasksHelper.class);
        this.commonHelper = holder.commonHelper;
        this.showToast = holder.showToast;
        this.langManager = holder.langManager;
        this.imageFetcher = holder.imageFetcher;
        
        this.viewActionExecutor = holder.viewActionExecutor;

        // The cast throws ClassCastException for any other Activity, so this constructor accepts
        // only MainActivityTmp instances.
        this.activityProxy = (MainActivityTmp) activityContext;

        // Run last so that the dialog manager and the tasks helper see a fully assigned holder,
        // including activityProxy and themselves.
        this.dialogManager.init(this);
        this.tasksHelper.init(this);
    }

    //--------------------------------------------------------------------------
    private static class TaxistartsSolrResolverImpl implements TaxistartsSolrResolver {
        private final ServiceProxy serviceProxy;

        private TaxistartsSolrResolverImpl(ServiceProxy serviceProxy) {
            this.serviceProxy = serviceProxy;
        }

        @Override
        public MSolrBean doReverseGeocoding(double latitude, double longitude) {
            return serviceProxy.proxyReverseGeocoding(latitude, longitude);
        }
        
        @Override
        public MSolrBean[] doGeocoding(String address, int limit) {
            return serviceProxy.proxyGeocoding(address, limit);
        }
        
    }

}
