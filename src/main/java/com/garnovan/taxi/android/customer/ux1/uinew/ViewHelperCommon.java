/*
 * Static helpers that turn trip and payment model values into display pieces. They pick drawable
 * ids from a payment instrument's type or a driver's beloved status, join text with string
 * resources looked up through the application context, and convert prices to minor units for
 * U.formatCurrencyText. The price formatters never throw: every failure, including a null trip,
 * yields the text N/A with a warning logged. Nothing here keeps state, so the methods can be
 * called in any order.
 */
package com.garnovan.taxi.android.customer.ux1.uinew;

import android.app.Activity;
import android.view.View;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class ViewHelperCommon
{
    /**
     * Types 1 and 2 get their own icons, and any other value keeps the default instrument icon. A
     * null pi throws NullPointerException since pi.type is read directly.
     */
    public static int getIconForPaymentInstrument(LocalPaymentInstrumentInfo pi)
    {
        int paymentInstrIconResId = R.drawable.icon_epay_type_def_instrument;

        switch (pi.type)
        {
            case 1:
                paymentInstrIconResId = R.drawable.icon_epay_type_epaybg_card;
                break;

            case 2:
                paymentInstrIconResId = R.drawable.icon_epay_type_epaybg_microaccount;
                break;
        }

        return paymentInstrIconResId;
    }

    /**
     * Same type mapping as getIconForPaymentInstrument but with the small icon variants, falling
     * back to the unknown mini icon.
     */
    public static int getMiniIconForPaymentInstrument(LocalPaymentInstrumentInfo pi)
    {
        int miniIconResId = R.drawable.icon_epay_type_mini_unknown;

        switch (pi.type)
        {
            case 1:
                miniIconResId = R.drawable.icon_epay_type_mini_epaybg_card;
                break;

            case 2:
                miniIconResId = R.drawable.icon_epay_type_mini_epaybg_microaccount;
                break;
        }

        return miniIconResId;
    }

    /**
     * Only the blacklist and favourite constants change the icon; any other status value gives the
     * none icon.
     */
    public static int getIconForBeloveStatus(int needBeloved)
    {
        int beloveDriverResId = R.drawable.icon_trip_driver_none;

        if (needBeloved == ServiceConstantsCore.CONST_BELOVED_STATUS_BLACKLIST)
        {
            beloveDriverResId = R.drawable.icon_trip_driver_blacklisted;
        } else if (needBeloved == ServiceConstantsCore.CONST_BELOVED_STATUS_FAVOURITE)
        {
            beloveDriverResId = R.drawable.icon_trip_driver_favlisted;
        }

        return beloveDriverResId;
    }

    /**
     * Mind the order: the second pair puts the resource text before secondPart. With firstPart 5,
     * secondPart 10 and resources reading km and min, the result is "5 km (min 10)".
     */
    public static String formatFourComponentString(String firstPart, int firstResId, String secondPart, int secondResId)
    {
        String ret = String.format("%s %s (%s %s)", firstPart,
                TaxiCustomerApplication00.getContext().getResources().getString(firstResId),
                TaxiCustomerApplication00.getContext().getResources().getString(secondResId), secondPart);

        return ret;
    }

    /**
     * Text first, then the resource string, separated by one space; the overload below reverses
     * the order.
     */
    public static String formatTwoComponentString(String firstPart, int secondPart)
    {
        String ret = String.format("%s %s", firstPart,
                TaxiCustomerApplication00.getContext().getResources().getString(secondPart));

        return ret;
    }

    public static String formatTwoComponentString(int firstPart, String secondPart)
    {
        String ret = String.format("%s %s",
                TaxiCustomerApplication00.getContext().getResources().getString(firstPart), secondPart);

        return ret;
    }

    /**
     * Turns a price in major units into minor units: "12.50" becomes 1250.0, then 1250, rounded to
     * the nearest cent. Returns "N/A" for a null price, unparseable text or any other
     * throwable, including a null o.
     */
    public static String formatPriceWithCurrency(TripHistoryBean o)
    {
        String ret = "N/A";

        String pricest = null;
        try
        {
            pricest = o.getPrice();
            if (pricest == null)
            {
                L.warn("(pricest == null) for order: " + o);

            } else
            {
                double dprice = 100 * Double.parseDouble(pricest);

                long price = Math.round(dprice);

                ret = U.formatCurrencyText(price);
            }

        } catch (Throwable x)
        {
            L.warn("x while trying to extract price [" + pricest + "], order [" + o + "]");
        }

        return ret;
    }

    /**
     * Same conversion as the TripHistoryBean overload, but the null-price warning carries a new
     * Throwable so the log shows the call stack. Math.round rounds halves up: "0.125" gives 12.5
     * and then 13.
     */
    public static String formatPriceWithCurrency(LocalTripHistoryInfo o)
    {
        String ret = "N/A";

        String pricest = null;
        try
        {
            pricest = o.getPrice();
            if (pricest == null)
            {
                L.warn("(pricest == null) for order: " + o, new Throwable());

            } else
            {
                double dprice = 100 * Double.parseDouble(pricest);

                long price = Math.round(dprice);

                ret = U.formatCurrencyText(price);
            }

        } catch (Throwable x)
        {
            L.warn("x while trying to extract price [" + pricest + "], order [" + o + "]");
        }

        return ret;
    }

    /**
     * Both null helpers trim non-null input, so " a " becomes "a"; they differ only in what they
     * return for null.
     */
    public static String nullToNA(String str)
    {
        return (str == null ? "N/A" : str.trim());
    }

    public static String nullToEmpty(String str)
    {
        return (str == null ? "" : str.trim());
    }

    public static void adjustLayoutForLogos(View parentView, Activity activity)
    {
        U.getStatusBarHeight(activity);
    }
}
