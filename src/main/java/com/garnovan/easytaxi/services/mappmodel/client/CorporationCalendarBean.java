/*
 * Serializable holder for a calendar record with an ID, a name, a default flag and a collection of
 * definitions. The collection is never null: it starts as an empty ArrayList, and the setter
 * replaces a null argument with a fresh empty list, while the other fields may be null.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class CorporationCalendarBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer corporationCalendarID;
	/**
	 * Starts empty so a caller can add to the returned collection without calling the setter
	 * first.
	 */
	private Collection<CalendarDefinitionBean> calendarDefinitions = new ArrayList<>();
	private Boolean isDefault;
	private String corporationCalendarName;

	public CorporationCalendarBean() {
	}

	public Collection<CalendarDefinitionBean> getCalendarDefinitions() {
		return calendarDefinitions;
	}

	public Integer getCorporationCalendarID() {
		return corporationCalendarID;
	}

	public String getCorporationCalendarName() {
		return corporationCalendarName;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setCalendarDefinitions(Collection<CalendarDefinitionBean> calendarDefinitions) {
		// Example: setCalendarDefinitions(null) followed by getCalendarDefinitions() gives an
		// empty list; a non-null argument is kept as the same reference and is not copied.
		this.calendarDefinitions = (calendarDefinitions != null) ? calendarDefinitions : new ArrayList<>();
	}

	public void setCorporationCalendarID(Integer corporationCalendarID) {
		this.corporationCalendarID = corporationCalendarID;
	}

	public void setCorporationCalendarName(String corporationCalendarName) {
		this.corporationCalendarName = corporationCalendarName;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		return "CorporationCalendar [corporationCalendarID=" + corporationCalendarID + ", calendarDefinitions=" + calendarDefinitions + ", isDefault=" + isDefault + ", corporationCalendarName="
				+ corporationCalendarName + "]";
	}

}
