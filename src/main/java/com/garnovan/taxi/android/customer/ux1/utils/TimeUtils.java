/*
 * Converts between clock stamps and calendar periods for reports and schedules. calcPeriodInfo
 * turns a period type into a LocalReportPeriod. The "last N" types get only a label, while current
 * and previous month get a label plus an inclusive millisecond range, built by
 * calcMonthStartEndOffsets from the year and month that calcBaseTime returns. All calendar work
 * uses GregorianCalendar in the device default time zone and relies on its lenient rollover when a
 * month or day overflows. MinuteOfDayPack captures an instant, its minute of day and the start of
 * that minute, so other minutes of the same day can be turned into stamps.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	
	/**
	 * One shared formatter serves stampToString, using the default time zone and millisecond
	 * precision.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public static class MinuteOfDayPack {
		public final long nowServerGmtTime;
		public final long minuteStartServerGmtTime;
		public final int minuteFrom24HourDay;
		
		private MinuteOfDayPack(long nowServerGmtTime) {
			this.nowServerGmtTime = nowServerGmtTime;
			// Both derived values use the default time zone. At 14:37:25.500 local time, the start
			// is 14:37:00.000 and the minute of day is 877.
			this.minuteStartServerGmtTime = TimeUtils.calculateStampForStartOfCurrentMinuteOf24HoursDay(this.nowServerGmtTime);
			this.minuteFrom24HourDay = TimeUtils.calculateCurrentMinuteOf24HoursDay(this.nowServerGmtTime);
		}
		
		private static MinuteOfDayPack createForNow() {
			return new MinuteOfDayPack(U.convertDeviceRealtimeToServerGMTTime(SystemClock.elapsedRealtime()));
		}
		
		public long calculateTimeForStartOfAnotherMinute(int minuteFrom24HourDay) {
			// The offset may be negative and its magnitude is at most 1439, so the int product
			// stays in range. Going from minute 600 to minute 615 adds 15 * 60000 = 900000 ms to
			// the current minute's start.
			final int minuteFrom24HourDayOffset = minuteFrom24HourDay - this.minuteFrom24HourDay;
			// 60000 ms per minute
			return minuteStartServerGmtTime + (minuteFrom24HourDayOffset * 60000);
		}

		@Override
		public String toString() {
			return "[minute: " + minuteFrom24HourDay + ", start: " + stampToString(minuteStartServerGmtTime) + ", now: " + stampToString(nowServerGmtTime) + ", stamps: " + minuteStartServerGmtTime + " / " + nowServerGmtTime + "]";
		}
	}
	
	public static LocalReportPeriod calcPeriodInfoForFilter(int periodType, int filterMode) {
		LocalReportPeriod result = calcPeriodInfo(periodType);
		// Builds the period exactly as calcPeriodInfo does, then sets the filter mode on the
		// returned object.
		result.filterMode = filterMode;
		return result;
	}

	public static LocalReportPeriod calcPeriodInfo(int periodType) {
		// "last N" periods carry no time range
		if (periodType == LocalReportPeriod.PERIOD_LAST_10_TRIPS_ONLY) {
			final String periodRepresentation = TaxiCustomerApplication00.getApplication().getResources().getString(R.string.period_last_ten);
			return new LocalReportPeriod(periodType, periodRepresentation, null);
		}

		if (periodType == LocalReportPeriod.PERIOD_LAST_10) {
			final String periodRepresentation = TaxiCustomerApplication00.getApplication().getResources().getString(R.string.period_last_ten);
			return new LocalReportPeriod(periodType, periodRepresentation, null);
		}

		if (periodType == LocalReportPeriod.PERIOD_LAST_50) {
			final String periodRepresentation = TaxiCustomerApplication00.getApplication().getResources().getString(R.string.period_last_fifty);
			return new LocalReportPeriod(periodType, periodRepresentation, null);
		}

		if (periodType == LocalReportPeriod.PERIOD_LAST_100) {
			final String periodRepresentation = TaxiCustomerApplication00.getApplication().getResources().getString(R.string.period_last_hundred);
			return new LocalReportPeriod(periodType, periodRepresentation, null);
		}

		// Month periods are anchored to the current year and month from calcBaseTime; any type
		// other than current or previous month throws.
		final BaseYearMonthPack pack = calcBaseTime();
		
		int baseyear = pack.baseyear;
        int basemonth = pack.basemonth;

        // 80193: current month, 80194: previous month
        int offsetFromBaseMonth = 0;
        if (periodType == LocalReportPeriod.PERIOD_CURRENT_MONTH) {
            offsetFromBaseMonth = 0;
        } else if (periodType == LocalReportPeriod.PERIOD_PREV_MONTH) {
            offsetFromBaseMonth = -1;
        } else {
        	throw new RuntimeException("unexpected type in calcPeriodInfo [" + periodType + "]");
        }

        basemonth += offsetFromBaseMonth;
        // Normalizes the month into 0..11 by moving whole years. Base month 0 with offset -1
        // becomes -1, wraps to 11, and decrements the year.
        while (basemonth < 0) {
            basemonth += 12;
            baseyear--;
        }
        while (basemonth > 11) {
            basemonth -= 12;
            baseyear++;
        }
        
        String periodName = U.getMonthName(basemonth) + " " + baseyear;
		final LocalReportPeriod.LocalPeriodInfo timeInfoUtc = calcMonthStartEndOffsets(baseyear, basemonth);

        return new LocalReportPeriod(periodType, periodName, timeInfoUtc);
	}

	private static LocalReportPeriod.LocalPeriodInfo calcMonthStartEndOffsets(int baseyear, int basemonth) {
		Calendar currentMonthStartCalendar = new GregorianCalendar(baseyear, basemonth, 1);
		// basemonth + 1 may be 12; lenient GregorianCalendar rolls that over to January of the
		// next year, so December still gets its correct end.
		Calendar nextMonthStartCalendar = new GregorianCalendar(baseyear, basemonth + 1, 1);
		final long monthStartMillisFromEpochUTC = currentMonthStartCalendar.getTimeInMillis();
		// The end is one millisecond before the next month's local midnight, which makes the range
		// inclusive at both ends.
		final long monthEndMillisFromEpochUTC = nextMonthStartCalendar.getTimeInMillis() - 1;
		return new LocalReportPeriod.LocalPeriodInfo(monthStartMillisFromEpochUTC, monthEndMillisFromEpochUTC);
	}

	public static LocalReportPeriod calcStartEndOffsets(int periodType, int startyear, int startMonth, int startDay, int endyear, int endMonth, int endDay) {
		Calendar startCalendar;
		Calendar endCalendar;

		// If the start date is after the end date, the two are swapped so the range always runs
		// forward. The end day gets + 1 and then - 1 ms to cover the whole end day, with day
		// overflow rolling into the next month.
		if ((startyear > endyear) || ((startyear == endyear) && (startMonth > endMonth)) || ((startyear == endyear) && (startMonth == endMonth) && (startDay > endDay))) {
			startCalendar = new GregorianCalendar(endyear, endMonth, endDay);
			endCalendar = new GregorianCalendar(startyear, startMonth, startDay + 1);
		} else {
			startCalendar = new GregorianCalendar(startyear, startMonth, startDay);
			endCalendar = new GregorianCalendar(endyear, endMonth, endDay + 1);
		}

		final long dayStartMillisFromEpochUTC = startCalendar.getTimeInMillis();
		final long dayEndMillisFromEpochUTC = endCalendar.getTimeInMillis() - 1;
		String periodName = U.formatDateTimeInAppTz(dayStartMillisFromEpochUTC, "dd.MM.yyyy") + " - " + U.formatDateTimeInAppTz(dayEndMillisFromEpochUTC, "dd.MM.yyyy");
		final LocalReportPeriod.LocalPeriodInfo timeInfoUtc = new LocalReportPeriod.LocalPeriodInfo(dayStartMillisFromEpochUTC, dayEndMillisFromEpochUTC);
		return new LocalReportPeriod(periodType, periodName, timeInfoUtc);
	}

	public static FromToStampsPack calcStartEndOffsets(int year, int month) {
		final long yearStartMillisFromEpochUTC = new GregorianCalendar(year, 0, 1).getTimeInMillis();
		// Month 12 rolls over to January 1 of the next year, so this is the last millisecond of
		// the year; the month range is built the same way.
		final long yearEndMillisFromEpochUTC = new GregorianCalendar(year, 12, 1).getTimeInMillis() - 1;
		
		final long monthStartMillisFromEpochUTC = new GregorianCalendar(year, month, 1).getTimeInMillis();
		final long monthEndMillisFromEpochUTC = new GregorianCalendar(year, month + 1, 1).getTimeInMillis() - 1;
		
        final TimeZone currentTimeZone = TimeZone.getDefault();

        return new FromToStampsPack(
			yearStartMillisFromEpochUTC, yearEndMillisFromEpochUTC, monthStartMillisFromEpochUTC, monthEndMillisFromEpochUTC, 
			year, month, currentTimeZone);
	}

	public static long calcDayStartMillisForCurrentTZ(int year, int month, int dayOfMonth) {
		return new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
	}

	public static class FromToStampsPack {		
		public final long apiYearFromStamp;
		public final long apiYearToStamp;
		public final long apiMonthFromStamp;
		public final long apiMonthToStamp;
		
		public FromToStampsPack(
			long apiYearFromStamp, long apiYearToStamp, long apiMonthFromStamp, long apiMonthToStamp, 
			int currentYear, int currentMonth, 
			TimeZone currentTimeZone){
			this.apiYearFromStamp = apiYearFromStamp;
			this.apiYearToStamp = apiYearToStamp;
			this.apiMonthFromStamp = apiMonthFromStamp;
			this.apiMonthToStamp = apiMonthToStamp;
		}		
	}

	public static class BaseYearMonthPack {		
		public final int baseyear;
		public final int basemonth;
		public BaseYearMonthPack(int baseyear, int basemonth, long now, Calendar calendar, TimeZone tz){
			this.baseyear = baseyear;
			this.basemonth = basemonth;
			if (DevConstants.debugReportTimeConvertion) {
				// offset printed in hours
				L.warn("[BaseYearMonthPack] [" + this.baseyear + " / " + this.basemonth + " / " + tz.getID() + " / " + tz.getOffset(now) / 3.6E06F + " / " + tz.getOffset(now) + "] [" + 
					now + " / " + calendar + "]");
			}
		}
	}

	public static BaseYearMonthPack calcBaseTime() {
		// The current time is elapsedRealtime shifted by
		// DevConstants.serverGMTTimeOffsetFromElapsedRealtime. Its year and month are then read in
		// the device time zone.
		final long now = DevConstants.serverGMTTimeOffsetFromElapsedRealtime + SystemClock.elapsedRealtime();
		Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(now);

        final int baseyear = mCalendar.get(Calendar.YEAR);
        final int basemonth = mCalendar.get(Calendar.MONTH);
        final TimeZone tz = TimeZone.getDefault();
		return new BaseYearMonthPack(baseyear, basemonth, now, mCalendar, tz);
	}
	
	public static int calculateCurrentMinuteOf24HoursDay(long nowMsGmt) {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(nowMsGmt);
        // The result is in 0..1439; for example, 23:59 gives 23 * 60 + 59 = 1439.
        return mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE);
	}

	public static long calculateStampForStartOfCurrentMinuteOf24HoursDay(long nowMsGmt) {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(nowMsGmt);
        // Only seconds and milliseconds are cleared, so the stamp is the start of the same minute
        // in the same hour and day.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
	}

	public static MinuteOfDayPack createMinuteOfDayPackForNow() {
		return MinuteOfDayPack.createForNow();
	}

	public static void test(long nowMsGmt) {
		final MinuteOfDayPack pack = new MinuteOfDayPack(nowMsGmt);
		L.warn("[test] " + pack);
	}

	public static String stampToString(long stamp) {
		return dateFormat.format(stamp);
	}

	/**
	 * Passes fixed stamps and the current wall-clock time through test(long), one pack each.
	 */
	public static void test() {
		
		test(1511474399999L);
		test(1511474400000L);
		test(1511560799999L);
		test(1511560800000L);

		test(System.currentTimeMillis());
	}
	
}
