/*
 * Normalises phone numbers to bare digits and checks the digit count against configured limits,
 * which are clamped to a fixed range.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.taxi.android.customer.ux1.UIConfigData;

public class PhoneNumberUtils {
    private static final int DEFAULT_MIN_DIGITS  = 4;
    private static final int DEFAULT_MAX_DIGITS = 12;

    private static final int ABSOLUTE_MIN_DIGITS = 1;
    private static final int ABSOLUTE_MAX_DIGITS = 20;

    // ******************************************************************************** CLEANER
    public static String cleanPhoneNumber(String phonenumber) {
        // Keeps only the digits '0' to '9' and drops zeros until the first non-zero digit. For
        // example, "+39 (0)6 12" becomes "390612", because the bracketed 0 comes after the first
        // kept digit. "000" gives "".
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < phonenumber.length(); i++) {
            char c = phonenumber.charAt(i);
            if (c >= '0' && c <= '9') {
                if (stringBuffer.length() == 0 && c == '0') {
                    // salta gli 0 iniziali - esempio 0039 diventa 39
                } else {
                    stringBuffer.append(c);
                }
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Returns null when the length fits; otherwise it returns a text naming the limits in effect.
     */
    public static String getDebugErrorMessageForPhoneNumberLength(String cleanedNumber) {
        int min;
        int max;

        // MIN DIGITS
        if (UIConfigData.global__phone_number_validation__min_digits > 0) {
            // A configured value of 0 or less selects the default instead: 4 for min, 12 for max.
            min = UIConfigData.global__phone_number_validation__min_digits;
        } else {
            min = DEFAULT_MIN_DIGITS;
        }

        // MAX DIGITS
        if (UIConfigData.global__phone_number_validation__max_digits > 0) {
            max = UIConfigData.global__phone_number_validation__max_digits;
        } else {
            max = DEFAULT_MAX_DIGITS;
        }

        // Both limits are then clamped to the range 1..20.
        if (min < ABSOLUTE_MIN_DIGITS) {
            min = ABSOLUTE_MIN_DIGITS;
        }

        if (min > ABSOLUTE_MAX_DIGITS) {
            min = ABSOLUTE_MAX_DIGITS;
        }

        if (max < ABSOLUTE_MIN_DIGITS) {
            max = ABSOLUTE_MIN_DIGITS;
        }

        if (max > ABSOLUTE_MAX_DIGITS) {
            max = ABSOLUTE_MAX_DIGITS;
        }

        // override in very bad configuration
        if (min > max) {
            // For example, a configured min of 25 and max of 10: min is clamped to 20, then
            // lowered to 10 here, so only 10-digit numbers pass.
            min = max;
        }

        if ((cleanedNumber.length() >= min) && (cleanedNumber.length() <= max)) {
            // ok
            return null;
        } else {
            String message;
            // length is not ok
            message = " " + "[min: " + min + ", max: " + max + "]";
            return message;
        }
    }
}
