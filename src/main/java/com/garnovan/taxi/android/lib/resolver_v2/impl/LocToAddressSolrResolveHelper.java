/*
 * Runs the Solr reverse-geocoding proxy on a fresh copy of the caller's bean, then copies the
 * outcome back and hands over the proxy's result list by reference.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

public class LocToAddressSolrResolveHelper implements IResolveHelper {

    private LocToAddressSolrResolveHelperProxy helperDirect = new LocToAddressSolrResolveHelperProxy(0);
    
    
    @Override
    public void resolveLab(LocAddressBeanImpl lab) {
        
        LocAddressBeanImpl helperlab = new LocAddressBeanImpl(lab);
        this.helperDirect.resolveLab(helperlab);
        
        lab.copyResolvedInfo(helperlab);
        // copyResolvedInfo does not carry result lists, so the list is passed on separately for
        // mergeAllAddresses.
        lab.allResultsTempList = helperlab.allResultsTempList;
    }

    
}
