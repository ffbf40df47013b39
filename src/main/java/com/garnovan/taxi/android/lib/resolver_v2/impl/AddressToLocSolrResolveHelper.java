/*
 * Resolves a place name through the request's Solr resolver. It searches the bean's service area
 * and, in end-point mode, also area id -1, then passes the combined results to
 * CommonResolveUtil.fillInAddressSolr with invalid addresses filtered. Failures are handled by
 * AbstractResolveHelper under the "[solr_atol_web_d]" channel.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.easytaxi.services.mappmodel.MSolrBean;

import java.util.ArrayList;
import java.util.List;
import com.garnovan.core.lib.ResolveLocAddressRequest;

public class AddressToLocSolrResolveHelper extends AbstractResolveHelper {

	AddressToLocSolrResolveHelper() {
		super();
		this.errorChannel = "[solr_atol_web_d]";
	}

	@Override
	protected void resolveImpl(LocAddressBeanImpl lab) throws Exception {

		List<MSolrBean> solrResults = new ArrayList<MSolrBean>();

		// search within the lab's service area first
		appendResults(solrResults, lab, lab.searchAreaServiceID);

		// in this search mode, also search without an area restriction
		if (lab.lar.searchByNameMode == ResolveLocAddressRequest.SEARCH_BY_NAME_MODE_ORDER_END_POINT) {
			appendResults(solrResults, lab, -1);
		}

		boolean filterInvalidAddresses = true;
		CommonResolveUtil.fillInAddressSolr(lab, solrResults, filterInvalidAddresses, 303);
	}

	private void appendResults(List<MSolrBean> toRet, LocAddressBeanImpl lab, int areaId) {
		MSolrBean[] solrBeansArr = lab.lar.taxistartsSolrResolver.doGeocoding(lab.getLocationName(), areaId);
		// A null array from doGeocoding adds nothing, so the other search can still supply
		// results.
		if (solrBeansArr == null) {
			return;
		}
		for (MSolrBean m : solrBeansArr) {
			toRet.add(m);
		}
	}

}
