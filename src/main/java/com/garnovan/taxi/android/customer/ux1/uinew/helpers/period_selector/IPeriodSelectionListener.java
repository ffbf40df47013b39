/*
 * Single callback handing its listener the selected LocalReportPeriod.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector;

import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

public interface IPeriodSelectionListener {

	void periodSelected(LocalReportPeriod period);
}
