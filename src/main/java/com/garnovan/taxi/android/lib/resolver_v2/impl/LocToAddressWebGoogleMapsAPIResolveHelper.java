/*
 * Resolves coordinates to addresses through a direct Google geocoding helper, with retries on it
 * and an optional proxy attempt, each run on a fresh copy of the caller's bean. The direct
 * helper's installed key and the global DevConstants.googleGeocodingKey are shared state that this
 * code changes between attempts. The last attempt's outcome and result list end up in the caller's
 * bean.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.core.lib.LocAddressBean;

public class LocToAddressWebGoogleMapsAPIResolveHelper implements IResolveHelper {

    private LocToAddressWebGoogleMapsAPIResolveHelperProxy helperDirect = new LocToAddressWebGoogleMapsAPIResolveHelperProxy(0);
    private LocToAddressWebGoogleMapsAPIResolveHelperProxy helperProxy = new LocToAddressWebGoogleMapsAPIResolveHelperProxy(1);
    
    LocToAddressWebGoogleMapsAPIResolveHelper() {}
    
    @Override
    public void resolveLab(LocAddressBeanImpl lab) {
        // Counted once per call, however many retries follow.
        StatsHelper.incTotalRequests();
        
        LocAddressBeanImpl helperlab = new LocAddressBeanImpl(lab);
        this.helperDirect.resolveLab(helperlab);

        
        if (this.helperDirect.getGoogleGeocodingKey() == null) {
            
            // Without an installed key an invalid-key error is retried with a configured key
            if (helperlab.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT) {
                

                if (DevConstants.allGoogleGeocodingKeys != null) {
                    // Picks a random configured key into the global setting, so every later reader
                    // of DevConstants.googleGeocodingKey sees it too.
                    DevConstants.googleGeocodingKey = UC.randomElement(DevConstants.allGoogleGeocodingKeys);
                }
                
                if (DevConstants.googleGeocodingKey != null) {
                    
                    boolean workaroundOk = false;
                    String workaroundErrorInfo = "N/A";
                    
                    // The finally block logs the outcome even when installing the key or the retry
                    // throws; the throwable still leaves the method.
                    try {

                        this.helperDirect.installGoogleGeocodingKey(DevConstants.googleGeocodingKey);
                        helperlab = new LocAddressBeanImpl(lab);
                        this.helperDirect.resolveLab(helperlab);
                        
                        if (helperlab.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_DONE) {
                            workaroundOk = true;
                        } else {
                            workaroundErrorInfo = "getResolveStatus: " + helperlab.getResolveStatus();
                        }
 
                        
                    } finally {
                        
                        if (workaroundOk) {
                            L.warn("[geo_ltoa_workaround] workaround worked");
                        } else {
                            
                            L.warn("[geo_ltoa_workaround] workaround problem"
                                    + " [" + workaroundErrorInfo + "]");
                        }
                        
                    }

                }
            }

        } else if (helperlab.getResolveStatus() < 0) {
            // With a key installed, a negative status drops the key and retries once without it.
            this.helperDirect.resetGoogleGeocodingKey();
            helperlab = new LocAddressBeanImpl(lab);
            this.helperDirect.resolveLab(helperlab);
        }
        
        // The proxy helper runs only when the request allows it and the direct attempts still end
        // with a negative status.
        if (lab.lar.useProxyIfNeeded && helperlab.getResolveStatus() < 0) {
            helperlab = new LocAddressBeanImpl(lab);
            this.helperProxy.resolveLab(helperlab);
        }
        
        lab.copyResolvedInfo(helperlab);
        // The result list is passed on separately, since copyResolvedInfo does not carry it.
        lab.allResultsTempList = helperlab.allResultsTempList;
    }

    
}
