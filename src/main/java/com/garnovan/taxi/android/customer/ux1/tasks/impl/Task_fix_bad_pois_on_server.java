/*
 * Repairs the user's saved POIs on the server in the background, with no dialog and no callback.
 * runTask walks the model's user POI list. For each user-type entry that needs fixing, it works on
 * a copy: a POI at latitude and longitude 0.0 is deleted on the server. Otherwise a blank server
 * name becomes "unknown", a missing resolved address is filled by a blocking address resolve, and
 * the copy is sent as an update. Each POI waits five seconds first, and errors are caught per POI,
 * so one failure does not stop the rest.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveListener;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

import java.util.List;

class Task_fix_bad_pois_on_server extends Task_abstract_base<Object> {
    public Task_fix_bad_pois_on_server(SingletonsHolder singletonsHolder) {
        super(singletonsHolder, 0, (IFinishTaskCallback<Object>) null);
        logg("task_init");
        this.addressLocResolveProvider = singletonsHolder.addressLocResolveProvider;
        // Keeps a reference to the model's list, so runTask iterates whatever that list holds when
        // it runs.
        this.localpois = singletonsHolder.model.getLocalPOIPack().localpois_user;
    }

    protected Object runTask() throws Exception {
        for (int i = 0; i < localpois.size(); i++) {
            LocalPOI lpoi = localpois.get(i);
            if (lpoi.type != LocalPOI.TYPE_USER_POI) {
                continue;
            }
            if (!lpoi.needFixing()) {
                continue;
            }
            // a copy is fixed and sent to the server, the local entry stays as it is
            LocalPOI newlpoi = new LocalPOI(lpoi, LocalPOI.TYPE_USER_POI);
            // devMode is false here, so updates are really sent to the server.
            fixPOI(newlpoi, false, lpoi);
        }
        return null;
    }

    private void fixPOI(LocalPOI lpoi, boolean devMode, LocalPOI oldlpoi) {
        // Spaces requests five seconds apart. With 4 POIs to fix, the task takes at least 20
        // seconds.
        U.sleep(5000);
        try {
            // Both coordinates exactly 0.0 mean the POI is only deleted, never renamed or
            // resolved.
            if ((lpoi.getLatitude() == 0.0) && (lpoi.getLongitude() == 0.0)) {
                fixPOI_delete_on_server(lpoi);
                return;
            }
            fixPOI_server_name(lpoi);
            fixPOI_resolve_address(lpoi);
            fixPOI_update_on_server(lpoi, devMode, oldlpoi);
        } catch (Throwable x) {
            L.warn("  ** x in fixPOI", x);
            L.warn("  ** x in fixPOI - lpoi: " + lpoi);
        }
    }

    private void fixPOI_server_name(LocalPOI lpoi) {
        String serverPOIName = lpoi.getServerPOIName();
        // Only a null or empty name is replaced. Any other name is kept.
        if (serverPOIName != null) {
            if (serverPOIName.length() > 0) {
                return;
            }
        }
        serverPOIName = "unknown";
        lpoi.setServerPOIName(serverPOIName);
    }

    private void fixPOI_resolve_address(LocalPOI lpoi) {
        String resolvedAddress = lpoi.getResolvedAddress();
        if (resolvedAddress != null) {
            if (resolvedAddress.length() > 0) {
                return;
            }
        }
        // Reset before each resolve, because this one flag is shared by every POI in the loop.
        this.gotResolveDone = false;
        logg("[" + lpoi.getServerPoiId() + "] enter - lpoi [" + lpoi + "]");
        // The request is built from the POI's own coordinates and the holder's resolver,
        // application and communicator.
        ResolveLocAddressRequest lar = new ResolveLocAddressRequest(singletonsHolder.taxistartsSolrResolver, lpoi.getLatitude(), lpoi.getLongitude(), singletonsHolder.application, singletonsHolder.communicator);
        logg("[" + lpoi.getServerPoiId() + "] call asyncResolve");
        LocAddressBean lab = this.addressLocResolveProvider.asyncResolve(lar, resolveListener);
        // Blocks this worker, checking every 131 ms, until the listener reports completion.
        while (true) {
            synchronized (this) {
                if (this.gotResolveDone) {
                    break;
                }
            }
            UC.sleep(131);
        }
        logg("[" + lpoi.getServerPoiId() + "] asyncResolve done - lab.getResolveStatus: " + lab.getResolveStatus());
        logg("[" + lpoi.getServerPoiId() + "] asyncResolve done - lab.getNumberOfResults: " + lab.getNumberOfResults());
        logg("[" + lpoi.getServerPoiId() + "] asyncResolve done - lab.getProcessedResolvedAddress: " + lab.getProcessedResolvedAddress());
        // Only status 12 with at least one result sets the address. Otherwise the address stays
        // empty and the update is still sent.
        if (!(lab.getResolveStatus() == 12)) {
            return;
        }
        if (lab.getNumberOfResults() == 0) {
            return;
        }
        resolvedAddress = lab.getProcessedResolvedAddress();
        lpoi.setResolvedAddress(resolvedAddress);
    }

    private void fixPOI_update_on_server(LocalPOI lpoi, boolean devMode, LocalPOI oldlpoi) {
        logg("[" + lpoi.getServerPoiId() + "] oldlpoi: " + oldlpoi);
        logg("[" + lpoi.getServerPoiId() + "] newlpoi: " + lpoi);
        // In devMode only the old and new values are logged and the server is not contacted.
        if (devMode) {
            return;
        }
        POIBean pb = U.createPOIBeanFromLocalPOI(lpoi);
        proxy.proxiUpdatePOI(pb);
        logg("[" + lpoi.getServerPoiId() + "] updated: " + lpoi);
    }

    private void fixPOI_delete_on_server(LocalPOI lpoi) {
        logg("[" + lpoi.getServerPoiId() + "] deletepoi: " + lpoi);
        int poiId = lpoi.getServerPoiId();
        // A POI without a positive server id is skipped with a log line.
        if (poiId <= 0) {
            logg("[" + lpoi.getServerPoiId() + "] (serverPoiId <= 0) in deletepoi [" + poiId + "]");
            return;
        }
        proxy.proxiDeletePOI(poiId);
        logg("[" + lpoi.getServerPoiId() + "] deleted: " + lpoi);
    }

    private void logg(String text) {
        L.warn("  * [bad poi] [fix] " + text);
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

    /**
     * Shared by every resolve in the loop, and guarded by the task's own lock.
     */
    private boolean gotResolveDone;
    private IAddressLocResolveProvider addressLocResolveProvider;
    private List<LocalPOI> localpois;
}
