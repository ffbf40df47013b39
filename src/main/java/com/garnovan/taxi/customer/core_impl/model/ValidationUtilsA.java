/*
 * Static checks that either return the checked value or throw AppServiceRequestFailed with the
 * object validation error code. Each message includes the context title, field title and the bad
 * value, so the failing field can be found from the log.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;

public class ValidationUtilsA {

	public static String validateNonEmptyText(String pValue, String pTitle, String pContextTitle) {
		if (pValue == null)
			throw new AppServiceRequestFailed(ServiceConstantsCore.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "[validateNonEmptyText] ["
					+ pContextTitle + " / " + pTitle + "] bad value - (value == null) [" + pValue + "]");

		// The trimmed text is what is returned, so "  ab " comes back as "ab", and text that is
		// only whitespace counts as empty.
		String trimmedValue = pValue.trim();

		if (trimmedValue.length() == 0)
			throw new AppServiceRequestFailed(ServiceConstantsCore.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "[validateNonEmptyText] ["
					+ pContextTitle + " / " + pTitle + "] bad value - (value.length() == 0) [" + pValue + "]");

		return trimmedValue;
	}

	public static int validateNonNullInt(Integer pIntegerValue, String pTitle, String pContextTitle) {
		if (pIntegerValue == null)
			throw new AppServiceRequestFailed(ServiceConstantsCore.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "[validateNonNullInt] ["
					+ pContextTitle + " / " + pTitle + "] bad value - (value == null) [" + pIntegerValue + "]");

		// Unboxing happens only after the null check, so it cannot throw NullPointerException
		// here.
		return pIntegerValue;
	}

	public static int validatePositiveInt(int pIntValue, String pTitle, String pContextTitle) {
		// Zero is rejected too, so accepted values run from 1 to Integer.MAX_VALUE.
		if (pIntValue <= 0)
			throw new AppServiceRequestFailed(ServiceConstantsCore.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "[validatePositiveInt] ["
					+ pContextTitle + " / " + pTitle + "] bad value - (value <= 0) [" + pIntValue + "]");

		return pIntValue;
	}

	/**
	 * Returns nothing, unlike the other checks, so its result cannot be used inline.
	 */
	public static void validateNonNullObject(Object pObjectValue, String pTitle, String pContextTitle) {
		if (pObjectValue == null)
			throw new AppServiceRequestFailed(ServiceConstantsCore.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "[validateNonNullInt] ["
					+ pContextTitle + " / " + pTitle + "] bad value - (value == null) [" + pObjectValue + "]");
	}

	/**
	 * Lets callers raise the same validation error code with their own message; it always throws.
	 */
	public static void throwValidationError(String pMessage) {
		throw new AppServiceRequestFailed(ServiceConstantsCore.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, pMessage);
	}

}
