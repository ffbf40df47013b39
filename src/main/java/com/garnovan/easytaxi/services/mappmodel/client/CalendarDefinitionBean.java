/*
 * Describes a named calendar made of time intervals and a set of selected weekdays, and defines
 * the DayOfWeek enum used for those days, with a lookup by number. The bean is Serializable and
 * mutable, and its interval collection starts non-null and stays so through its setter.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CalendarDefinitionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum DayOfWeek {
		MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(
				6), SUNDAY(7);

		/**
		 * Maps 1 to MONDAY through 6 to SATURDAY; every other int falls to the default branch and
		 * returns SUNDAY. So getDayOfWeek(7), getDayOfWeek(0) and getDayOfWeek(8) all give SUNDAY.
		 */
		public static DayOfWeek getDayOfWeek(int index) {
			switch (index) {
			case 1:
				return MONDAY;
			case 2:
				return TUESDAY;
			case 3:
				return WEDNESDAY;
			case 4:
				return THURSDAY;
			case 5:
				return FRIDAY;
			case 6:
				return SATURDAY;
			default:
				return SUNDAY;
			}
		}

		/**
		 * The number given in each constant's declaration, the same value that getDayOfWeek maps
		 * from.
		 */
		private int index;

		DayOfWeek(int index) {
			this.index = index;
		}
	}

	private Integer calendarDefinitionID;
	private String calendarDefinitionName;
	private Collection<CalendarTimeIntervalBean> calendarTimeIntervals = new ArrayList<CalendarTimeIntervalBean>();

	/**
	 * A HashSet, so adding a day twice keeps one entry, and iteration order is not tied to the
	 * order of the week.
	 */
	private Set<DayOfWeek> selectedDays = new HashSet<DayOfWeek>();

	public Integer getCalendarDefinitionID() {
		return calendarDefinitionID;
	}

	public String getCalendarDefinitionName() {
		return calendarDefinitionName;
	}

	public Collection<CalendarTimeIntervalBean> getCalendarTimeIntervals() {
		return calendarTimeIntervals;
	}

	/**
	 * @return the selectedDays
	 */
	public Set<DayOfWeek> getSelectedDays() {
		return selectedDays;
	}

	public void setCalendarDefinitionID(Integer calendarDefinitionID) {
		this.calendarDefinitionID = calendarDefinitionID;
	}

	public void setCalendarDefinitionName(String calendarDefinitionName) {
		this.calendarDefinitionName = calendarDefinitionName;
	}

	/**
	 * Replaces null with a new empty ArrayList, so getCalendarTimeIntervals returns a collection
	 * after any call to this setter. A non-null argument is stored as it is, not copied.
	 */
	public void setCalendarTimeIntervals(
			Collection<CalendarTimeIntervalBean> calendarTimeIntervals) {
		this.calendarTimeIntervals = calendarTimeIntervals != null ? calendarTimeIntervals
				: new ArrayList<CalendarTimeIntervalBean>();
	}

	/**
	 * @param selectedDays
	 *            the selectedDays to set
	 */
	public void setSelectedDays(Set<DayOfWeek> selectedDays) {
		this.selectedDays = selectedDays;
	}

	@Override
	public String toString() {
		return "CalendarDefinitionBean [calendarDefinitionID="
				+ calendarDefinitionID + ", calendarDefinitionName="
				+ calendarDefinitionName + ", calendarTimeIntervals="
				+ calendarTimeIntervals + ", selectedDays=" + selectedDays
				+ "]";
	}
}
