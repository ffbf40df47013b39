/*
 * Lets the user pick a start date and an end date and turns them into a from-to report period
 * through TimeUtils.calcStartEndOffsets. The last dates returned are kept in static fields, so
 * every later instance in the process starts at them. createView restores them, and getDialogData
 * saves them before computing the result.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.customer.lib.DialogType;

import net.simonvt.datepicker.DatePicker;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

public class DialogSelectFromToPeriod extends NormalDialogView
{
    private DatePicker          datePickerStart;
    private DatePicker          datePickerEnd;
    
    /**
     * Zero means no period has been picked yet; createView branches on lastStartYear alone.
     */
    private static int          lastStartYear;
    private static int          lastStartMonth;
    private static int          lastStartDate;
    
    private static int          lastEndYear;
    private static int          lastEndMonth;
    private static int          lastEndDate;

    DialogSelectFromToPeriod(
        final SingletonsHolder singletonsHolder,
        final int dialogZOrder,
        final IDialogActionListener dialogActionListener,
        final Context pactivityContext,
        final DialogManager dialogManager,
        final DialogType dialogType,
        final Object... otherParams)
    {
        super(
            singletonsHolder,
            dialogZOrder,
            dialogActionListener,
            pactivityContext,
            dialogManager,
            dialogType,
            otherParams);
    }
    
    @Override
    protected void createView(
        final IDialogActionListener dialogActionListener,
        final Object... otherParams)
    {
        // Inflates with the activity from MainActivityTmp instead of the context passed to the
        // constructor.
        activityContext = MainActivityTmp.getInstance();
        
        int id = R.layout.dialog_select_from_to_period;
        view = LayoutInflater.from(activityContext).inflate(id, null);
        
        view.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        
        datePickerStart = (DatePicker)view.findViewById(R.id.datePickerStart);
        datePickerEnd   = (DatePicker)view.findViewById(R.id.datePickerEnd);
        setupButtons(
            R.string.dialog_common_button_cancel_label,
            R.string.dialog_common_button_ok_label);
        
        // On first use, the start picker moves to day 1 of the month it already shows and the end
        // picker keeps its own date. For example, a picker showing the 17th of a month moves to
        // the 1st of that month.
        if (lastStartYear == 0)
        {
            datePickerStart.updateDate(datePickerStart.getYear(), datePickerStart.getMonth(), 1);
        }
        else
        {
            datePickerStart.updateDate(lastStartYear, lastStartMonth, lastStartDate);
            datePickerEnd.updateDate(lastEndYear, lastEndMonth, lastEndDate);
        }
    }
    
    @Override
    protected Object[] getDialogData()
    {
        // Saving here, before computing the period, is what lets the next dialog reopen on the
        // same dates.
        lastStartYear   = datePickerStart.getYear();
        lastStartMonth  = datePickerStart.getMonth();
        lastStartDate   = datePickerStart.getDayOfMonth();
        
        lastEndYear     = datePickerEnd.getYear();
        lastEndMonth    = datePickerEnd.getMonth();
        lastEndDate     = datePickerEnd.getDayOfMonth();
        
        // The picker values are passed as the picker reports them, with no adjustment.
        Object resultOfSelectFromToPeriodDialog = TimeUtils.calcStartEndOffsets(
            LocalReportPeriod.PERIOD_FROM_TO, 
            lastStartYear,
            lastStartMonth,
            lastStartDate,
            
            lastEndYear,
            lastEndMonth,
            lastEndDate);
        
        // Callers read the period result at index 0.
        return new Object[] { resultOfSelectFromToPeriodDialog };
    }

    
    @Override
    public String toString()
    {
        return "DialogSelectFromToPeriod";
    }
}
