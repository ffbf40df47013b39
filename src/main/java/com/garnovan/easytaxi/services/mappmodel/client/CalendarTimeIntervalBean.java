/*
 * Serializable holder for one numbered time interval, given by a start and an end value of type
 * Long. Callers fill it through the no-argument constructor and the setters, and nothing here
 * checks that either bound is set or that the start comes before the end.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.io.Serializable;

public class CalendarTimeIntervalBean implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes earlier serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;


	private Integer calendarTimeIntervalID;
	private Long timeFrom;
	private Long timeTo;
	

	public CalendarTimeIntervalBean() {
	}
	

	public Integer getCalendarTimeIntervalID() {
		return calendarTimeIntervalID;
	}

	public Long getTimeFrom() {
		return timeFrom;
	}

	public Long getTimeTo() {
		return timeTo;
	}

	public void setCalendarTimeIntervalID(Integer calendarTimeIntervalID) {
		this.calendarTimeIntervalID = calendarTimeIntervalID;
	}

	public void setTimeFrom(Long timeFrom) {
		this.timeFrom = timeFrom;
	}

	public void setTimeTo(Long timeTo) {
		this.timeTo = timeTo;
	}

	@Override
	public String toString() {
		return "CalendarTimeIntervalBean [calendarTimeIntervalID=" + calendarTimeIntervalID + ", timeFrom=" + timeFrom + ", timeTo=" + timeTo + "]";
	}

}
