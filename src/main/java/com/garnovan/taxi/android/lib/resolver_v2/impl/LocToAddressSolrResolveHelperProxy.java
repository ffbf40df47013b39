/*
 * Asks the request's Solr resolver to reverse-geocode the bean's coordinates, then passes the
 * answer, possibly null, to CommonResolveUtil.fillInAddressSolr with source code 303.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.easytaxi.services.mappmodel.MSolrBean;

class LocToAddressSolrResolveHelperProxy extends AbstractResolveHelper {

    LocToAddressSolrResolveHelperProxy(int proxyId) {
        this.errorChannel = "[solr_ltoa_web_d]"; 
    }

    
    @Override
    protected void resolveImpl(LocAddressBeanImpl lab) throws Exception {
        MSolrBean solrBean = lab.lar.taxistartsSolrResolver.doReverseGeocoding(lab.getLatitude(), lab.getLongitude());
        if (solrBean != null) {
            // Coordinates missing from the answer are filled with the queried point, so the result
            // is placed at the requested location.
            if (solrBean.getLatitude() == null) {
                solrBean.setLatitude(lab.getLatitude());
            }
            if (solrBean.getLongitide() == null) {
                solrBean.setLongitide(lab.getLongitude());
            }
        } 
        
        CommonResolveUtil.fillInAddressSolr(lab, solrBean, false, 303);
    }

    
}
