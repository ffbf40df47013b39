/*
 * Runs location-to-address lookups through a fixed chain, the Solr helper first and the platform
 * Geocoder second, stopping at the first helper that finishes with at least one result. Each
 * helper works on its own fresh bean. The first successful helper supplies the main address, every
 * helper's list is merged into the caller's bean, and the final status is set last. Any throwable
 * is caught and turned into RESOLVE_STATUS_ERROR_OTHER4.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.garnovan.core.lib.LocAddressBean;

public class LocToAddressCombinedResolveHelper implements IResolveHelper {
    
    /**
     * Counts resolveLab calls across all instances.
     */
    public static int counter = 0;
    
    /**
     * Order matters: earlier helpers win, and later ones run only when earlier ones fail or find
     * nothing.
     */
    private List<IResolveHelper> helpers = new ArrayList<IResolveHelper> ();
    
    public LocToAddressCombinedResolveHelper() {
        this.helpers.add(new LocToAddressSolrResolveHelper());
        this.helpers.add(new LocToAddressAndroidServiceResolveHelper());
    }
    
    @Override
    public void resolveLab(LocAddressBeanImpl lab) {
        
        
        // Stays the error code unless the main path reaches the status of the chosen helper.
        int finalResultCode = LocAddressBean.RESOLVE_STATUS_ERROR_OTHER4;
        try {
            LocToAddressCombinedResolveHelper.counter++;
            this.injectDelaysOrErrors();

            if (DevConstants.debugGeoRequests) {
                L.log("    [resolve req] lab: " + lab.getLatitude() + " x " + lab.getLongitude() );
            }

            LocAddressBeanImpl okResult = null;
            List<LocAddressBeanImpl> supportingresolvers = new ArrayList<LocAddressBeanImpl>();
            int okindex = -101;
            // Helpers are tried in order until one returns results
            for (int i = 0; i < this.helpers.size(); i++) {
                IResolveHelper helper = this.helpers.get(i);
                // A fresh bean per helper keeps one helper's partial output out of another's; the
                // list keeps them all for merging.
                LocAddressBeanImpl helperlab = new LocAddressBeanImpl(lab.lar);
                supportingresolvers.add(helperlab);

                helper.resolveLab(helperlab);

                if (DevConstants.debugGeoRequests) {
                    L.log("    [resolve req] done["+i+"] => " + helperlab + " / "+helperlab.getDebugString());
                }

                if (DevConstants.debugGeoResults) {
                    L.log("["+helperlab.getResolveStatus()+"] helperlab.getDebugStringNoDashes(): " + helperlab.getDebugStringNoDashes()); 
                }

                if ((helperlab.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_DONE) && (helperlab.getNumberOfResults() > 0)) {
                    break;
                }
            }

            // Finds the helper that stopped the loop above, if any, and its index.
            for (int i = 0; i < supportingresolvers.size(); i++) {
                LocAddressBeanImpl helperlab = supportingresolvers.get(i);
                if ((helperlab.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_DONE) && (helperlab.getNumberOfResults() > 0)) {
                    okindex = i;
                    okResult = helperlab;
                    break;
                }
            }

            // With no success, the first helper's bean, the Solr one, is reported, so its status
            // becomes the result; okindex -1 marks this case in the log.
            if (okResult == null) {
                okindex = -1;
                okResult = supportingresolvers.get(0);
            }
            
            finalResultCode = okResult.getResolveStatus();
            // Copying before merging matters, because mergeAllAddresses sets numberOfResults2 to
            // the sum over all helpers, and a later copy would replace it with the winner's count.
            lab.copyResolvedInfo(okResult);
            
            lab.mergeAllAddresses(supportingresolvers);

            
            lab.setDebugInfo("[N/A]");
            
            // A DONE status with a summed count of zero is only logged.
            if ((lab.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_DONE) && (lab.getNumberOfResults2() == 0)) {
                L.warn(" [zz_ltoa_common_res] strange case: "
                        + " getResolveStatus: " + lab.getResolveStatus()
                        + ", getNumberOfResults2: " + lab.getNumberOfResults2()
                        + ", lab: " + lab
                        + ", okindex: " + okindex
                        + ", oklab: " + okResult);
            }
        } catch (Throwable e) {
            
            finalResultCode = LocAddressBean.RESOLVE_STATUS_ERROR_OTHER4;
            try {
                // Errors thrown by injectDelaysOrErrors carry "dummydummy" and are logged only
                // while error injection is enabled.
                if (e.getMessage() != null && e.getMessage().indexOf("dummydummy") != -1) {
                    
                    if (DevConstants.addGeoOperationsErrors) {
                        L.warn("dummydummy in LocToAddressCombinedResolveHelper.resolveLocToAddress");
                    }
                } else {
             
                    L.warn("Throwable in LocToAddressCombinedResolveHelper.resolveLocToAddress", e);
                }
            } catch (Throwable e1) {
                // If logging itself fails, the status is still set before the throwable
                // propagates.
                lab.setResolveStatus(LocAddressBean.RESOLVE_STATUS_ERROR_OTHER4);
                throw e1;
            }
        }
        // Runs on both the success path and the caught-error path, and also restamps
        // resolveEndTime.
        lab.setResolveStatus(finalResultCode);
    }

    
    /**
     * Debug hooks: sleeps 3000 ms plus a random amount when delays are enabled, and throws an
     * IOException when errors are enabled and UC.randomInt(2) returns 0.
     */
    private void injectDelaysOrErrors() throws Exception {
        if (DevConstants.addGeoOperationsDelays) {
            UC.sleep(3000+UC.randomInt(1500));
        }
        if (DevConstants.addGeoOperationsErrors) {
            boolean nf = (UC.randomInt(2) == 0);
            if (nf) {
                throw new IOException("dummydummy");
            }
        }
    }
    
}
