/*
 * Lookup backend: forward geocoding returns several matches for an address within an area service,
 * and reverse geocoding returns one match for coordinates.
 */
package com.garnovan.core.lib;

import com.garnovan.easytaxi.services.mappmodel.MSolrBean;

public interface TaxistartsSolrResolver {
	public MSolrBean[] doGeocoding(String address, int areaServiceId);
    public MSolrBean doReverseGeocoding(double latitude, double longitude);
}
