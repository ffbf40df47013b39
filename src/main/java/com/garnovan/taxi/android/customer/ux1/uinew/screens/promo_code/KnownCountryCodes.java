/*
 * Static table of country name and dialling-code pairs, plus three default-country accessors. The
 * default code is read from row 0 of the table, but the language code and native name are fixed
 * literals. Editing the table therefore does not update them.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

/**
 * Country dialling codes offered by the phone number screen. Each row is {English name, code};
 * the first row is the default country.
 */
public class KnownCountryCodes {

	/**
	 * Index each row as [row][0] for the name and [row][1] for the code. Codes differ in length,
	 * from "+1" to "+421".
	 */
	public static final String[][] KNOWN_COUNTRY_CODES = {
		{"Bulgaria", "+359"},
		{"Austria", "+43"},
		{"Belgium", "+32"},
		{"Croatia", "+385"},
		{"Cyprus", "+357"},
		{"Czech Republic", "+420"},
		{"Denmark", "+45"},
		{"Estonia", "+372"},
		{"Finland", "+358"},
		{"France", "+33"},
		{"Germany", "+49"},
		{"Greece", "+30"},
		{"Hungary", "+36"},
		{"Iceland", "+354"},
		{"Ireland", "+353"},
		{"Italy", "+39"},
		{"Latvia", "+371"},
		{"Lithuania", "+370"},
		{"Luxembourg", "+352"},
		{"Malta", "+356"},
		{"Netherlands", "+31"},
		{"North Macedonia", "+389"},
		{"Norway", "+47"},
		{"Poland", "+48"},
		{"Portugal", "+351"},
		{"Romania", "+40"},
		{"Serbia", "+381"},
		{"Slovakia", "+421"},
		{"Slovenia", "+386"},
		{"Spain", "+34"},
		{"Sweden", "+46"},
		{"Switzerland", "+41"},
		{"Turkey", "+90"},
		{"United Kingdom", "+44"},
		{"United States", "+1"},
	};

	/**
	 * Follows the table. With the current first row it returns "+359", and reordering rows changes
	 * it.
	 */
	public static String DEFAULT_COUNTRY__CODE() {
		return KNOWN_COUNTRY_CODES[0][1];
	}

	public static String DEFAULT_COUNTRY__LANG() {
		return "bg";
	}

	public static String DEFAULT_COUNTRY__NATIVE_NAME() {
		return "\u0411\u044a\u043b\u0433\u0430\u0440\u0438\u044f";
	}
}
