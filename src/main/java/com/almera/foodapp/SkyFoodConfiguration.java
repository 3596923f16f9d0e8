/*
 * Builds a java.util.Locale from a language code alone, with no country or variant.
 */
package com.almera.foodapp;

import java.util.Locale;

public class SkyFoodConfiguration {

	/**
	 * Gives the locale of a language
	 * 
	 * @param String language ISO 639 language code, e.g. "ro"
	 * @return Locale
	 */
	public static Locale sGetLocale(final String language)
	{
		return new Locale(language);
	}
}
