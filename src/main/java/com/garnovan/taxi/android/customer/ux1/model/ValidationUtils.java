/*
 * Exposes the inherited ValidationUtilsA helpers in this package, adding nothing.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.taxi.customer.core_impl.model.ValidationUtilsA;

public class ValidationUtils extends ValidationUtilsA {
}
