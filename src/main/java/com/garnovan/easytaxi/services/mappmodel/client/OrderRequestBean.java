/*
 * Describes an order request: start and end locations, the area service id, a list of boolean
 * service parameters, tariff parameters, a note, resolved addresses and venue fields. Preferences
 * are kept as one string, orderPreferences, in the form name,value|name,value;
 * deserializeOrderPreferences parses it into a map, serializeOrderPreferences writes a map back,
 * and addOrderPreference chains the two to change one entry. serializeOrderparameters turns a
 * parameter list into the same pipe and comma format. addParameter stamps each new parameter with
 * the current areaServiceID, so that id should be set before parameters are added.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.ServiceTariffParametersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderRequestBean {

	private LocationBean start;

	private LocationBean end;
	
	private Integer areaServiceID;
	
	private ArrayList<AreaServiceParametersMBean> serviceParameters; 
	
	private ServiceTariffParametersBean serviceTariffParameters; 
	private String note;
	
	private String orderPreferences;
	
	private String startAddressResolved;
	
	private String endAddressResolved;
	
	private Boolean isVenueEndPoint;
	
	private String venueCode;

	/**
	 * Serialize order parameters to string
	 */
	public static String serializeOrderparameters(ArrayList<AreaServiceParametersMBean> serviceParameters2) {
		// serialize parameters to paramName,paramValue|paramName,paramValue(|..)

		StringBuilder sb = new StringBuilder();
		// Example: parameters (wifi,true) and (pet,null) give "wifi,true|pet,null"; an empty list
		// gives "", and the list itself must not be null because size() is called on it.
		for (int i = 0; i < serviceParameters2.size(); i++) {

			AreaServiceParametersMBean param = serviceParameters2.get(i);
			// A pipe goes before every entry but the first, so the result has no leading or
			// trailing separator.
			if (i != 0) {
				sb.append("|");
			}
			sb.append(param.getName());
			sb.append(",");
			sb.append(param.getValue());
		}
		return sb.toString();
	}

	
	public boolean addOrderPreference(String key, boolean value) {
		// A null or empty key is rejected with false, and orderPreferences stays as it was.
		if (key == null || key.isEmpty()) {
			return false;
		}
		// Serialize preference in orderPreferences
		Map<String, Boolean> parameters = this.deserializeOrderPreferences();

		// Deserializing returns null both when there are no preferences and when the string cannot
		// be parsed, so in either case the old content is dropped and only the new key is written.
		if (parameters == null || parameters.isEmpty()) {
			parameters = new HashMap<String, Boolean>();
		}

		// put replaces any earlier value for the same key, so each key appears at most once in the
		// result.
		parameters.put(key, value);

		// Entries are written in HashMap iteration order, so their order in the string can change
		// after each call.
		this.serializeOrderPreferences(parameters);
		
		return true;
	}


	public void addParameter(String name, Boolean value) {
		AreaServiceParametersMBean aPar = new AreaServiceParametersMBean();
		aPar.setName(name);
		aPar.setValue(value);
		aPar.setServiceID(this.areaServiceID);
		
		// serviceParameters starts null, so a new list is created on first use.
		if (this.serviceParameters == null) {
			this.serviceParameters = new ArrayList<AreaServiceParametersMBean>();
		}
		this.serviceParameters.add(aPar);
		
	}


	public Map<String, Boolean> deserializeOrderPreferences() {

		// A null or empty string yields null, not an empty map.
		if (this.orderPreferences == null || this.orderPreferences.isEmpty()) {
			return null;
		}

		try {

			Map<String, Boolean> retval = new HashMap<String, Boolean>();

			// The pipe is wrapped in a character class because split takes a regular expression,
			// where a bare | means alternation.
			String[] pairs = this.orderPreferences.split("[|]");

			for (String kvPair : pairs) {
				String[] split = kvPair.split(",");
				// skip malformed pairs and "null" values
				if (split.length == 2 && !"null".equalsIgnoreCase(split[1])) {
					// new Boolean gives true only for "true" in any letter case; any other text,
					// such as "yes", gives false. Example: "wifi,TRUE|pet,null|bad" parses to
					// {wifi=true}.
					retval.put(split[0], new Boolean(split[1]));
				}
			}

			// When no pair survives, null is returned rather than an empty map.
			if (retval.size() > 0) {
				return retval;
			}
		} catch (Exception ex) {

		}
		return null;
	}
	
	public Integer getAreaServiceID() {
		return areaServiceID;
	}
	
	public LocationBean getEnd() {
		return end;
	}

	public String getEndAddressResolved() {
		return endAddressResolved;
	}

	public Boolean getIsVenueEndPoint() {
		return isVenueEndPoint;
	}

	public String getNote() {
		return note;
	}

	public String getOrderPreferences() {
		return orderPreferences;
	}

	public ArrayList<AreaServiceParametersMBean> getServiceParameters() {
		return serviceParameters;
	}

	public ServiceTariffParametersBean getServiceTariffParameters() {
		return serviceTariffParameters;
	}

	public LocationBean getStart() {
		return start;
	}

	public String getStartAddressResolved() {
		return startAddressResolved;
	}

	public String getVenueCode() {
		return venueCode;
	}

	public void serializeOrderPreferences(Map<String, Boolean> parameters) {
		// serialize parameters to paramName,paramValue|paramName,paramValue(|...)
		if (parameters != null && !parameters.isEmpty()) {
			boolean firstRun = true;
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Boolean> oneParam : parameters.entrySet()) {
				// firstRun keeps the pipe off the front; a null value is written as the text
				// "null", which deserializing later skips.
				if (firstRun) {
					firstRun = false;
					sb.append(oneParam.getKey());
					sb.append(",");
					sb.append(oneParam.getValue());
					continue;
				}

				sb.append("|");
				sb.append(oneParam.getKey());
				sb.append(",");
				sb.append(oneParam.getValue());
			}
			this.orderPreferences = sb.toString();
		}
	}

	public void setAreaServiceID(Integer areaServiceID) {
		this.areaServiceID = areaServiceID;
	}

	public void setEnd(LocationBean end) {
		this.end = end;
	}

	public void setEndAddressResolved(String endAddressResolved) {
		this.endAddressResolved = endAddressResolved;
	}

	public void setIsVenueEndPoint(Boolean isVenueEndPoint) {
		this.isVenueEndPoint = isVenueEndPoint;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOrderPreferences(String orderPreferences) {
		this.orderPreferences = orderPreferences;
	}

	public void setServiceParameters(
			ArrayList<AreaServiceParametersMBean> arrayList) {
		this.serviceParameters = arrayList;
	}

	public void setServiceTariffParameters(
			ServiceTariffParametersBean serviceTariffParameters) {
		this.serviceTariffParameters = serviceTariffParameters;
	}

	public void setStart(LocationBean start) {
		this.start = start;
	}

	public void setStartAddressResolved(String startAddressResolved) {
		this.startAddressResolved = startAddressResolved;
	}

	public void setVenueCode(String venueCode) {
		this.venueCode = venueCode;
	}

	@Override
	public String toString() {
		// toString prints areaServiceID under the label serviceAreaID and leaves out the note,
		// preferences, resolved addresses and venue fields.
		return "OrderRequestBean [start=" + start + ", end=" + end
				+ ", serviceAreaID=" + areaServiceID + ", serviceParameters="
				+ serviceParameters + ", serviceTariffParameters="
				+ serviceTariffParameters + "]";
	}

	
}
