/*
 * Turns geocoding results from three sources into a LocAddressBeanImpl: Android Address lists,
 * Google geocoding JSON responses, and MSolrBean lists. For each source, a public fillInAddress or
 * fillInAddressSolr method first runs a main-address step, then a list step. The main step sets
 * the result counts, the short and human address and, if asked, lat/lng. The list step appends
 * each result to lab.allResultsTempList as a LocAddressBeanFixed, with its distance to
 * lab.deviceLsb when that is set. It also fetches URL text through an ICommunicator in direct-only
 * or proxy-only mode, and normalizes address text before storing it.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import android.location.Address;
import android.location.Location;

import com.garnovan.core.lib.LocAddressBeanFixed;
import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.MSolrBean;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonResolveUtil {
	
	/**
	 * The main step runs first, so setNumberOfResults is called even when aList is null; the list
	 * step then returns early without adding anything.
	 */
	public static void fillInAddress(LocAddressBeanImpl lab, List<Address> aList, boolean withLocationInfo, int sourceCode) {
		extractMainAddress(lab, aList, withLocationInfo, sourceCode);
		extractAllAddresses(lab, aList, withLocationInfo, sourceCode);
	}

	/**
	 * Picks the first address with a street number, otherwise the first with only a street name.
	 * An address with either one counts toward the first figure passed to setNumberOfResults; the
	 * second figure is the full list size. Example: three addresses, one with a number, one with
	 * only a name, one with neither, give setNumberOfResults(2, 3), and the numbered one is
	 * chosen.
	 */
	private static void extractMainAddress(LocAddressBeanImpl lab, List<Address> aList, boolean withLocationInfo, int sourceCode) {
		if (aList == null) {
			lab.setNumberOfResults(0, 0);
			// return without fill in anything
			return;
		}

		int addressesWithAnyNumber = 0;
		Address addressAnyNummber = null;
		Address addressNoNummber = null;
		for (int i=0; i<aList.size(); i++) {
			Address a = aList.get(i);
			String streetNumber = a.getSubThoroughfare();
			String streetName = a.getThoroughfare();
			boolean hasStreetNumber = (streetNumber != null) && (streetNumber.trim().length() > 0);
			boolean hasStreetName = (streetName != null) && (streetName.trim().length() > 0);
			if (hasStreetNumber) {
				addressesWithAnyNumber++;
				if (addressAnyNummber == null) {
					addressAnyNummber = a;
				}
			} else if (hasStreetName) {
				addressesWithAnyNumber++;
				if (addressNoNummber == null) {
					addressNoNummber = a;
				}
			}
		}
		lab.setNumberOfResults(addressesWithAnyNumber, aList.size());

		// choose main address:
		Address mainChosenAddress;
		if (addressAnyNummber != null) {
			mainChosenAddress = addressAnyNummber;
		} else {
			mainChosenAddress = addressNoNummber;
		}

		// When no address has a street name or number, only the counts are set; the resolved
		// address and location are left untouched.
		if (mainChosenAddress == null) {
			// no good option
			return;
		}

		String humanAddress = mainChosenAddress.getAddressLine(0);
		String streetName = mainChosenAddress.getThoroughfare();
		String streetNumber = mainChosenAddress.getSubThoroughfare();
		{
			if (humanAddress == null) {
				humanAddress = "";
			}
			if (streetName == null) {
				streetName = "";
			}
			if (streetNumber == null) {
				streetNumber = "";
			}
			if (!humanAddress.startsWith(streetName)) {
				L.warn("[geocode] (!humanAddress.startsWith(streetName))"
						+ " [lab: " + lab 
					 + "] [" + streetName + " / " + streetNumber + "] [" + humanAddress + "]"
					 + ", address: " + mainChosenAddress);
			}
		}
		String streetNumber2 = "";
		if (streetName.length() > 0 && humanAddress.startsWith(streetName)) {
			streetNumber2 = humanAddress.substring(streetName.length()).trim();
		}
		if (streetNumber.length() == 0 && streetNumber2.length() > 0) {
			streetNumber = streetNumber2;
		} else if (streetNumber.length() > 0 && !streetNumber.equals(streetNumber2)) {
			L.warn("[geocode] (streetNumber.length() > 0 && !streetNumber.equals(streetNumber2))"
					+ " [" + streetNumber + " / " + streetNumber2 + "]"
					+ " - lab: "
					+ lab);
		}

		lab.setResolvedAddressInfo(
			postProcessResolvedAddress(
					buildShortAddress(streetName.trim(), streetNumber.trim())), 
			humanAddress);

		// lat + lng:
		if (withLocationInfo) {
			double lat = mainChosenAddress.getLatitude();
			double lng = mainChosenAddress.getLongitude();
			lab.setResolvedLocInfo(lat, lng);
		}
	}

	/**
	 * Adds one LocAddressBeanFixed per address, even for addresses with neither street name nor
	 * number, which are flagged as not a street result. All address lines are joined with ", "
	 * into the human text.
	 */
	private static void extractAllAddresses(LocAddressBeanImpl lab, 
			List<Address> addresses, boolean withLocationInfo, int sourceCode) {
		if (addresses == null) {
			return;
		}
		
		for (int i=0; i<addresses.size(); i++) {
			Address a = addresses.get(i);
			String streetNumber = a.getSubThoroughfare();
			String streetName = a.getThoroughfare();
			boolean hasStreetNumber = (streetNumber != null) && (streetNumber.trim().length() > 0);
			boolean hasStreetName = (streetName != null) && (streetName.trim().length() > 0);

			boolean isStreetResult = hasStreetNumber || hasStreetName;
			
			String humanAddress = "";
			for (int j=0; j<=a.getMaxAddressLineIndex(); j++) {
				if (j > 0) {
					humanAddress += ", ";
				}
				humanAddress += a.getAddressLine(j);
			}
			
			humanAddress = postProcessResolvedAddress(humanAddress);
			
			LocAddressBeanFixed laf = 
					new LocAddressBeanFixed(a.getLatitude(), a.getLongitude(), 
							humanAddress, isStreetResult, sourceCode);
			
			// Distance in meters from the device location, set only when deviceLsb is present.
			LocSourceBean lsb = lab.deviceLsb;
			if (lsb != null) {
				laf.distanceToDeviceLocation = distanceBetween(
						lsb.getLatitude(), lsb.getLongitude(), 
						laf.getLatitude(), laf.getLongitude());
			}
			lab.allResultsTempList.add(laf);
		}
	}

	/**
	 * Same order as the Address version. The main step throws on REQUEST_DENIED, OVER_QUERY_LIMIT
	 * or any status other than OK, so the list step runs only for OK or ZERO_RESULTS, and
	 * ZERO_RESULTS adds nothing.
	 */
	public static void fillInAddress(boolean tryAgain, LocAddressBeanImpl lab, 
			JSONObject jsonObject, boolean withLocationInfo, String url, int sourceCode) throws JSONException, IOException {
		extractMainAddress(tryAgain, lab, jsonObject, withLocationInfo, url, sourceCode);
		extractAllAddresses(lab, jsonObject, withLocationInfo, url, sourceCode);
	}

	private static void extractMainAddress(boolean tryAgain,
			LocAddressBeanImpl lab, JSONObject jsonObject, boolean withLocationInfo, String url, int sourceCode) throws JSONException, IOException {
		
		// getString throws JSONException when status is missing.
		String statusStr = jsonObject.getString("status");

		if ("ZERO_RESULTS".equals(statusStr)) {
			lab.setNumberOfResults(0, 0);
			// return without fill in anything
			return;
		}

		String errorMsg = 
				jsonObject.optString("error_message", "");

		if ("REQUEST_DENIED".equals(statusStr)) {
			throw new IOException("REQUEST_DENIED" 
					+ " [" + errorMsg + "]");
		}

		// tryAgain only chooses the label at the start of the message. The three known quota texts
		// map to short tags, any other error_message is quoted in full, and the url argument is
		// appended.
		if ("OVER_QUERY_LIMIT".equals(statusStr)) {
			String divMode;
			if (tryAgain) {
				divMode = "OVER__KEY_QUERY_LIMIT";
			} else {
				divMode = "OVER__NO_KEY_QUERY_LIMIT";
			}
			if ("You have exceeded your daily request quota for this API.".equals(errorMsg)) {
				 divMode += " [daily_limit_case1]";
			} else if ("You have exceeded your daily request quota for this API. We recommend registering for a key at the Google Developers Console: https://console.developers.google.com/".equals(errorMsg)) {
				 divMode += " [daily_limit_case2]";
			} else if ("You have exceeded your daily request quota for this API. We recommend registering for a key at the Google Developers Console: https://console.developers.google.com/apis/credentials?project=_".equals(errorMsg)) {
				 divMode += " [daily_limit_case3]";
			} else {
				 divMode += " [" + errorMsg + "]";
			}
			throw new IOException(divMode 
					+ " [url: " + url + "]");
		}
		
		// any other status than OK is unexpected
		if (!"OK".equals(statusStr)) {
			L.warn("    ** bad json status [" + statusStr + "]");
			throw new RuntimeException("bad json status [" + statusStr + "]");
		}
		
		JSONArray resultsArray = 
				jsonObject.getJSONArray("results");
		
		// accepted result types, in order of preference
		String[] typeDetails = new String[]{
			"street_address", // preferred
			"route", 
			"airport", 
			"bus_station", 
			"transit_station", 
			"establishment", 
		};

		JSONObject[] foundObjects = new JSONObject[typeDetails.length];

		int addressesWithAnyNumber = 0;

		// Each result counts at most once, because of the break after its first matching type.
		// foundObjects[k] keeps only the first result of type k. Example: results typed [route],
		// [street_address], [locality] give a count of 2 of 3, with the second result at index 0
		// and the first at index 1.
		for (int i=0; i<resultsArray.length(); i++) {
			JSONObject addressObj = 
					resultsArray.getJSONObject(i);
			JSONArray typesArray =
					addressObj.getJSONArray("types");
			
			// count matching results and remember the first one of each type
			for (int k=0; k<typeDetails.length; k++) {
				if (isStringInArray(typeDetails[k], typesArray)) {
					addressesWithAnyNumber++;
					if (foundObjects[k] == null) {
						foundObjects[k] = addressObj;
					}
					break;
				}
			}
		}

		lab.setNumberOfResults(addressesWithAnyNumber, resultsArray.length());
		
		// choose main address
		JSONObject addressObj = null;
		// The lowest index found wins, so a street_address result beats an earlier route result.
		for (int k=0; k<foundObjects.length; k++) {
			if (foundObjects[k] != null) {
				addressObj = foundObjects[k];
				break;
			}
		}
		
		// With no accepted type, only the counts are set; nothing else is filled in and nothing is
		// thrown.
		if (addressObj == null) {
			L.warn("[geocode] (addressObj == null) Cannot find address in jsonObj: " + jsonObject);
			L.warn("[geocode] (addressObj == null) url: " + url);
			return;
		}

		// lat lng
		double lat;
		double lng;
		{
			// get lat/lng of the chosen address
			JSONObject geometryObject = 
					addressObj.getJSONObject("geometry");
			JSONObject locationObject = 
					geometryObject.getJSONObject("location");
			lat = 
					locationObject.getDouble("lat");
			lng = 
					locationObject.getDouble("lng");
		}

		// address
		{
			/*
			 * "address_components" : [
			      {
			         "long_name" : "4185",
			         "short_name" : "4185",
			         "types" : [ "street_number" ]
			      },
			      {
			         "long_name" : "Yagoda",
			         "short_name" : "Yagoda",
			         "types" : [ "route" ]
			      },
			      {
			         "long_name" : "Provadia",
			         "short_name" : "Provadia",
			         "types" : [ "locality", "political" ]
			      },
			      {
			         "long_name" : "Provadia",
			         "short_name" : "Provadia",
			         "types" : [ "administrative_area_level_3", "political" ]
			      },
			      {
			         "long_name" : "Razgrad",
			         "short_name" : "Razgrad Province",
			         "types" : [ "administrative_area_level_1", "political" ]
			      },
			      {
			         "long_name" : "Bulgaria",
			         "short_name" : "BG",
			         "types" : [ "country", "political" ]
			      }
			   ],
			 */

			JSONArray addressComponentArray = 
			addressObj.getJSONArray("address_components");

			String streetName = "";
			String streetNumber = "";
			
			// If several components carry street_number or route, the last one wins.
			for (int i=0; i<addressComponentArray.length(); i++) {
				
				JSONObject addressComponent =
						addressComponentArray.getJSONObject(i);
				
				JSONArray componentsArray =
						addressComponent.getJSONArray("types");

				String longName = addressComponent.getString("long_name");
				
				boolean isStreetNumber = isStringInArray("street_number", componentsArray);
				boolean isRoute = isStringInArray("route", componentsArray);
				// town and country are checked but not used
				isStringInArray("locality", componentsArray);
				isStringInArray("country", componentsArray);
				
				if (isStreetNumber) {
					streetNumber = longName;
				}
				if (isRoute) {
					streetName = longName;
				}
				
			} // next

			// build human locationName
			String humanAddress;
			// This human text is built from the components rather than formatted_address, and
			// unlike the short address it is not post-processed.
			if (streetNumber.length() > 0) {
				humanAddress = streetName + " " + streetNumber;
			} else {
				humanAddress = streetName;
			}

			lab.setResolvedAddressInfo(
					postProcessResolvedAddress(
							buildShortAddress(streetName, streetNumber)), 
					humanAddress);

			// lat+lng:
			if (withLocationInfo) {
				lab.setResolvedLocInfo(lat, lng);
			}
		}
	}

	/**
	 * Apart from ZERO_RESULTS, the status is not checked here. Each field is read with get calls,
	 * so a result missing types, geometry, location, address_components or formatted_address
	 * throws JSONException mid-loop. The results added before it stay in the list.
	 */
	public static void extractAllAddresses(LocAddressBeanImpl lab, JSONObject jsonObject,
			boolean withLocationInfo, String url, int sourceCode) throws JSONException, IOException {
		if ("ZERO_RESULTS".equals(jsonObject.getString("status"))) {
			return;
		}

		JSONArray resultsArray = 
				jsonObject.getJSONArray("results");

		String[] typeDetails = new String[]{
			"street_address",
			"route", 
			"airport", 
			"bus_station", 
			"transit_station", 
			"establishment", 
		};

		for (int i=0; i<resultsArray.length(); i++) {
			JSONObject addressObj = 
					resultsArray.getJSONObject(i);
			JSONArray typesArray =
					addressObj.getJSONArray("types");

			// a result is a street result when it has any of the accepted types
			boolean isStreetResult = false;
			// Uses the same accepted types as the main step, but a match only sets the flag; no
			// order of preference applies.
			for (int k=0; k<typeDetails.length; k++) {
				if (isStringInArray(typeDetails[k], typesArray)) {
					isStreetResult = true;
					break;
				}
			}

			JSONObject locationObject = 
					addressObj.getJSONObject("geometry").getJSONObject("location");
			double lat = locationObject.getDouble("lat");
			double lng = locationObject.getDouble("lng");

			// components are only checked for their expected fields
			JSONArray addressComponentArray = 
					addressObj.getJSONArray("address_components");
			for (int j=0; j<addressComponentArray.length(); j++) {
				JSONObject addressComponent =
						addressComponentArray.getJSONObject(j);
				JSONArray componentsArray =
						addressComponent.getJSONArray("types");
				addressComponent.getString("long_name");
				isStringInArray("locality", componentsArray);
				isStringInArray("country", componentsArray);
			}

			String humanAddress = postProcessResolvedAddress(addressObj.getString("formatted_address"));

			LocAddressBeanFixed laf = 
					new LocAddressBeanFixed(lat, lng, 
							humanAddress, isStreetResult, sourceCode);

			LocSourceBean lsb = lab.deviceLsb;
			if (lsb != null) {
				laf.distanceToDeviceLocation = distanceBetween(
						lsb.getLatitude(), lsb.getLongitude(), 
						laf.getLatitude(), laf.getLongitude());
			}
			lab.allResultsTempList.add(laf);
		}
	}

	/**
	 * Linear scan with an exact, case-sensitive match; an empty array gives false.
	 */
	private static boolean isStringInArray(String stringItem, JSONArray jsonArray) throws JSONException {
		for (int i=0; i<jsonArray.length(); i++) {
			if (stringItem.equals(jsonArray.getString(i))) {
				return true;
			}
		}
		return false;
	}

	public static String loadContentAsString(String errorChannel, ICommunicator communicator,
			String urlStr, boolean isProxyMode) throws IOException {
		return loadContentAsString(errorChannel, communicator, urlStr, null, isProxyMode);
	}
	
	public static String loadContentAsString(String errorChannel, ICommunicator communicator, String urlStr) throws IOException {
		return loadContentAsString(errorChannel, communicator, urlStr, null, false);
	}

	public static String loadContentAsString(String errorChannel, ICommunicator communicator, String urlStr, String postDataString) throws IOException {
		return loadContentAsString(errorChannel, communicator, urlStr, postDataString, false);
	}

	/**
	 * The overloads without isProxyMode use direct-only mode, and those without postDataString
	 * pass null. Proxy-only and direct-only modes leave no fallback to the other path at this
	 * level. The body is read from jp.r right after doProcessRequest returns.
	 */
	public static String loadContentAsString(String errorChannel, ICommunicator communicator, String urlStr, String postDataString, boolean isProxyMode) throws IOException {
		CommonRequestPack jp = new CommonRequestPack(urlStr, RequestMethod.GET);
		jp.postDataString = postDataString;
		jp.ownServerProtocol = true;
		jp.setResponseIsText(null);
		jp.logOnlySummaryForResponse = true;
		
		if (isProxyMode) {
			jp.allConnModes = CommonRequestPack.MODE_HTTP_PROXY_ONLY;
		} else {
			jp.allConnModes = CommonRequestPack.MODE_HTTP_DIRECT_ONLY;
		}
		jp.errorChannel = errorChannel;
		communicator.doProcessRequest(jp);
		return jp.r.content;
	}

	/**
	 * Location.distanceBetween writes the distance in meters into the first array element.
	 */
	public static float distanceBetween(double lat1, double lng1, double lat2, double lng2) {
		float[] result = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, result);
		return result[0];
	}
	
	/**
	 * Example: ("Yagoda", "4185") gives "Yagoda 4185"; a null or empty number gives just the name.
	 */
	private static String buildShortAddress(String streetName, String streetNumber) {
		String res = "" + streetName;
		if (streetNumber != null && streetNumber.length() > 0) {
			res += " " + streetNumber;
		}
		return res;
	}

	/**
	 * replaceAll takes regexes, but these patterns have no special characters, so they match
	 * literally, e.g. "улица Yagoda" becomes "ул. Yagoda". Both typographic quote marks become a
	 * plain double quote.
	 */
	private static String postProcessResolvedAddress(String humanAddress) {
		// shorten common street type words and normalize quotes
		String pp = 
				humanAddress
					.replaceAll("булевард", "бул.")
					.replaceAll("улица", "ул.")
					.replaceAll("bulevard", "blvd.")
					.replaceAll("ulitsa", "ul.")
					.replaceAll("„", "\"")
					.replaceAll("“", "\"")
					;
		return transliterateResolvedAddress(pp);
	}

	/**
	 * Text stays unchanged when the app language is "bg"; for any other language it goes through
	 * BulgarianTransliterationConstants.transliterate_bg_string.
	 */
	private static String transliterateResolvedAddress(String addressStr) {
		if ("bg".equals(DevConstants.env_app_lang)) {
			return addressStr;
		}
		
		return BulgarianTransliterationConstants.transliterate_bg_string(addressStr);
	}

	
	public static void fillInAddressSolr(LocAddressBeanImpl lab, MSolrBean bean,
			boolean withLocationInfo, int sourceCode) {
		extractMainAddressSolr(lab, bean, withLocationInfo, sourceCode);
	}

	/**
	 * Only the first bean decides the main address, even if it lacks coordinates and later beans
	 * have them. The list step, by contrast, skips beans without coordinates.
	 */
	public static void fillInAddressSolr(LocAddressBeanImpl lab, List<MSolrBean> list,
			boolean withLocationInfo, int sourceCode) {
		MSolrBean bean = ((list != null && list.size() > 0) ? list.get(0) : null);
		extractMainAddressSolr(lab, bean, withLocationInfo, sourceCode);
		extractAllAddressesSolr(lab, list, withLocationInfo, sourceCode);
	}

	private static void extractMainAddressSolr(LocAddressBeanImpl lab,
			MSolrBean bean, boolean withLocationInfo, int sourceCode) {

		// A missing bean, latitude or longitude counts as zero results; otherwise exactly one of
		// one is reported.
		if (bean == null || bean.getLatitude() == null || bean.getLongitide() == null) {
			lab.setNumberOfResults(0, 0);
			return;
		}

		lab.setNumberOfResults(1, 1);

		{
			// lat lng
			double lat = bean.getLatitude();
			double lng = bean.getLongitide();

			{
				// address
				String humanAddress = bean.getFormattedAddressShort();
				// The short address is the post-processed text, while the human address keeps the
				// bean's original text.
				lab.setResolvedAddressInfo(postProcessResolvedAddress(humanAddress), humanAddress);

				// lat+lng:
				if (withLocationInfo) {
					lab.setResolvedLocInfo(lat, lng);
				}
			}
		}
	}

	private static void extractAllAddressesSolr(LocAddressBeanImpl lab, 
			List<MSolrBean> solrList, boolean withLocationInfo, int sourceCode) {
		if (solrList == null || solrList.size() == 0) {
			return;
		}
		
		for (int i=0; i<solrList.size(); i++) {
			MSolrBean solrBean = solrList.get(i);
			if (solrBean.getLatitude() == null || solrBean.getLongitide() == null) {
				continue;
			}

			// Each Solr result that has coordinates is flagged as a street result.
			boolean isStreetResult = true;

			String humanAddress = solrBean.getFormattedAddressShort();
			humanAddress = postProcessResolvedAddress(humanAddress);
			
			LocAddressBeanFixed laf = 
					new LocAddressBeanFixed(solrBean.getLatitude(), solrBean.getLongitide(), 
							humanAddress, isStreetResult, sourceCode);

			LocSourceBean lsb = lab.deviceLsb;
			if (lsb != null) {
				laf.distanceToDeviceLocation = distanceBetween(
						lsb.getLatitude(), lsb.getLongitude(), 
						laf.getLatitude(), laf.getLongitude());
			}
			lab.allResultsTempList.add(laf);
		}
	}

	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	public static String nullToEmpty(String s) {
	    return s == null ? "" : s;
	}
}
