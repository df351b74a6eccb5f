package com.fennenex.lib.utils;

import java.util.Locale;

/**
 * The units for heights and weights: imperial (feet, pounds) in the countries that use them,
 * metric elsewhere.
 */
public enum UnitLocale {
	Metric, Imperial;

	public static UnitLocale getDefault() {
		String country = Locale.getDefault().getCountry();
		// United States, Liberia, Myanmar
		return country.equals("US") || country.equals("LR") || country.equals("MM") ? Imperial : Metric;
	}
}
