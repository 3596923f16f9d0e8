/*
 * Formats prices to two decimals with String.format, so the locale picks the decimal separator;
 * 31.0 becomes "31.00".
 */
package com.almera.foodapp;

import java.util.Locale;

public class SkyFoodTextFormatter {

	/**
	 * Formats a price with two decimals, as written in the given locale
	 * 
	 * @param double price
	 * @param Locale locale
	 * @return String formatted price
	 */
	public static String sFormatPrice(final double price, final Locale locale)
	{
		return String.format(locale, "%.2f", price);
	}
}
