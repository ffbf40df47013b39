/*
 * Resolves a place name to locations with the platform Geocoder and adds city and country text to
 * each query, taken from a reverse lookup of the request's own coordinates. resolveImpl first
 * makes sure a Geocoder exists for the current search language and only then builds suffixes,
 * because suffix regeneration itself calls the Geocoder. The reverse lookup is cached and repeated
 * only when a request's position is 10000 or more away from the cached one, as measured by
 * CommonResolveUtil.distanceBetween. One forward query runs per suffix, and all results are joined
 * and passed to CommonResolveUtil.fillInAddress with invalid addresses filtered.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import android.location.Address;
import android.location.Geocoder;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.garnovan.core.lib.ResolveLocAddressRequest;

// android service
public class AddressToLocAndroidServiceResolveHelper extends AbstractResolveHelper {

	private Geocoder geocoder;
	private String getcoderSearchLang;

	/**
	 * The bean whose coordinates produced the current suffix lists; it stays null until the first
	 * reverse lookup returns.
	 */
	private LocAddressBeanImpl cityCountryLab;

	private String countryName = "";
	private String cityName = "";
	private List<String> suffixesStartPoint;
	private List<String> suffixesEndPoint;

	AddressToLocAndroidServiceResolveHelper() {
		super();
		this.errorChannel = "[geo_atol_and]";
	}

	@Override
	protected void resolveImpl(LocAddressBeanImpl lab) throws Exception {

		String lang = DevConstants.env_app_lang;
		if (DevConstants.env_def_fixed_geosearch_lang != null) {
			lang = DevConstants.env_def_fixed_geosearch_lang;
		}
		// The Geocoder is rebuilt whenever the effective language differs from the one it was
		// built for, so a language switch takes effect on the next request.
		if ((geocoder == null) || (!lang.equals(getcoderSearchLang))) { // init
			Locale locale = new Locale(lang);
			getcoderSearchLang = lang;
			geocoder = new Geocoder(lab.lar.context, locale);
		}

		List<String> suffixes = prepareSuffixes(lab);

		List<Address> addresses = new ArrayList<Address>();
		for (int i = 0; i < suffixes.size(); i++) {
			String searchStr = lab.getLocationName() + suffixes.get(i);
			preDebugLog(lang, searchStr);

			List<Address> addressesCurrent = geocoder.getFromLocationName(searchStr, lab.getRestrictionMaxResults());
			// A null result for one suffix is skipped, so the other suffixes can still add
			// results.
			if (addressesCurrent == null) {
				continue;
			}

			postDebugLog(addressesCurrent);
			addresses.addAll(addressesCurrent);
		}

		boolean filterInvalidAddresses = true;
		CommonResolveUtil.fillInAddress(lab, addresses, filterInvalidAddresses, 101);

	}

	private List<String> prepareSuffixes(LocAddressBeanImpl lab) throws Exception {
		regenerateSuffixes(lab);
		// End-point mode gets the end-point list, which can hold an extra country-only suffix;
		// every other mode uses the start-point list.
		List<String> toRet = (lab.lar.searchByNameMode == ResolveLocAddressRequest.SEARCH_BY_NAME_MODE_ORDER_END_POINT ? suffixesEndPoint : suffixesStartPoint);
		if (DevConstants.debugAddressSearchSufixes) {
			L.warn("** [resolve req] lab: [" + lab.getLocationName() + "], suffixes: " + toRet + ", searchByNameMode: " + lab.lar.searchByNameMode);
		}
		return toRet;
	}
	
	private void regenerateSuffixes(LocAddressBeanImpl lab) throws Exception {

		// not enough change in location?
		if (this.cityCountryLab != null) {
			float distance = CommonResolveUtil.distanceBetween(lab.getLatitude(), lab.getLongitude(), this.cityCountryLab.getLatitude(), this.cityCountryLab.getLongitude());
			if (10000f > distance) {
				return;
			}
		}

		// Cleared before the lookup, so a lookup with no results yields the empty suffix rather
		// than stale names.
		countryName = "";
		cityName = "";

		List<Address> addresses = geocoder.getFromLocation(lab.getLatitude(), lab.getLongitude(), lab.getRestrictionMaxResults());

		if ((addresses != null) && (addresses.size() > 0)) {
			countryName = CommonResolveUtil.nullToEmpty(addresses.get(0).getCountryName());
			cityName = CommonResolveUtil.nullToEmpty(addresses.get(0).getLocality());
		}

		// Reached only after getFromLocation returns. If it throws, the cache stays as it was and
		// the next call tries again.
		this.cityCountryLab = lab;
		this.suffixesStartPoint = new ArrayList<String>();
		this.suffixesEndPoint = new ArrayList<String>();

		if (countryName.length() == 0) {
			suffixesStartPoint.add("");
			suffixesEndPoint.add("");
		}
		else if (cityName.length() == 0) {
			suffixesStartPoint.add(" ," + countryName);
			suffixesEndPoint.add(" ," + countryName);
		}
		else {
			// Example: with city "Springfield" and country "Freedonia", the name "Main St" is
			// searched as "Main St ,Springfield ,Freedonia". In end-point mode it is also searched
			// as "Main St ,Freedonia".
			suffixesStartPoint.add(" ," + cityName + " ," + countryName);
			suffixesEndPoint.add(" ," + cityName + " ," + countryName);
			suffixesEndPoint.add(" ," + countryName);
		}

	}

	private void preDebugLog(String lang, String searchStr) {
		if (!DevConstants.debugGeoResultsDetails) {
			return;
		}
		L.log("[geocode] resolveAddressToLoc - enter [" + lang + " / " + searchStr + "]");
	}

	private void postDebugLog(List<Address> addressesCurrent) {
		if (!DevConstants.debugGeoResultsDetails) {
			return;
		}
		L.log(errorChannel + " addresses.length: " + addressesCurrent.size());
		for (int j = 0; j < addressesCurrent.size(); j++) {
			L.log(errorChannel + " addresses[" + j + "] => " + addressesCurrent.get(j));
		}
	}

}
