/*
 * Describes one entry of the period popup as an immutable value. It pairs a LocalReportPeriod type
 * code with a label string resource and two drawables. The adapter draws the selected drawable
 * when the entry's type matches the current selection and the normal one otherwise. The static
 * arrays are ready-made lists for different screens, meant for AccountPeriodSelector.syncPeriods.
 * Each of them ends with the from-to entry, which opens a range dialog instead of computing the
 * period directly.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

public class ActivityMenuItemInfo
{
	/**
	 * Selection is matched by this value rather than by object identity. Entries from different
	 * arrays with the same type therefore count as the same selection.
	 */
	public final int type;
	/**
	 * String resource id of the row label, passed straight to TextView.setText.
	 */
	public final int textId;
	/**
	 * Drawable shown when this entry's type equals the selected period's type.
	 */
	public final int iconSelectedId;
	/**
	 * Drawable shown for every row that is not the selected one, including all rows when no
	 * selection is set.
	 */
	public final int iconNormalId;


	public ActivityMenuItemInfo(int type, int textId, int iconSelectedId, int iconNormalId)
	{
		this.type = type;
		this.textId = textId;
		this.iconSelectedId = iconSelectedId;
		this.iconNormalId = iconNormalId;
	}


	//
	//	CONSTANTS
	//

	public static final ActivityMenuItemInfo[] DEF_PERIODS =
	{
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_LAST_10, R.string.period_last_ten, R.drawable.icon_period_last10_a, R.drawable.icon_period_last10_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH, R.string.period_current_month, R.drawable.icon_period_curr_month_a, R.drawable.icon_period_curr_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_PREV_MONTH, R.string.period_prev_month, R.drawable.icon_period_prev_month_a, R.drawable.icon_period_prev_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_FROM_TO, R.string.period_from_to, R.drawable.icon_period_custom_a, R.drawable.icon_period_custom_b),
	};


	/**
	 * Three entries with no last-ten option: current month, previous month and from-to.
	 */
	public static final ActivityMenuItemInfo[] PERIODS_FOR_STATISTICS =
	{
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH, R.string.period_current_month, R.drawable.icon_period_curr_month_a, R.drawable.icon_period_curr_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_PREV_MONTH, R.string.period_prev_month, R.drawable.icon_period_prev_month_a, R.drawable.icon_period_prev_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_FROM_TO, R.string.period_from_to, R.drawable.icon_period_custom_a, R.drawable.icon_period_custom_b),
	};


	/**
	 * Same three types in the same order as PERIODS_FOR_STATISTICS, but built as separate
	 * instances.
	 */
	public static final ActivityMenuItemInfo[] PERIODS_FOR_TRIPS_STATISTICS =
	{
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH, R.string.period_current_month, R.drawable.icon_period_curr_month_a, R.drawable.icon_period_curr_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_PREV_MONTH, R.string.period_prev_month, R.drawable.icon_period_prev_month_a, R.drawable.icon_period_prev_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_FROM_TO, R.string.period_from_to, R.drawable.icon_period_custom_a, R.drawable.icon_period_custom_b),
	};


	/**
	 * Holds the same four types in the same order as DEF_PERIODS: last ten, current month,
	 * previous month and from-to.
	 */
	public static final ActivityMenuItemInfo[] PERIODS_FOR_HISTORY =
	{
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_LAST_10, R.string.period_last_ten, R.drawable.icon_period_last10_a, R.drawable.icon_period_last10_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH, R.string.period_current_month, R.drawable.icon_period_curr_month_a, R.drawable.icon_period_curr_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_PREV_MONTH, R.string.period_prev_month, R.drawable.icon_period_prev_month_a, R.drawable.icon_period_prev_month_b),
		new ActivityMenuItemInfo(LocalReportPeriod.PERIOD_FROM_TO, R.string.period_from_to, R.drawable.icon_period_custom_a, R.drawable.icon_period_custom_b),
	};
}
