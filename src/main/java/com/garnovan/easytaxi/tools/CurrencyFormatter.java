package com.garnovan.easytaxi.tools;

import java.util.Locale;

public class CurrencyFormatter
{
	/**
	 * The amount (in currency units) with two decimals and a '.' mark, followed by the code if
	 * one is given: convert(12.5, "BGN") gives "12.50 BGN".
	 */
	public static String convert(double amount, String currencyCode)
	{
		String s = String.format(Locale.US, "%.2f", amount);
		return (currencyCode == null || currencyCode.length() == 0) ? s : s + " " + currencyCode;
	}
}
