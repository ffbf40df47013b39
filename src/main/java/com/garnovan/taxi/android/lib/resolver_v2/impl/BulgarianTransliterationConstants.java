package com.garnovan.taxi.android.lib.resolver_v2.impl;

import java.util.Locale;

/**
 * Bulgarian Cyrillic to Latin by the official Streamlined System (Transliteration Act, 2009):
 * letter table below, and "ия" at the end of a word is written "ia" (България - Bulgaria).
 */
public class BulgarianTransliterationConstants {

	private static final String CYRILLIC = "абвгдежзийклмнопрстуфхцчшщъьюя";

	private static final String[] LATIN = {
			"a", "b", "v", "g", "d", "e", "zh", "z", "i", "y",
			"k", "l", "m", "n", "o", "p", "r", "s", "t", "u",
			"f", "h", "ts", "ch", "sh", "sht", "a", "y", "yu", "ya" };

	/**
	 * Other characters are kept. A capital gives a capitalized group ("Ж" - "Zh"), or an all-caps
	 * one inside an all-caps word ("ЖК" - "ZHK").
	 */
	public static String transliterate_bg_string(String str) {
		int len = str.length();
		StringBuilder sb = new StringBuilder(len + 8);
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			char lc = Character.toLowerCase(c);
			int idx = CYRILLIC.indexOf(lc);
			if (idx < 0) {
				sb.append(c);
				continue;
			}
			String lat = LATIN[idx];
			if (lc == 'я' && i > 0 && Character.toLowerCase(str.charAt(i - 1)) == 'и' && !isLetterAt(str, i + 1)) {
				lat = "a";
			}
			if (c != lc) {
				boolean allCaps = isUpperAt(str, i + 1) || (!isLetterAt(str, i + 1) && isUpperAt(str, i - 1));
				lat = allCaps ? lat.toUpperCase(Locale.ROOT) : Character.toUpperCase(lat.charAt(0)) + lat.substring(1);
			}
			sb.append(lat);
		}
		return sb.toString();
	}

	private static boolean isLetterAt(String str, int i) {
		return i >= 0 && i < str.length() && Character.isLetter(str.charAt(i));
	}

	private static boolean isUpperAt(String str, int i) {
		return isLetterAt(str, i) && Character.isUpperCase(str.charAt(i));
	}
}
